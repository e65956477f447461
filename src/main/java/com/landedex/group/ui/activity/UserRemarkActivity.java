/*
 * Lists user comments for one product. initListeners reads the product id from the intent extra id
 * and requests that product's details under remarkReqId. onResult stores the detail's comment list
 * in comments and only then sets a RemarkAdapter, which reads that shared list for both its count
 * and its rows. With no result, or a result with no comments, no adapter is set and the list stays
 * empty.
 */
package com.landedex.group.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.entity.ProductDetailsBean;
import com.landedex.group.util.AppUtils;

import java.util.List;

public class UserRemarkActivity extends BaseActivity{
    private RecyclerView recyclerView;
    private RemarkAdapter adapter;
    /**
     * onResult and onFailure match this tag to pick out the answers to this request.
     */
    private String remarkReqId="remark_reqid";

    /**
     * Null until a result arrives. The adapter is created only once this list holds at least one
     * comment.
     */
    private List<ProductDetailsBean.PlBean> comments;
    @Override
    public int getLayoutId() {
        return R.layout.activity_user_remark;
    }

    @Override
    public void initViews() {
        recyclerView= findViewById(R.id.user_remark);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        setTitleText("用户点评");
        String productId = getIntent().getStringExtra("id");
        dataManager.fetchProductDetail(productId,remarkReqId,this);
        showLoading();
    }

    @Override
    public void onResult(Object result, String tag) {
        if(remarkReqId.equals(tag)){
            if(result!=null){
                ProductDetailsBean bean= (ProductDetailsBean) result;
                comments = bean.getPl();
                if(comments!=null&&comments.size()>0){
                    adapter=new RemarkAdapter();
                    recyclerView.setAdapter(adapter);
                }

            }
            // The loading view hides for any answer to this tag, even one with no comments.
            hideLoading();
        }
    }

    @Override
    public void onFailure(String tag) {
        if(remarkReqId.equals(tag)){
            // Only this request's failure is reported; other tags leave the loading view as it is.
            AppUtils.showToast("errorCode:400 服务器异常");
            hideLoading();
        }
    }

    class RemarkViewHolder extends RecyclerView.ViewHolder{
        private TextView tvUserName;
        private TextView tvCommentTime;
        private TextView tvCommentContent;
        public RemarkViewHolder(View itemView) {
            super(itemView);
            tvUserName= itemView.findViewById(R.id.tv_user_name);
            tvCommentTime= itemView.findViewById(R.id.tv_pinglun_time);
            tvCommentContent= itemView.findViewById(R.id.tv_pinglun_content);
        }
    }
    class RemarkAdapter extends RecyclerView.Adapter<RemarkViewHolder>{


        @Override
        public void onBindViewHolder(RemarkViewHolder holder, int position) {
            bindHolder(holder,position);
        }

        @Override
        public RemarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }
        public RemarkViewHolder inflateHolder(ViewGroup parent,int viewType){
            // Inflated with no parent; the RecyclerView attaches the returned row itself.
            View view = View.inflate(UserRemarkActivity.this, R.layout.user_remark_list_item, null);
            return new RemarkViewHolder(view);
        }
        /**
         * An empty field clears its text, so a recycled holder shows nothing of its earlier row there.
         */
        public void bindHolder(RemarkViewHolder holder,int position){
            ProductDetailsBean.PlBean bean = comments.get(position);
            //设置数据
            if(!TextUtils.isEmpty(bean.realname)){
                holder.tvUserName.setText(bean.realname);
            }else{
                holder.tvUserName.setText("");
            }
            if(!TextUtils.isEmpty(bean.comment_time)){
                try {
                    // comment_time is in seconds
                    String time = AppUtils.formatDateTime(Long.parseLong(bean.comment_time) * 1000);
                    holder.tvCommentTime.setText(time);
                }catch (Exception e){
                    AppUtils.showToast("时间格式异常");
                }
            }else{
                holder.tvCommentTime.setText("");
            }
            if(!TextUtils.isEmpty(bean.comment_content)){
                holder.tvCommentContent.setText(bean.comment_content);
            }else{
                holder.tvCommentContent.setText("");
            }

        }
        @Override
        public int getItemCount() {
            // Counts the shared comments list, which onResult set before it created this adapter.
            return comments.size();
        }
    }
}
