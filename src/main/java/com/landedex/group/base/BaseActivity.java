/*
 * Base screen for the app's activities. On creation it tints the status bar, adds itself to the
 * shared ACTIVITIES list and wraps the subclass layout from getLayoutId inside a common title-bar
 * layout. It then creates the API client, the loading dialog and the preferences, and calls the
 * subclass hooks initViews, initData and initListeners in that order. Subclasses change the frame
 * through hasBaseLayout and getCustomStatusColor. onDestroy takes the activity out of the list and
 * unbinds ButterKnife.
 */
package com.landedex.group.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.landedex.group.R;
import com.landedex.group.callback.DataCallback;
import com.landedex.group.callback.LayoutInitializer;
import com.landedex.group.network.ApiClient;
import com.landedex.group.network.NetworkUtils;
import com.landedex.group.util.ProgressDialogHelper;
import com.landedex.group.util.SharedPrefs;
import com.landedex.group.ui.activity.SearchActivity;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements DataCallback, LayoutInitializer {

    /**
     * Holds every live BaseActivity: onCreate adds it and onDestroy removes it, and both calls
     * lock on the list itself because it is static and shared.
     */
    public static final List<BaseActivity> ACTIVITIES = new LinkedList<>();
    /**
     * ProgressDialog
     */
    private ProgressDialogHelper loadingDialog;

    /**
     * 数据源获取
     */
    protected ApiClient dataManager;
    /**
     * 界面title
     */
    private TextView titleText;

    /**
     * 搜索按钮
     */
    private ImageView searchButton;
    /**
     *
    * 右标签
    */
    protected TextView rightText;

    protected SharedPrefs sharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists from API 21, so on older versions the status bar keeps its
        // default look; the colour comes from getStatusBarColor as a resource id.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(getStatusBarColor()));
        }
        synchronized (ACTIVITIES) {
            ACTIVITIES.add(this);
        }
        // Goes through the override below. When hasBaseLayout is true, the view from getLayoutId
        // is placed inside this base layout; when it is false, the getLayoutId view is shown alone
        // and this argument is not used. ButterKnife binds afterwards, so it also sees the
        // subclass views.
        setContentView(R.layout.activity_base_layout);
        ButterKnife.bind(this);

        dataManager = ApiClient.getInstance();
        loadingDialog = new ProgressDialogHelper(this);
        sharedPrefs = new SharedPrefs(this);

        // Subclass hooks run last, after dataManager, loadingDialog and sharedPrefs exist, so
        // they may use them.
        initViews();
        initData();
        initListeners();
    }

    @Override
    public void setContentView(int layoutResID) {
        if (hasBaseLayout()) {
            super.setContentView(layoutResID);
            // The subclass view is added as the last child of base_rootView, after the views the
            // base layout already holds.
            LinearLayout baseRootView = findViewById(R.id.base_rootView);
            View mainView = View.inflate(this, getLayoutId(), null);
            baseRootView.addView(mainView);
            // titleText and searchButton are set nowhere else, so with hasBaseLayout false they
            // stay null and setTitleText and showSearch do nothing.
            initBaseViews();
        } else {
            super.setContentView(getLayoutId());
        }
    }

    /**
     * 加载基础视图布局View
     */
    private void initBaseViews() {
        titleText = findViewById(R.id.title_name);
        rightText = findViewById(R.id.base_rigth_text);
        searchButton = findViewById(R.id.iv_search);
        // The common back arrow closes this screen.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setTitleText(String title){
        if(titleText!=null)
            titleText.setText(title);
    }

    public void showSearch(){
        if(searchButton!=null){
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * 有网络时显示LoadingDialog
     */
    public void showLoading() {
        // The dialog appears only while a network is available; hideLoading dismisses it without
        // any network check.
        if (NetworkUtils.isNetworkAvailable(this) && loadingDialog != null) {
            loadingDialog.showProgress();
        }
    }

    /**
     * 隐藏LoadingDialog
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissProgress();
        }
    }


    /**
     * Example: a subclass returning R.color.x from getCustomStatusColor gets that colour, while
     * the default -1 falls through to baseBlackStateColor.
     */
    private int getStatusBarColor() {
        int currentColor = getCustomStatusColor();
        if (-1 != currentColor) {
            return getCustomStatusColor();
        }
        //默认颜色
        return R.color.baseBlackStateColor;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (ACTIVITIES) {
            ACTIVITIES.remove(this);
        }
        ButterKnife.unbind(this);
    }

    /**
     * 判断是否加载通用标题布局
     *
     * @return true:加载 | false:不加载
     */
    protected boolean hasBaseLayout() {
        return true;
    }

    /**
     * @return 自定义状态栏颜色Id
     */
    protected int getCustomStatusColor() {
        return -1;
    }

}
