/*
 * Shows a full-screen splash ad through a FullScreenAd that renders into the container view group
 * given at construction. Callers set the ad unit ID and optional styling, call load, learn through
 * Callback.splashLoadComplete whether an ad is ready, then call show. Clicks and closing are
 * reported through the same Callback. Styling held in fields is applied to the SplashContent when
 * the core reports it ready, while the footer image is passed to the core at once. Two static
 * helpers prepare an Activity by hiding system bars and locking orientation.
 */
package com.norrira.library.api;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norrira.library.core.ad.AdCoreEvents;
import com.norrira.library.core.ad.format.FullScreenAd;
import com.norrira.library.core.ad.format.SplashContent;
import com.norrira.library.util.Utils;

public class NorriraSplash {

  public static interface Callback {

    void splashDidClosed(NorriraSplash instance);

    void splashDidSelected(NorriraSplash instance);

    void splashLoadComplete(NorriraSplash instance, int result);
  }

  private String mAdUnitID;
  private Callback mCallback;
  private ViewGroup mContainerViewGroup;
  private FullScreenAd mInterstitialFull;
  private int mTitleColor = Integer.MIN_VALUE;
  private int mSubTitleColor = Integer.MIN_VALUE;
  private int mContentColor = Integer.MIN_VALUE;
  private int mBackgroundColor = Integer.MIN_VALUE;
  private int mBackgroundImage = Integer.MIN_VALUE;
  /**
   * Background and footer scale types default to FIT_XY; the background image starts unset as
   * Integer.MIN_VALUE and the footer image as 0.
   */
  private ImageView.ScaleType mBackgroundScaleType = ImageView.ScaleType.FIT_XY;
  private int mFooterImage = 0;
  private ImageView.ScaleType mFooterScaleType = ImageView.ScaleType.FIT_XY;

  public NorriraSplash(Context context, ViewGroup container) {
    this.mContainerViewGroup = container;
    this.mInterstitialFull = new FullScreenAd(context);
    this.mInterstitialFull.setListener(new AdCoreEvents.Listener() {

      @Override
      public void onAction(int action, Object params) {
        NorriraSplash.this.handleCoreAction(action, params);
      }
    });
  }

  /**
   * Uses the same action and result codes as NorriraNative: 1 failure (204/250/251 map to 4/5/6), 3
   * result 2, 4 ready, 5 selected, 8 closed.
   */
  private void handleCoreAction(int action, Object params) {
    // Unlike NorriraNative, every event goes straight to mCallback with no waiting queue; with no
    // callback set the results are dropped, but ready content is still styled.
    int state;
    if (action == AdCoreEvents.ACTION_LOAD_FAILED) {
      state = 1;
      if (params instanceof Integer && ((Integer) params).intValue() == 204) {
        state = 4;
      } else if (params instanceof Integer && ((Integer) params).intValue() == 250) {
        state = 5;
      } else if (params instanceof Integer && ((Integer) params).intValue() == 251) {
        state = 6;
      }
      if (this.mCallback != null) this.mCallback.splashLoadComplete(this, state);
    }
    if (action == AdCoreEvents.ACTION_NOT_READY) if (this.mCallback != null) {
      state = 2;
      this.mCallback.splashLoadComplete(this, state);
    }
    // Styling is applied before the callback, so an ad shown from splashLoadComplete already
    // carries the colors and background.
    if (action == AdCoreEvents.ACTION_READY) {
      ((SplashContent) params).setTextColors(this.mTitleColor, this.mSubTitleColor, this.mContentColor);
      ((SplashContent) params).setBackgroundColor(this.mBackgroundColor);
      ((SplashContent) params).setBackgroundImage(this.mBackgroundImage, this.mBackgroundScaleType);
      if (this.mCallback != null) {
        state = 0;
        this.mCallback.splashLoadComplete(this, state);
      }
    }
    if (action == AdCoreEvents.ACTION_CLICKED) if (this.mCallback != null) this.mCallback.splashDidSelected(this);
    if (action == AdCoreEvents.ACTION_CLOSED) if (this.mCallback != null) this.mCallback.splashDidClosed(this);
  }

  /**
   * Android accepts requestFeature only before the activity's content view is set, so this must
   * run before setContentView.
   */
  public static void makeSplashFullScreen(Activity activity) {
    activity.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    ActionBar actionBar = activity.getActionBar();
    actionBar.hide();
    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // 获取装饰视图
    View decoreView = activity.getWindow().getDecorView();
    // 使用setSystemUiVisibility ui控制显示
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      // Above Honeycomb and below KitKat the navigation and status bars are hidden without sticky
      // mode; from KitKat on, IMMERSIVE_STICKY lets a swipe show them briefly before they hide
      // again. At Honeycomb or lower neither branch runs.
      decoreView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // for new api versions.
      decoreView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
          | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
  }

  public static void makeSplashOrientationFixed(Activity activity) {
    Utils.lockOrientation(activity);
  }

  public boolean isReady() {
    return this.mInterstitialFull.isReady();
  }

  /**
   * Uses the ad unit ID set earlier; the outcome comes back through handleCoreAction and
   * splashLoadComplete, not as a return value.
   */
  public void load() {
    this.mInterstitialFull.load(this.mAdUnitID);
  }

  public void setAdBackgroundColor(int color) {
    this.mBackgroundColor = color;
  }

  public void setAdBackgroundImage(int res, ImageView.ScaleType scaleType) {
    this.mBackgroundImage = res;
    this.mBackgroundScaleType = scaleType;
  }

  public void setAdContentColor(int color) {
    this.mContentColor = color;
  }

  public void setAdFooterImage(int res, ImageView.ScaleType scaleType) {
    this.mFooterImage = res;
    this.mFooterScaleType = scaleType;
    // Unlike the other styling setters, this one passes the footer to the core at once instead of
    // waiting for the ready event.
    this.mInterstitialFull.setFooterImage(this.mFooterImage, this.mFooterScaleType);
  }

  public void setAdTitleColor(int titleColor, int subTitleColor) {
    this.mTitleColor = titleColor;
    this.mSubTitleColor = subTitleColor;
  }

  /**
   * 设置广告位ID
   */
  public void setAdUnitID(String adUnitID) {
    mAdUnitID = adUnitID;
  }

  public void setCallback(Callback callback) {
    this.mCallback = callback;
  }

  public void show() {
    // Renders into the container passed to the constructor.
    this.mInterstitialFull.show(this.mContainerViewGroup);
  }
}
