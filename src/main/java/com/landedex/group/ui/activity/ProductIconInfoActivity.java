/*
 * Lists the product's three pictures vertically. initData reads the "image", "image1" and "image2"
 * extras sent by the detail page, and the adapter binds one of them per row, with each URL built
 * from AppConfig.server() plus "/static/". Nothing is fetched, so the listener and result
 * callbacks do nothing.
 */
package com.landedex.group.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.network.AppConfig;

public class ProductIconInfoActivity extends BaseActivity {

    /**
     * Each of the three paths stays null when the matching extra was not sent, and the bound row
     * then gets a null URI.
     */
    private String firstImageUrl;
    private String secondImageUrl;
    private String thirdImageUrl;
    private RecyclerView infoList;
    private IconInfoAdapter infoAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_icon_info;
    }

    @Override
    public void initViews() {
        infoList = findViewById(R.id.product_icon_info);
        infoList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        setTitleText("图文详情");
        Intent intent = getIntent();
        if (intent != null) {
            firstImageUrl = intent.getStringExtra("image");
            secondImageUrl = intent.getStringExtra("image1");
            thirdImageUrl = intent.getStringExtra("image2");
        }

        // The adapter is attached only after the fields are read, so its first bind already sees
        // the paths.
        infoAdapter = new IconInfoAdapter();
        infoList.setAdapter(infoAdapter);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onResult(Object result, String key) {

    }

    @Override
    public void onFailure(String key) {

    }

    class IconInfoAdapter extends RecyclerView.Adapter<IconInfoViewHolder>{

        @Override
        public IconInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(IconInfoViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public IconInfoViewHolder createHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row's root layout_ attributes from XML are not
            // applied.
            View view = View.inflate(ProductIconInfoActivity.this, R.layout.icon_info_product_item, null);
            return new IconInfoViewHolder(view);
        }

        public void bindHolder(IconInfoViewHolder holder, int position) {
            // Positions 0, 1 and 2 map to the "image", "image1" and "image2" extras in that order;
            // a row whose extra was not sent shows no image.
            if (position == 0){
                holder.imageView.setImageURI(firstImageUrl == null ? null : Uri.parse(AppConfig.server() + "/static/"+firstImageUrl));
            }
            if (position == 1){
                holder.imageView.setImageURI(secondImageUrl == null ? null : Uri.parse(AppConfig.server() + "/static/"+secondImageUrl));
            }
            if (position == 2){
                holder.imageView.setImageURI(thirdImageUrl == null ? null : Uri.parse(AppConfig.server() + "/static/"+thirdImageUrl));
            }
        }

        @Override
        public int getItemCount() {
            // The count is fixed at three rows, whatever number of extras were actually sent.
            return 3;
        }
    }

    class IconInfoViewHolder extends RecyclerView.ViewHolder{
        private SimpleDraweeView imageView;

        public IconInfoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_info);
        }
    }
}
