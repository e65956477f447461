/*
 * Lists the user's orders page by page, with pull-to-refresh and load-more, and lets an order be
 * deleted or paid. The first load and each refresh request page 1 under waitPayReqId and replace
 * orders and the adapter. Load-more requests the page held in page under moreWaitPayReqId and
 * appends the answer to orders. A long press records the row position and asks whether to delete
 * the order, and a successful answer under the tag delete_order removes that row. Unpaid rows open
 * PayOrderActivity with the order's id, image, title and price.
 */
package com.landedex.group.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.network.AppConfig;
import com.landedex.group.entity.RegisterBean;
import com.landedex.group.entity.WaitPayBean;
import com.landedex.group.util.AppUtils;

//待付款页面
public class WaitPayActivity extends BaseActivity implements XRecyclerView.LoadingListener
{

	private XRecyclerView recyclerView;
    private OrderAdapter adapter;
	/**
	 * Shared by the adapter and every result branch. It stays null until the first non-null page 1
	 * answer.
	 */
	private WaitPayBean orders; //订单数据

    /**
     * The next page to request. It is 1 until a page 1 answer has rows, then 2, and it goes up by
     * one after each load-more that adds rows.
     */
    private int page = 1;
	private String waitPayReqId="wait_pay_reqid";
	private String moreWaitPayReqId="more_wait_pay_reqid";
	@Override
	public int getLayoutId() {
		return R.layout.activity_my_order;
	}

	@Override
	public void initViews()
    {
		recyclerView=findViewById(R.id.my_order_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

	@Override
	public void initData()
    {
		// Pulling down calls onRefresh, and scrolling to the end calls onLoadMore.
		recyclerView.setLoadingListener(this);
    }


	@Override
    public void initListeners()
    {
        setTitleText("待付款");
		String uid=sharedPrefs.getString("user_uid","");

		dataManager.fetchWaitPayOrders(uid,page,waitPayReqId,this);
		showLoading();
	}

	@Override
	public void onRefresh() {
		// Resetting first makes the refresh ask for page 1, and its answer replaces the list.
		page=1;
		String uid=sharedPrefs.getString("user_uid","");
		dataManager.fetchWaitPayOrders(uid,page,waitPayReqId,this);

	}

	@Override
	public void onLoadMore() {
		String uid=sharedPrefs.getString("user_uid","");
		// A separate tag makes onResult append the rows (or show them as page 1 while none are listed).
		dataManager.fetchWaitPayOrders(uid,page,moreWaitPayReqId,this);
	}

	//显示删除对话框
	private void showDeleteDialog(final String orderId)
	{
		new AlertDialog.Builder(this)
		.setTitle("温馨提示！")
		.setMessage("确认删除该订单吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete answer comes back to onResult under delete_order. The row
						// that gets dropped is whatever selectedPosition holds at that time.
						dataManager.deleteOrder(orderId,"delete_order",WaitPayActivity.this);
						showLoading();
					}
				})
		.setNegativeButton("取消", null)
		.setCancelable(true)
		.show();
	}
	/**
	 * Index of the row last long-pressed, set by the row's long-click listener. At -1, a
	 * successful delete removes no row.
	 */
	private int selectedPosition=-1;
	@Override
	public void onResult(Object result, String tag) {
		if(waitPayReqId.equals(tag)){
			if(result!=null){
				orders= (WaitPayBean) result;
				// A new adapter replaces the old one on every page 1 answer, even an empty one.
				adapter=new OrderAdapter();
				recyclerView.setAdapter(adapter);
				// An empty result keeps the page.
				if(orders.size()>0){
					// After page 1 arrives with rows, onLoadMore asks for page 2.
					page=2;
				}
			}else {
				// A null answer leaves orders, the adapter and page unchanged.
				AppUtils.showToast("暂无贡多数据");
			}
			hideLoading();
			recyclerView.refreshComplete();
		}
		if(moreWaitPayReqId.equals(tag)){
			if(orders==null||orders.isEmpty()){
				// nothing is listed yet, so this answer is page 1: show it as the first load does
				onResult(result,waitPayReqId);
			}else if(result!=null){
				WaitPayBean items= (WaitPayBean) result;
				// An empty page adds nothing, shows no toast and leaves page unchanged.
				if(items.size()>0){
					// the same last id means the server returned the last page again
					if(items.get(items.size()-1).getId().equals(orders.get(orders.size()-1).getId())){
						AppUtils.showToast("没有更多数据了");
					}else {
						orders.addAll(items);
						adapter.notifyDataSetChanged();
						page++;
					}
				}
			}
			// This also runs after the delegated page 1 call, so both the refresh and the
			// load-more indicators end in that case.
			hideLoading();
			recyclerView.loadMoreComplete();
		}
		if("delete_order".equals(tag)){
			RegisterBean bean= (RegisterBean) result;
			// The server's message is shown as it is. Only the exact text 订单删除成功! removes the
			// selected row and redraws the list.
			if(!TextUtils.isEmpty(bean.jieguo)){
				AppUtils.showToast(bean.jieguo);
			}
			if("订单删除成功!".equals(bean.jieguo)&&selectedPosition!=-1){
				orders.remove(selectedPosition);
				adapter.notifyDataSetChanged();
			}
			hideLoading();

		}
	}

