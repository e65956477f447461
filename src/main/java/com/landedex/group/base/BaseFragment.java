/*
 * Base fragment that keeps its host activity from onCreate and inflates getLayoutId in
 * onCreateView. It then runs the initViews and initData hooks and afterwards creates the API
 * client and the loading dialog. Child views are looked up through findRootViewById.
 */
package com.landedex.group.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landedex.group.callback.DataCallback;
import com.landedex.group.callback.LayoutInitializer;
import com.landedex.group.network.ApiClient;
import com.landedex.group.network.NetworkUtils;
import com.landedex.group.util.ProgressDialogHelper;

public abstract class BaseFragment extends Fragment implements DataCallback, LayoutInitializer {
    public Activity activity;

    private View rootView;

    protected ApiClient dataManager;
    /**
     * ProgressDialog
     */
    private ProgressDialogHelper loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onCreateView runs, so the loading dialog built there has a context.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), null);
        // These hooks run before dataManager and loadingDialog are assigned below, so on the first
        // view creation both are still null inside them.
        initViews();
        initData();
        dataManager = ApiClient.getInstance();
        loadingDialog = new ProgressDialogHelper(activity);
        return rootView;
    }


    /**
     * 获取根View中的子View
     *
     * @param resID 子View的ID
     * @return 子View
     */
    public View findRootViewById(int resID) {
        // Works only after onCreateView has set rootView.
        return rootView.findViewById(resID);
    }

    /**
     * 有网络时显示LoadingDialog
     */
    public void showLoading() {
        if (NetworkUtils.isNetworkAvailable(activity) && loadingDialog != null) {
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

}
