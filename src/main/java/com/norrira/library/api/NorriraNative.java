/*
 * Wraps a NativeAdManager so an app can request native ads and receive each one as a
 * NorriraNativeContent. Core events reach handleCoreAction, which hands a ready ad to the waiting
 * ContentLoadingCallback or, if none waits, queues it in mReadyContentList for requestReadyContent
 * to take later. At most one callback waits at a time. Color and background settings are applied
 * to each ad when it becomes ready, so setters only affect ads that arrive afterwards. In Manual
 * style the content getters expose text and images; in Default style they return null.
 */
package com.norrira.library.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrira.library.core.ad.AdCoreEvents;
import com.norrira.library.core.ad.format.NativeAdContent;
import com.norrira.library.core.ad.format.NativeAdManager;
import com.norrira.library.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class NorriraNative {

  public static interface Callback {

    void norriraNativeDidSelected(NorriraNative instance);

    void norriraNativeDidPreparedAd(NorriraNative instance, int result);
  }

  public static interface ContentLoadingCallback {

    void norriraNativeDidPreparedAd(NorriraNative instance, NorriraNativeContent content, int result);
  }

  public static enum NorriraNativeStyle {

    Default, Manual
  }

  public static enum NorriraNativeContentType {

    App, Image, Unknown;
  }

  /**
   * Inner, non-static class: its getters read the enclosing wrapper's mStyle, so they return data
   * only when that wrapper was built with Manual style.
   */
  public class NorriraNativeContent {

    public NorriraNativeContentType contentType;

    NorriraNativeContent(Context context, NativeAdContent core) {
      this.mCore = core;
      this.contentType = NorriraNativeContentType.Unknown;
      // Type stays Unknown unless the core reports the app or image type.
      if (this.mCore.getAdData().getType() == NativeAdContent.TYPE_APP) this.contentType = NorriraNativeContentType.App;
      if (this.mCore.getAdData().getType() == NativeAdContent.TYPE_IMAGE) this.contentType = NorriraNativeContentType.Image;
      // Starts with the full display width and a height of 0 as the preferred size; layout or
      // setPreferredContentSize replace it.
      this.setPreferredContentSize(Utils.getDisplaySize(context).width, 0);
    }

    public void bind(ViewGroup group) {
      this.bind(group, null);
    }

    public void bind(ViewGroup group, HashMap<String, String> data) {
      // A null group is ignored, so nothing is bound.
      if (group != null) this.mCore.bind(group);
    }

    @Override
    protected void finalize() throws Throwable {
      super.finalize();
      this.unbind(null);
    }

    public String getContent() {
      return mStyle == NorriraNativeStyle.Manual ? this.mCore.getAdData().getBody() : null;
    }

    public Bitmap getCreativeImage() {
      return mStyle == NorriraNativeStyle.Manual ? this.mCore.getAdData().getImage() : null;
    }

    public Bitmap getIcon() {
      return mStyle == NorriraNativeStyle.Manual ? this.mCore.getAdData().getIcon() : null;
    }

    public float getPrice() {
      return 0.0F;
    }

    public String getSubTitle() {
      return mStyle == NorriraNativeStyle.Manual ? this.mCore.getAdData().getSubTitle() : null;
    }

    public String getTitle() {
      return mStyle == NorriraNativeStyle.Manual ? this.mCore.getAdData().getTitle() : null;
    }

    public void layout(int width, int height) {
      this.setPreferredContentSize(width, height);
    }

    public void setPreferredContentSize(int width, int height) {
      this.mCore.setPreferredSize(width, height);
    }

    public void unbind(ViewGroup group) {
      this.mCore.unbind(group);
    }

    private NativeAdContent mCore;
  }

  private String mAdUnitID;
  private Context mContext;
  /**
   * Holds at most one waiting callback, since requestReadyContent(callback) refuses a new one
   * while one is queued.
   */
  private ArrayList<ContentLoadingCallback> mReadyContentCallbackList = new ArrayList<>();
  /**
   * Ads that became ready while no callback waited, taken oldest first by requestReadyContent().
   */
  private ArrayList<NativeAdContent> mReadyContentList = new ArrayList<>();
  private ImageView.ScaleType mBackgroundScaleType;
  private NativeAdManager mCore;
  private Callback mCallback;
  /**
   * Integer.MIN_VALUE marks a color or image the caller has not set; it is still passed to each
   * ready ad as is.
   */
  private int mContentColor = Integer.MIN_VALUE;
  private int mSubTitleColor = Integer.MIN_VALUE;
  private int mTitleColor = Integer.MIN_VALUE;
  private int mBackgroundColor = Integer.MIN_VALUE;
  private int mBackgroundImage = Integer.MIN_VALUE;
  private NorriraNativeStyle mStyle = NorriraNativeStyle.Default;

  public NorriraNative(Context context) {
    this.initialize(context);
  }

  public NorriraNative(Context context, NorriraNativeStyle style) {
    this.mStyle = style;
    this.initialize(context);
  }

  /**
   * Maps core events to results: a load failure gives 1, or 4, 5 or 6 when the parameter is the
   * Integer 204, 250 or 251; not-ready gives 2; ready gives 0. Failure and not-ready results are
   * dropped when no callback waits.
   */
  private void handleCoreAction(int action, Object params) {
    int error;
    if (action == AdCoreEvents.ACTION_LOAD_FAILED) {
      error = 1;
      if (params instanceof Integer && ((Integer) params).intValue() == 204) {
        error = 4;
      } else if (params instanceof Integer && ((Integer) params).intValue() == 250) {
        error = 5;
      } else if (params instanceof Integer && ((Integer) params).intValue() == 251) {
        error = 6;
      }
      // For example, a failure with parameter 250 removes the waiting callback and calls it with
      // null content and result 5.
      if (this.mReadyContentCallbackList.size() > 0) {
        ContentLoadingCallback callback = this.mReadyContentCallbackList.remove(0);
        callback.norriraNativeDidPreparedAd(this, null, error);
      }
    }
    if (action == AdCoreEvents.ACTION_NOT_READY && this.mReadyContentCallbackList.size() > 0) {
      ContentLoadingCallback callback = this.mReadyContentCallbackList.remove(0);
      callback.norriraNativeDidPreparedAd(this, null, 2);
    }
    // The ad is either wrapped for the waiting callback or queued, and styling is applied after
    // both paths, so a callback receives the content before its colors are set.
    if (action == AdCoreEvents.ACTION_READY) {
      if (this.mReadyContentCallbackList.size() > 0) {
        NorriraNativeContent content = new NorriraNativeContent(this.mContext, (NativeAdContent) params);
        ContentLoadingCallback callback = this.mReadyContentCallbackList.remove(0);
        callback.norriraNativeDidPreparedAd(this, content, 0);
      } else {
        this.mReadyContentList.add((NativeAdContent) params);
      }
      ((NativeAdContent) params).setTextColors(this.mTitleColor, this.mSubTitleColor, this.mContentColor);
      ((NativeAdContent) params).setBackgroundColor(this.mBackgroundColor);
      ((NativeAdContent) params).setBackgroundImage(this.mBackgroundImage, this.mBackgroundScaleType);
    }
    // Clicks go to the separate Callback, not to a loading callback.
    if (action == AdCoreEvents.ACTION_CLICKED && this.mCallback != null) {
      this.mCallback.norriraNativeDidSelected(this);
    }
  }

  private void initialize(Context context) {
    this.mContext = context;
    // The style is fixed at construction, because the Manual flag is given to the core only here.
    this.mCore = new NativeAdManager(context, this.mStyle == NorriraNativeStyle.Manual);
    this.mCore.setListener(new AdCoreEvents.Listener() {

      @Override
      public void onAction(int action, Object params) {
        NorriraNative.this.handleCoreAction(action, params);
      }
    });
  }

  public void load() {
  }

  /**
   * Returns the oldest queued ad or null, then starts a request with no callback whenever the
   * queue is now empty. With one queued ad the call returns it and fetches another; with none it
   * returns null and fetches one for a later call.
   */
  public NorriraNativeContent requestReadyContent() {
    NorriraNativeContent content = null;
    if (this.mReadyContentList.size() > 0) {
      NativeAdContent core = this.mReadyContentList.remove(0);
      content = new NorriraNativeContent(this.mContext, core);
    }
    if (this.mReadyContentList.size() == 0) this.requestReadyContent(null);
    return content;
  }

  /**
   * Returns false without requesting while a callback waits. A null callback passes the check but
   * is not queued, so a ready ad goes to mReadyContentList and a failure is dropped.
   */
  public boolean requestReadyContent(ContentLoadingCallback callback) {
    if (this.mReadyContentCallbackList.size() >= 1) return false;
    if (callback != null) this.mReadyContentCallbackList.add(callback);
    // Uses the ID from the last setAdUnitID call, which is null if it was never called.
    this.mCore.requestAd(this.mAdUnitID);
    return true;
  }

  public void setAdBackgroundColor(int color) {
    // Only stored here; handleCoreAction applies it to ads that become ready later.
    this.mBackgroundColor = color;
  }

  public void setAdBackgroundImage(int res, ImageView.ScaleType scaleType) {
    this.mBackgroundImage = res;
    this.mBackgroundScaleType = scaleType;
  }

  public void setAdContentColor(int color) {
    this.mContentColor = color;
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
}
