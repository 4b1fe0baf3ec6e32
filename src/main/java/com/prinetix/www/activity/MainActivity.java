/*
 * Main screen with a bottom RadioGroup that switches among four tab fragments shown in
 * R.id.content. Each tab fragment is created on first selection and added under its tag; after
 * that it is only hidden or shown. The selected index is saved, so a recreated activity finds the
 * restored fragments by tag and reselects the same tab. onResume reports page timing to Umeng, and
 * when XGPushManager returns a click whose custom content names an ARTICLE, it posts the article
 * id to RedictHandler, which opens DetailActivity. Permissions are requested during onCreate, and
 * the back key uses the press-twice exit rule.
 */
package com.prinetix.www.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.prinetix.lib.activity.BaseActivity;
import com.prinetix.www.R;
import com.prinetix.www.fragment.ExpressionFragment;
import com.prinetix.www.fragment.MineFragment;
import com.prinetix.www.fragment.RecommendationFragmentNew;
import com.prinetix.www.home.JieFuFragment;
import com.prinetix.www.utils.UpdateManager;
import com.prinetix.www.widget.RecommandShareDialog;
import com.example.captain_miao.grantap.CheckPermission;
import com.example.captain_miao.grantap.annotation.PermissionDenied;
import com.example.captain_miao.grantap.annotation.PermissionGranted;
import com.example.captain_miao.grantap.listeners.PermissionListener;
import com.orhanobut.logger.Logger;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

    /**
     * Tab codes held in currentIndex and in saved state; setSelectedFragment handles only these
     * four values and shows nothing for any other.
     */
    public static final int INDEX_RECOMMEND = 1;
    public static final int INDEX_EXPRESSION = 2;
    public static final int INDEX_JIEFU = 4;
    public static final int INDEX_MINE = 5;

    /**
     * Each tag is used both when a tab is added and when it is found again after recreation, so
     * the two uses must match.
     */
    public static final String TAG_RECOMMNED = "RECOMMEND";
    public static final String TAG_EXPRESSION = "EXPRESSION";
    public static final String TAG_JIEFU = "JIEFU";
    public static final String TAG_MINE = "MINE";

    public static final String KEY_SAVE_INDEX = "selectedIndex"; // 保存当前选中的页面
    /**
     * The what code that RedictHandler acts on.
     */
    private static final int REDICT_TO_DETAIL_ACTIVITY = 1;

    RecommendationFragmentNew recommendationFragment;
    ExpressionFragment expressionFragment;
    MineFragment mineFragment;
    JieFuFragment jieFuFragment;
    RadioGroup bottomMenu;
    FragmentManager fragmentManager;

    /**
     * Starts on the recommendation tab; it is replaced from saved state on recreation and by each
     * tab click.
     */
    private int currentIndex = INDEX_RECOMMEND;

    String[] settingsPermission = new String[]{Manifest.permission.WRITE_SETTINGS};
    String[] sdcardPermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] readPhonePermission = new String[]{Manifest.permission.READ_PHONE_STATE};
    String[] cameraPermission = new String[]{Manifest.permission.CAMERA};

    /**
     * Holds the activity only weakly, so a queued message does not keep a closed activity in
     * memory.
     */
    private final RedictHandler handler = new RedictHandler(this);

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // BaseActivity.onCreate inflates the layout and runs findViews and updateUI before the
        // code below, so the tab listener is in place before any fragment is shown.
        super.onCreate(saveInstanceState);

        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the tab fragments. Looking
        // them up by tag lets hideAllFragmengts hide them and stops the show methods from adding
        // duplicates; a tab never opened before stays null and is built on demand.
        if (saveInstanceState != null){
            currentIndex = saveInstanceState.getInt(KEY_SAVE_INDEX, INDEX_RECOMMEND);
            recommendationFragment = (RecommendationFragmentNew) fragmentManager.findFragmentByTag(TAG_RECOMMNED);
            expressionFragment = (ExpressionFragment) fragmentManager.findFragmentByTag(TAG_EXPRESSION);
            jieFuFragment = (JieFuFragment) fragmentManager.findFragmentByTag(TAG_JIEFU);
            mineFragment = (MineFragment) fragmentManager.findFragmentByTag(TAG_MINE);
        }
        setSelectedFragment(currentIndex);
        //请求获取权限
        requestPermissions();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void findViews() {
        bottomMenu = (RadioGroup) findViewById(R.id.bottomMenu);
        bottomMenu.setOnCheckedChangeListener(this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void updateUI() {
        // Runs on every creation, as the last hook called from BaseActivity.onCreate.
        UpdateManager.update(this);
    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟自动统计页面
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        //友盟手动统计页面
        MobclickAgent.onPause(this);
        // Paired with XGPushManager.onActivityStarted in onResume.
        XGPushManager.onActivityStoped(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟自动统计页面
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);

        // 开启统计
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        // A non-null result carries the push click. Its custom content is JSON that is read for a
        // type and, when the type is ARTICLE, for an integer articleId.
        if (click != null) {
            Logger.d("TPush %s", click.toString());
            // 获取自定义key-value
            String customContent = click.getCustomContent();
            if (!TextUtils.isEmpty(customContent)) {
                Logger.d("TPush %s", customContent);
                // Example: content {"type":"ARTICLE","articleId":42} posts a message with what 1
                // and obj 42, and RedictHandler then starts DetailActivity with the extra
                // articleId set to 42. A missing key throws JSONException, which is only printed.
                try {
                    JSONObject obj = new JSONObject(customContent);
                    String type = obj.getString("type");
                    if (type.equals("ARTICLE")) {
                        int articleId = obj.getInt("articleId");
                        // The int is boxed into msg.obj and unboxed in handleMessage; posting it
                        // defers the start until the main looper runs the message.
                        Message msg = handler.obtainMessage(REDICT_TO_DETAIL_ACTIVITY, articleId);
                        msg.sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the newest one, not the
        // one that first created the activity.
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreate can reselect this tab after recreation.
        outState.putInt(KEY_SAVE_INDEX, currentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id leaves currentIndex unchanged and re-shows the current tab.
        switch (checkedId) {
            case R.id.recommendation:
                currentIndex = INDEX_RECOMMEND;
                break;
            case R.id.expression:
                currentIndex = INDEX_EXPRESSION;
                break;
            case R.id.jiefu:
                currentIndex = INDEX_JIEFU;
                break;
            case R.id.mine:
                currentIndex = INDEX_MINE;
                break;
        }
        setSelectedFragment(currentIndex);
    }

    private void setSelectedFragment(int index) {
        switch (index) {
            case INDEX_RECOMMEND:
                showRecommendFragment();
                break;
            case INDEX_EXPRESSION:
                showExpressionFragment();
                break;
            case INDEX_JIEFU:
                showJieFuFragment();
                break;
            case INDEX_MINE:
                showMineFragment();
                break;
        }
    }

    /**
     * Hides every tab created so far, including the one about to be shown; the show call later in
     * the same transaction makes that one visible again.
     */
    private void hideAllFragmengts(FragmentTransaction transaction) {
        if (recommendationFragment != null) {
            transaction.hide(recommendationFragment);
        }
        if (expressionFragment != null) {
            transaction.hide(expressionFragment);
        }
        if (jieFuFragment != null){
            transaction.hide(jieFuFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    private void showRecommendFragment() {
        // Each show method follows the same steps: it hides all tabs, adds the target fragment
        // under its tag on first use or shows it otherwise, and commits with
        // commitAllowingStateLoss so that a call after state saving does not throw.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragmengts(transaction);
        if (recommendationFragment == null) {
            recommendationFragment = new RecommendationFragmentNew();
            transaction.add(R.id.content, recommendationFragment, TAG_RECOMMNED);
        } else {
            transaction.show(recommendationFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private void showExpressionFragment() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragmengts(transaction);
        if (expressionFragment == null) {
            expressionFragment = new ExpressionFragment();
            transaction.add(R.id.content, expressionFragment, TAG_EXPRESSION);
        } else {
            transaction.show(expressionFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private void showJieFuFragment() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragmengts(transaction);
        if (jieFuFragment == null) {
            jieFuFragment = new JieFuFragment();
            transaction.add(R.id.content, jieFuFragment, TAG_JIEFU);
        } else {
            transaction.show(jieFuFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private void showMineFragment() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragmengts(transaction);
        if (mineFragment == null) {
            mineFragment = new MineFragment();
            transaction.add(R.id.content, mineFragment, TAG_MINE);
        } else {
            transaction.show(mineFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // The first back press only shows the exit hint; see BaseActivity.doubleClickExitApp.
        doubleClickExitApp();
    }

    @PermissionGranted
    public void permissionGranted() {
    }

    @PermissionDenied
    public void permissionDenied() {
    }

    /**
     * 申请权限
     */
    private void requestPermissions() {
        // Asks for all four permissions in one check, set up with a go-to-settings button. On
        // denial the listener shows a short toast; a grant does nothing further.
        CheckPermission.from(this)
                .setPermissions(cameraPermission[0], sdcardPermission[0], settingsPermission[0], readPhonePermission[0])
                .setRationaleConfirmText("申请权限")
                .setDeniedMsg("在 设置->应用->GIF表情->权限 中开启存储空间等权限，以正常使用表情功能。拒绝授权将无法使用表情分享功能。")
                .setGotoSettingButton(true).setDeniedCloseButtonText(R.string.cancel)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void permissionGranted() {
                    }

                    @Override
                    public void permissionDenied() {
                        Toast.makeText(MainActivity.this, "拒绝授权将无法使用表情分享功能。", Toast.LENGTH_SHORT).show();
                    }
                })
                .check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the SSO handler that RecommandShareDialog keeps statically,
        // when one exists, so an authorization started from that dialog receives its callback.
        if (RecommandShareDialog.getSsoHandler() != null) {
            RecommandShareDialog.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
        }
    }

    static class RedictHandler extends Handler {
        WeakReference<MainActivity> reference = null;

        public RedictHandler(MainActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            MainActivity mainActivity = reference.get();
            // The activity may be collected before the message runs; in that case the message is
            // dropped.
            if (mainActivity == null) {
                return;
            }

            switch (msg.what) {
                case REDICT_TO_DETAIL_ACTIVITY:
                    int articleId = (Integer) msg.obj;
                    Intent intent = new Intent(mainActivity, DetailActivity.class);
                    intent.putExtra("articleId", articleId);
                    mainActivity.startActivity(intent);
                    break;
            }
        }
    }
}