	@Override
	public void onFailure(String tag) {
		// Each failure ends the loading, refresh or load-more that its request started.
		if(moreWaitPayReqId.equals(tag)||waitPayReqId.equals(tag)){
			hideLoading();
			AppUtils.showToast("errorCode:400 服务器异常");
			if(waitPayReqId.equals(tag)){
				recyclerView.refreshComplete();
			}else {
				recyclerView.loadMoreComplete();
			}
		}
		if("delete_order".equals(tag)){
			hideLoading();
		}
	}

	class OrderViewHolder extends RecyclerView.ViewHolder{
		private LinearLayout rootLayout;
		private TextView titleView;
		private SimpleDraweeView iconView;
		private TextView priceView;
		private TextView stateView;
		private Button actionButton;
		private TextView timeView;

		public OrderViewHolder(View itemView) {
			super(itemView);
			rootLayout= itemView.findViewById(R.id.root_item);
			titleView= itemView.findViewById(R.id.tv_order_title);
			iconView= itemView.findViewById(R.id.order_icon);
			priceView= itemView.findViewById(R.id.tv_order_price);
			stateView= itemView.findViewById(R.id.tv_order_state);
			actionButton= itemView.findViewById(R.id.btn_order_function);
			timeView= itemView.findViewById(R.id.tv_order_time);
		}
	}
	class OrderAdapter extends RecyclerView.Adapter<OrderViewHolder>{


		@Override
		public void onBindViewHolder(OrderViewHolder holder, int position) {
			bindHolder(holder,position);
		}

		@Override
		public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return inflateHolder(parent,viewType);
		}
		public OrderViewHolder inflateHolder(ViewGroup parent,int viewType){
			View view = View.inflate(WaitPayActivity.this, R.layout.wait_pay_list_item, null);
			return new OrderViewHolder(view);
		}
		public void bindHolder(OrderViewHolder holder,final int position){
			final WaitPayBean.Bean item = orders.get(position);
			// The image path is appended to the server address after /static/, so an image a.png
			// loads from that server's /static/a.png.
			holder.iconView.setImageURI(Uri.parse(AppConfig.server() + "/static/"+item.getImage()));
			if(!TextUtils.isEmpty(item.getTitle())){
				holder.titleView.setText(item.getTitle());
			}else {
				holder.titleView.setText("");
			}
			if(!TextUtils.isEmpty(item.getCreate_time())){
				try{
					// create_time is in seconds
					String time = AppUtils.formatDateTime(Long.parseLong(item.getCreate_time()) * 1000);
					holder.timeView.setText("订单时间："+time);
				}catch (Exception e){
					AppUtils.showToast("时间格式异常");
				}
			}else {
				holder.timeView.setText("");
			}
			if(!TextUtils.isEmpty(item.getOrigin())){
				holder.priceView.setText("总价："+item.getOrigin());
			}else {
				holder.priceView.setText("");
			}
			// A recycled row keeps nothing of its earlier order: states other than "pay" and
			// "unpay" show no button text or state and the button does nothing.
			holder.actionButton.setText("");
			holder.stateView.setText("");
			holder.actionButton.setOnClickListener(null);
			if(!TextUtils.isEmpty(item.getState())) {
				if (item.getState().equals("pay")) {
					holder.actionButton.setText("查看");
					holder.stateView.setText("已付款");
				}
				if (item.getState().equals("unpay")) {
					holder.actionButton.setText("付款");
					holder.stateView.setText("待付款");
					holder.actionButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(WaitPayActivity.this,PayOrderActivity.class);
							// The order's origin value is passed to PayOrderActivity as price.
							intent.putExtra("id",item.getId());
							intent.putExtra("image",item.getImage());
							intent.putExtra("title",item.getTitle());
							intent.putExtra("price",item.getOrigin());
							startActivity(intent);
						}
					});
				}
			}

			holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// show() returns at once, so selectedPosition is set before the user can press
					// 确定.
					showDeleteDialog(item.getId());
					selectedPosition=position;
					return false;
				}
			});
		}
		@Override
		public int getItemCount() {
			// Called only on the adapter that onResult created right after it set orders.
			return orders.size();
		}
	}


}
