/*
 * Shows and edits the signed-in user's profile. initListeners asks dataManager for the profile of
 * the stored user_uid and shows the loading view, and onResult fills the text fields from the
 * answer. Fields are then changed here (the sex picker, and the birthday from WheelViewDialog
 * under request code 100) or in screens started from onClick, and onStart copies stored nickname
 * and area values into the fields. The right-hand title text, set to 保存, sends the fields back,
 * and onResult and onFailure tell the load and the save apart by their tags.
 */
package com.landedex.group.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.entity.RegisterBean;
import com.landedex.group.entity.UserInfoBean;
import com.landedex.group.ui.FixPwdActivity;
import com.landedex.group.ui.place.FindPlaceActivity;
import com.landedex.group.ui.timepicker.WheelViewDialog;
import com.landedex.group.util.AppUtils;
import com.landedex.group.util.DateUtils;
import com.landedex.group.util.LoginUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息
 */
public class UserInfoActivity extends BaseActivity {

	/**
	 * Set by UserInfoActivity$$ViewBinder.bind and set back to null by its unbind.
	 */
	@Bind(R.id.tv_user_nickname) TextView tvUserNickname;
	@Bind(R.id.tv_user_sex) TextView tvUserSex;
	@Bind(R.id.tv_user_birthday) TextView tvUserBirthday;
	@Bind(R.id.tv_user_area) TextView tvUserArea;
	@Bind(R.id.tv_user_phone) TextView tvUserPhone;
	@Bind(R.id.tv_user_share) TextView shareNumber; //分享码
	/**
	 * These two tags identify which request a callback answers; onResult and onFailure compare
	 * against them.
	 */
	private String userInfosReqId="user_infos_id";
	private String fixUserInfosReqId="fix_user_infos_id";
	/**
	 * Reset on every save tap, so a choice from an earlier save does not carry over.
	 */
	private String gender;
 	@Override
	public int getLayoutId() {
		return R.layout.activity_user_info;
	}

