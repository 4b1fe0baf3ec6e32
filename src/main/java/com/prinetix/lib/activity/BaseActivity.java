/*
 * Base screen for the app's activities. onCreate sets the log tag, registers the activity with
 * AppManager and with a connectivity receiver, then runs the subclass hooks setContentView,
 * findViews, setListener and updateUI in that order. onDestroy undoes both registrations, and
 * clicks that reach onClick are passed to onViewClick. Shared helpers cover a lazily created
 * loading dialog, visibility toggles, window and orientation setup, and a press-twice-to-exit rule
 * timed by exitTime.
 */
package com.prinetix.lib.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.content.pm.ActivityInfo;

import butterknife.ButterKnife;

import com.prinetix.lib.R;
import com.prinetix.lib.dialog.LoadingDialog;
import com.prinetix.lib.receiver.NetworkReceiver;
import com.prinetix.lib.utils.AppManager;
import com.prinetix.lib.utils.ToastUtils;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

/**
 * 基类 Activity
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener{

    protected String TAG;//当前类名

    private LoadingDialog loadingDialog;

    /**
     * Created in onCreate and paired one-to-one with the unregister call in onDestroy.
     */
    NetworkReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        TAG = this.getClass().getSimpleName();
        // 初始化日志打印类
        Logger.init(TAG)
                .setLogLevel(LogLevel.NONE);
        // Logger.init above is static and sets level NONE, so while that setting holds, Logger
        // calls produce no output; each newly created activity also replaces the shared tag.
        Logger.i("onCreate()");
        // Activity管理类将Activity对象添加到堆栈中
        AppManager.getInstance().addActivity(this);

        receiver = new NetworkReceiver();
        registerReceiver();

        // ButterKnife.bind needs the views that setContentView inflates, so this order must hold;
        // findViews and setListener then work on those views before updateUI runs.
        setContentView();
        ButterKnife.bind(this);
        findViews();
        setListener();
        updateUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i("onDestroy()");
        // Activity管理类将Activity对象从堆栈中移除
        AppManager.getInstance().finishActivity(this);

        // Must match the registration made in onCreate, because unregistering a receiver that was
        // never registered throws.
        unregisterReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i("onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i("onResume()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.i("onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i("onStop()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.i("onRestart()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i("onNewIntent()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.i("onSaveInstanceState()");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.i("onRestoreInstanceState()");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This method only logs. The callback fires only for configuration changes that the
        // manifest declares as handled, and orientations other than these two log nothing.
        int screenOrientation = newConfig.orientation;
        switch (screenOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                Logger.i("screenOrientation:portait");
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                Logger.i("screenOrientation:landscape");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the hardware menu key so it never reaches the framework; every other key takes
        // the default path.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 设置布局
     */
    protected abstract void setContentView();

    /**
     * 查找view
     */
    protected abstract void findViews();

    /**
     * 设置监听
     */
    protected abstract void setListener();

    /**
     * 更新UI
     */
    protected abstract void updateUI();

    /**
     * 处理view点击事件
     */
    protected abstract void onViewClick(View view);

    @Override
    public void onClick(View v) {
        // Subclasses can pass this activity as the listener for any view and handle all clicks in
        // onViewClick.
        onViewClick(v);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(receiver);
    }

    /**
     * 无标题栏
     */
    public void setNoTitle() {
        // The window feature must be requested before content is added, and content is set inside
        // onCreate here, so a subclass has to call this before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 全屏
     */
    public void setFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 竖屏
     */
    public void setScreenPortait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 横屏
     */
    public void setScreenLandScape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * T is taken from the caller's assignment and the cast is unchecked, so a wrong type throws
     * ClassCastException where the result is used.
     */
    protected <T extends View> T findView(int viewId) {
        return (T) findViewById(viewId);
    }

    protected void showLoadingDialog() {
        // A finishing activity gets no dialog; otherwise a single instance is created on first use
        // and reused until it is dismissed.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        // After destruction nothing is dismissed; clearing the field makes the next
        // showLoadingDialog build a fresh dialog.
        if (isDestroyed()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void show(View view) {
        // Visibility changes only when it differs; hide uses GONE, so the view also gives up its
        // layout space.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void hide(View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long exitTime = 0;

    public void doubleClickExitApp() {
        // Example: a press at 10000 ms shows the hint and records that time. A second press at
        // 11500 ms comes 1500 ms later, so the activity finishes and AppManager exits the app; a
        // press at 12500 ms would instead show the hint again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.showLongToast(BaseActivity.this, R.string.double_click_exit_app);
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            AppManager.getInstance().onAppExit();
        }
    }

}
