/*
 * Lists a fixed set of city names and, when one is tapped, returns it to the caller in the "city"
 * extra with result code 15 and closes the screen.
 */
package com.landedex.group.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;

public class ChooseCityActivity extends BaseActivity {
    private RecyclerView cityList;
    /**
     * The adapter's item count and each row's text come from this array, so its order is the order
     * shown.
     */
    private String[] cities = {"西安市", "咸阳市", "渭南市", "宝鸡市", "汉中市", "安康市", "延安市", "榆林市", "商洛市", "铜川市"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_city;
    }

    @Override
    public void initViews() {

        cityList = findViewById(R.id.choose_city);
        cityList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        setTitleText("切换城市");
        CityAdapter adapter = new CityAdapter();
        cityList.setAdapter(adapter);
    }

    @Override
    public void onResult(Object result, String reqID) {

    }

    @Override
    public void onFailure(String reqID) {

    }

    /**
     * Creates and binds rows directly from the cities array; it holds no data of its own.
     */
    class CityAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCity((CityViewHolder)holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCityHolder(parent,viewType);
        }

        public CityViewHolder createCityHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with no parent, so the item layout's root layout parameters are
            // not applied against the list.
            View view = View.inflate(ChooseCityActivity.this, R.layout.com_pop_shop_item, null);
            return new CityViewHolder(view);
        }

        /**
         * position is captured per bind, so a tap returns the city shown in that row at the time
         * it was bound.
         */
        public void bindCity(CityViewHolder holder, final int position) {
            holder.cityNameView.setText(cities[position]);
            holder.cityNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("city",cities[position]);
                    // The caller must check result code 15 and read the "city" extra to receive
                    // the choice.
                    setResult(15,intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Always ten rows, one per entry in cities.
            return cities.length;
        }
    }

    class CityViewHolder extends RecyclerView.ViewHolder {
        private TextView cityNameView;

        public CityViewHolder(View itemView) {
            super(itemView);
            cityNameView = itemView.findViewById(R.id.pop_textview);
        }
    }
}
