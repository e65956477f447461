/*
 * Shows a distribution summary for the stored user and links to its detail screens. initData sends
 * one request tagged with reqId and shows a loader. onResult then fills seven text views from a
 * FenXiaoBean, and onFailure shows a toast; both hide the loader. initListeners uses the four row
 * layouts found in initViews, so initViews has to run first. A click opens FenXiaoDetailActivity
 * with a title extra, or ApplyTiXianActivity for the withdrawal row.
 */
package com.landedex.group.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.entity.FenXiaoBean;
import com.landedex.group.util.AppUtils;

public class FenXiaoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag sent with the request. onResult and onFailure ignore any callback whose tag differs.
     */
    private String reqId = "fen_xiao_reqid";

    private RelativeLayout yiLayout;
    private RelativeLayout erLayout;
    private RelativeLayout sanLayout;
    private RelativeLayout tixianLayout;

    /**
     * These package-private fields are assigned by FenXiaoActivity$$ViewBinder in the same
     * package, and cleared again by its unbind.
     */
    @Bind(R.id.tv_leiji)
    TextView tvLeiji;
    @Bind(R.id.tv_yiji)
    TextView tvYiji;
    @Bind(R.id.tv_erji)
    TextView tvErji;
    @Bind(R.id.tv_sanji)
    TextView tvSanji;
    @Bind(R.id.tv_number1)
    TextView tvNumber1;
    @Bind(R.id.tv_number2)
    TextView tvNumber2;
    @Bind(R.id.tv_number3)
    TextView tvNumber3;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fen_xiao;
    }

    @Override
    public void initViews() {

        yiLayout = findViewById(R.id.rela_fx_yi);
        erLayout = findViewById(R.id.rela_fx_er);
        sanLayout = findViewById(R.id.rela_fx_san);
        tixianLayout = findViewById(R.id.rela_fx_tixian);
    }

    @Override
    public void initListeners() {

        yiLayout.setOnClickListener(this);
        erLayout.setOnClickListener(this);
        sanLayout.setOnClickListener(this);
        tixianLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {

        setTitleText("分销中心");

        // If no uid is stored, an empty string is sent as the uid.
        String uid = sharedPrefs.getString("user_uid", "");
        dataManager.fetchDistributorCount(uid, reqId, this);

        // The loader stays up until onResult or onFailure receives a callback tagged with reqId.
        showLoading();
    }

    @Override
    public void onResult(Object result, String tag) {

        if (reqId.equals(tag)) {
            if (result != null) {
                FenXiaoBean data = (FenXiaoBean) result;
                // The amount comes first and the currency sign after it, so a yifu of 12.5 shows
                // as "12.5￥". tvLeiji and tvNumber2 are both filled from yifu.
                tvLeiji.setText(data.yifu + "￥");
                tvYiji.setText(data.yiji + "人");
                tvErji.setText(data.erji + "人");
                tvSanji.setText(data.sanji + "人");
                tvNumber1.setText(data.weifu + "￥");
                tvNumber2.setText(data.yifu + "￥");
                tvNumber3.setText(data.tix + "￥");
            }
            // This runs even when the result is null, so the loader is hidden while the views keep
            // their layout text.
            hideLoading();
        }
    }

    @Override
    public void onFailure(String tag) {
        if (reqId.equals(tag)) {
            AppUtils.showToast("服务器繁忙");
            hideLoading();
        }
    }

    @Override
    public void onClick(View view) {

        Intent intent;

        // The three title strings sent here must match, character for character, the titles
        // FenXiaoDetailActivity compares in order to choose its query type.
        switch (view.getId()) {
            case R.id.rela_fx_yi:

                intent = new Intent(this, FenXiaoDetailActivity.class);
                intent.putExtra("title", "我的会员");
                startActivity(intent);
                break;
            case R.id.rela_fx_er:
                intent = new Intent(this, FenXiaoDetailActivity.class);
                intent.putExtra("title", "二级分销");
                startActivity(intent);
                break;
            case R.id.rela_fx_san:

                intent = new Intent(this, FenXiaoDetailActivity.class);
                intent.putExtra("title", "三级分销");
                startActivity(intent);

                break;
            case R.id.rela_fx_tixian:

                intent = new Intent(this, ApplyTiXianActivity.class);
                startActivity(intent);
                break;
        }
    }
}
