/*
 * Base fragment whose onCreateView inflates the subclass layout, binds Butter Knife fields, and
 * then calls the subclass hooks in a fixed order: find views, set listeners, init views, get data.
 * It also owns at most one loading dialog, created lazily and dropped with the view.
 */
package com.prinetix.lib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.prinetix.lib.dialog.LoadingDialog;

/**
 * 基类 Fragment
 */
public abstract class BaseFragment extends Fragment {

    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        // Binding comes before the hooks so bound fields are ready from findViews on.
        ButterKnife.bind(this, view);
        findViews(view);
        setListenter();
        initViews();
        // getData runs before onCreateView returns, so getView() is still null inside it.
        getData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving the fragment's view.
        dismissLoadingDialog();
        ButterKnife.unbind(this);
    }

    /**
     * 布局id
     */
    protected abstract int getLayoutResId();

    /**
     * 查找view
     */
    protected abstract void findViews(View root);

    /**
     * 设置监听
     */
    protected abstract void setListenter();

    /**
     * 初始化view
     */
    protected abstract void initViews();

    /**
     * 获取数据
     */
    protected abstract void getData();

    protected void showLoadingDialog() {
        FragmentActivity activity = getActivity();
        // A dialog needs a live activity window, so nothing is shown while detached or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes the next show build a new dialog for the current activity.
            loadingDialog = null;
        }
    }

    protected void show(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void hide(View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }
}