	@Override
	public void initViews() {
 		// With no stored uid, the share-code field keeps whatever the layout shows.
 		String uid = sharedPrefs.getString("user_uid", "");
		if(!TextUtils.isEmpty(uid)){
			shareNumber.setText(uid);
		}

	}
	@Override
	public void initData() {
 		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shown sex text maps to the server code: 男 gives M, 女 gives F, and anything
				// else, such as 未填写 from the picker's cancel button, sends an empty gender.
				String sex=tvUserSex.getText().toString().trim();
				gender="";
				if(!TextUtils.isEmpty(sex)){
					if("男".equals(sex)){
						gender="M";
					}
					if("女".equals(sex)){
						gender="F";
					}
				}
				Map<String,String> map=new HashMap<>();
				map.put("username",tvUserNickname.getText().toString().trim());
				map.put("gender",gender);
				map.put("birthday",tvUserBirthday.getText().toString().trim());
				map.put("region",tvUserArea.getText().toString().trim());
				dataManager.updateSettings(sharedPrefs.getString("user_uid",""),fixUserInfosReqId,map,UserInfoActivity.this);
				// The loading view stays up until onResult or onFailure answers fixUserInfosReqId.
				showLoading();
			}
		});


	}

	@Override
	public void initListeners() {
		setTitleText("个人信息");
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("保存");
		dataManager.fetchUserInfo(sharedPrefs.getString("user_uid",""),userInfosReqId,this);
		showLoading();

	}

	@Override
	public void onResult(Object result, String tag) {
 		if(userInfosReqId.equals(tag)){
			if(result!=null){
				UserInfoBean info= (UserInfoBean) result;
				// Each field is overwritten only by a nonempty value. A gender other than F or M
				// leaves the sex field as it was.
				if(!TextUtils.isEmpty(info.getUsername())){
					tvUserNickname.setText(info.getUsername());
				}
				if(!TextUtils.isEmpty(info.getGender())){
					if("F".equals(info.getGender())){
						tvUserSex.setText("女");
					}
					if("M".equals(info.getGender())){
						tvUserSex.setText("男");
					}
				}
				if(!TextUtils.isEmpty(info.getBirthday())){
					tvUserBirthday.setText(info.getBirthday());
				}
				if(!TextUtils.isEmpty(info.getRegion())){
					tvUserArea.setText(info.getRegion());
				}
				if(!TextUtils.isEmpty(info.getMobile())){
					tvUserPhone.setText(info.getMobile());
				}
			}
			// Hidden whether or not a profile came back.
			hideLoading();
		}
		if(fixUserInfosReqId.equals(tag)){
			if(result!=null){
				RegisterBean bean= (RegisterBean) result;
				// The server's message is shown as it is. Only the exact text 修改账户信息成功 counts as
				// success and saves the shown nickname under user_name.
				if(!TextUtils.isEmpty(bean.xiu)){
					AppUtils.showToast(bean.xiu);
					if("修改账户信息成功".equals(bean.xiu)){
						sharedPrefs.saveString("user_name",tvUserNickname.getText().toString().trim());
					}
				}else{
					AppUtils.showToast("修改失败");
				}
			}else{
				AppUtils.showToast("修改失败");
			}
			hideLoading();
		}
	}

	@Override
	public void onFailure(String tag) {
		// A failed load or save hides the loading view its request showed and says so.
		if(userInfosReqId.equals(tag)){
			AppUtils.showToast("服务器繁忙");
		}
		if(fixUserInfosReqId.equals(tag)){
			AppUtils.showToast("修改失败");
		}
		hideLoading();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including the return from NicknameActivity or FindPlaceActivity. A
		// nonempty value stored under user_nickname or user_area then replaces that field's text.
		if (!TextUtils.isEmpty(sharedPrefs.getString("user_nickname", "")))
			tvUserNickname.setText(sharedPrefs.getString("user_nickname",""));
		if (!TextUtils.isEmpty(sharedPrefs.getString("user_area", "")))
			tvUserArea.setText(sharedPrefs.getString("user_area",""));
	}

	@OnClick({
			R.id.user_info_nickname,
			R.id.user_info_sex,
			R.id.user_info_birthday,
			R.id.user_info_area,
			R.id.user_info_login_pwd,
			R.id.btn_exit_login
	})
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.user_info_nickname: //昵称
				startActivity(new Intent(this, NicknameActivity.class));
				break;

			case R.id.user_info_sex: //性别
 				showSexPicker(tvUserSex);
				break;

			case R.id.user_info_birthday: //出生日期
				// The current birthday text goes along as old_date, and the answer comes back in
				// onActivityResult under request code 100.
				startActivityForResult(new Intent(this, WheelViewDialog.class).putExtra("old_date", tvUserBirthday.getText().toString()), 100);
				break;

			case R.id.user_info_area: //所在地区
				startActivity(new Intent(this, FindPlaceActivity.class));
				break;

			case R.id.user_info_login_pwd: //登录密码
				startActivity(new Intent(this, FixPwdActivity.class));
				break;

			case R.id.btn_exit_login: // 退出登录
				// Result code 354 with no data is set before finish, so the activity that started
				// this one can react to the logout.
				LoginUtils.logout(this);
				setResult(354,null);
				finish();

				break;
		}
	}


	/**
	 * 性别选择器
	 */
	private void showSexPicker(final TextView sexTV){
		final String[] items = new String[]{"男","女"};
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("请选择性别");
		builder.setCancelable(false);
		// Item 0 starts checked. Each tap on an item writes it to the field at once, and a which
		// of -1 is treated as item 0.
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which==-1){
					which=0;
				}

				sexTV.setText(items[which]);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel writes 未填写, which the save step turns into an empty gender.
				sexTV.setText("未填写");
			}
		});
		// OK only closes the dialog, because the field already holds the last tapped item.
		builder.setPositiveButton("确定", null);
		builder.show();
		// This is set after show, so the field matches the preselected 男 even if the user confirms
		// without tapping an item.
		sexTV.setText(items[0]);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case 100:
				if(resultCode==RESULT_OK){
					if(data!=null){
						// back_time defaults to 0 when absent and only negative values are
						// skipped, so 0 is formatted like any other time.
						long backTime = data.getLongExtra("back_time", 0L);
						if(backTime>=0){
							String date = DateUtils.formatDate(backTime);
							tvUserBirthday.setText(date);
						}
					}
				}
				break;
		default:
		    break;
		}
	}
}
