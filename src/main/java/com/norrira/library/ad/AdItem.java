/*
 * Wraps one ad record with a display style and gathers what is needed to show it: the icon, main
 * image and creative bitmaps, and a layout template, each fetched asynchronously. Every fetch
 * raises a shared LoadCounter before it starts and lowers it in its callback, and runWhenLoaded
 * hands a listener to that counter. initLoading must therefore be called before any load method or
 * runWhenLoaded, since the counter field is null until then. Impression tracking keeps one
 * ImpressionTask per impression URL in a map: scheduleImpressions creates the tasks,
 * startImpressions starts them and cancelImpressions stops them. The click URL is resolved once
 * and then served from a cache.
 */
package com.norrira.library.ad;

import android.graphics.Bitmap;
import android.view.View;

import com.norrira.library.config.AdConfig;
import com.norrira.library.ad.template.AdTemplateManager;
import com.norrira.library.core.http.ClickResolver;
import com.norrira.library.core.http.HttpLoader;
import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.util.ImageLoader;
import com.norrira.library.util.LoadCounter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AdItem {

    public interface StringCallback {
        void onResult(String url);
    }

    public interface DoneCallback {
        void onFinished();
    }

    public enum AdStyle {
        None,
        Banner,
        InterstitialFull,
        Interstitial,
        Native,
        Focus
    }

    private NorriraModels.Adobj adObj;
    private AdStyle adStyle;
    private Bitmap creativeBitmap;
    private Bitmap iconBitmap;
    private Bitmap imageBitmap;
    private String layoutTemplate;
    private HashMap<String, ImpressionTask> impressionTasks = new HashMap<>();
    private String resolvedClickUrl;
    private LoadCounter loadingIndicator;
    private HttpLoader loader = new HttpLoader();

    public AdItem(NorriraModels.Adobj adobj, AdStyle style) {
        this.adObj = adobj;
        this.adStyle = style;
    }

    /**
     * Null input gives false instead of throwing; only an ad type of exactly 2 counts.
     */
    public static boolean isBannerAd(NorriraModels.Adobj adobj) {
        return adobj != null && adobj.getAdtype() == 2;
    }

    public static boolean isFullScreenAd(NorriraModels.Adobj adobj) {
        return adobj != null && adobj.getAdtype() == 1;
    }

    /**
     * The impression list is rebuilt from the ad record, and each URL is looked up in the task
     * map, so URLs that were never scheduled are skipped.
     */
    public void cancelImpressions() {
        for (NorriraModels.AdImpurl adImpurl : getImpressionList()) {
            ImpressionTask task = this.impressionTasks.get(adImpurl.getUrl());
            if (task != null) {
                task.stop();
            }
        }
    }

    public Bitmap getCreativeBitmap() {
        return this.creativeBitmap;
    }

    public Bitmap getIconBitmap() {
        return this.iconBitmap;
    }

    public Bitmap getImageBitmap() {
        return this.imageBitmap;
    }

    public String getLayoutTemplate() {
        return this.layoutTemplate;
    }

    /**
     * The private loadImage raises the counter before the request, and this callback lowers it
     * once the bitmap arrives. The URL comes from ImageLoader.buildUrl with the given
     * cacheTimeFilter.
     */
    public void loadIcon(int cacheTimeFilter) {
        loadImage(ImageLoader.buildUrl(this.adObj.getIconurl(), cacheTimeFilter), new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                AdItem.this.iconBitmap = bitmap;
                loadingIndicator.decrement();
            }
        });
    }

    /**
     * Wraps the single view in a weak reference so that impression tracking does not keep the view
     * alive.
     */
    public void trackView(int offsetMS, View view) {
        ArrayList<WeakReference<View>> views = new ArrayList<>();
        views.add(new WeakReference<>(view));
        scheduleImpressions(offsetMS, views);
    }

    /**
     * For each impression URL the delay is offsetMS plus the entry's offset in seconds times 1000,
     * clamped at 0. For example, offsetMS 500 with offset 2.0 gives 2500 ms, while offsetMS -3000
     * with offset 1.5 gives -1500 and becomes 0. A task that has not been reported yet is
     * cancelled and replaced. If two entries share a URL, the second replaces the task just made
     * for the first, so only the last entry's offset takes effect.
     */
    public void scheduleImpressions(int offsetMS, ArrayList<WeakReference<View>> views) {
        Iterator<NorriraModels.AdImpurl> it = getImpressionList().iterator();
        while (it.hasNext()) {
            NorriraModels.AdImpurl adImpurl = it.next();
            ImpressionTask task = this.impressionTasks.get(adImpurl.getUrl());
            // Impressions that were already reported are not scheduled again
            if (task == null || !task.reported) {
                if (task != null) {
                    task.cancel();
                }
                task = new ImpressionTask(adImpurl.getUrl());
                task.schedule(Math.max((int) (offsetMS + adImpurl.getTimeoffset() * 1000.0f), 0), views, 0.666f);
                this.impressionTasks.put(adImpurl.getUrl(), task);
            }
        }
    }

    /**
     * Starts only the tasks that scheduleImpressions created. Calling this before scheduling does
     * nothing.
     */
    public void startImpressions() {
        Iterator<NorriraModels.AdImpurl> it = getImpressionList().iterator();
        while (it.hasNext()) {
            ImpressionTask task = this.impressionTasks.get(it.next().getUrl());
            if (task != null) {
                task.start();
            }
        }
    }

    /**
     * A null callback returns at once without resolving. After the first resolution the cached URL
     * is returned synchronously. If that result is null, the next call resolves again. Calls made
     * while a resolution is still in flight each start their own.
     */
    public void resolveClickUrl(final StringCallback callback) {
        if (callback != null) {
            if (this.resolvedClickUrl != null) {
                callback.onResult(this.resolvedClickUrl);
            } else {
                ClickResolver.resolve(getClickUrl(), new ClickResolver.Callback() {
                    @Override
                    public void onResolved(String url) {
                        resolvedClickUrl = url;
                        callback.onResult(AdItem.this.resolvedClickUrl);
                    }
                });
            }
        }
    }

    /**
     * The callback is invoked without a null check, and initLoading must have run first.
     */
    public void runWhenLoaded(final DoneCallback callback) {
        this.loadingIndicator.whenDone(new LoadCounter.Listener() {
            @Override
            public void onDone() {
                callback.onFinished();
            }
        });
    }

    /**
     * Callbacks read this field when they fire, so they lower whichever counter it holds at that
     * moment. Call this once, before any loads are started.
     */
    public void initLoading() {
        this.loadingIndicator = new LoadCounter();
    }

    /**
     * Same pattern as loadIcon, but it uses the ad's image path and stores the bitmap in
     * imageBitmap.
     */
    public void loadImage(int cacheTimeFilter) {
        loadImage(ImageLoader.buildUrl(this.adObj.getImgpath(), cacheTimeFilter), new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                AdItem.this.imageBitmap = bitmap;
                AdItem.this.loadingIndicator.decrement();
            }
        });
    }

    /**
     * Same pattern as loadIcon, but it uses the creative image URL and stores the bitmap in
     * creativeBitmap.
     */
    public void loadCreativeImage(int cacheTimeFilter) {
        loadImage(ImageLoader.buildUrl(this.adObj.getCrtimgurl(), cacheTimeFilter), new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                AdItem.this.creativeBitmap = bitmap;
                AdItem.this.loadingIndicator.decrement();
            }
        });
    }

    /**
     * Each style except None raises the counter and asks the template manager for its format. The
     * None style requests nothing and leaves the counter unchanged, so it adds no wait to
     * runWhenLoaded.
     */
    public void loadStyleText() {
        String template;
        if (this.adStyle == AdStyle.Native) {
            this.loadingIndicator.increment();
            AdTemplateManager.getInstance().requestTemplate("", AdTemplateManager.AdFormat.Native, new AdTemplateManager.TemplateCallback() {
                @Override
                public void onLoaded(String template) {
                    AdItem.this.layoutTemplate = template;
                    loadingIndicator.decrement();
                }
            });
        } else if (this.adStyle == AdStyle.Focus) {
            this.loadingIndicator.increment();
            AdTemplateManager.getInstance().requestTemplate("", AdTemplateManager.AdFormat.Focus, new AdTemplateManager.TemplateCallback() {
                @Override
                public void onLoaded(String template) {
                    AdItem.this.layoutTemplate = template;
                    loadingIndicator.decrement();
                }
            });
        } else if (this.adStyle == AdStyle.Banner) {
            // Banner and InterstitialFull pass the ad's own layout URL only when the matching
            // AdConfig switch is on. Otherwise, like the other styles, they pass an empty string.
            template = AdConfig.useBannerLayoutUrl() ? this.adObj.getAdbannerlayouturl() : "";
            this.loadingIndicator.increment();
            AdTemplateManager.getInstance().requestTemplate(template, AdTemplateManager.AdFormat.Banner, new AdTemplateManager.TemplateCallback() {
                @Override
                public void onLoaded(String template) {
                    AdItem.this.layoutTemplate = template;
                    AdItem.this.loadingIndicator.decrement();
                }
            });
        } else if (this.adStyle == AdStyle.Interstitial) {
            this.loadingIndicator.increment();
            AdTemplateManager.getInstance().requestTemplate("", AdTemplateManager.AdFormat.Interstitial, new AdTemplateManager.TemplateCallback() {
                @Override
                public void onLoaded(String template) {
                    AdItem.this.layoutTemplate = template;
                    AdItem.this.loadingIndicator.decrement();
                }
            });
        } else if (this.adStyle == AdStyle.InterstitialFull) {
            template = AdConfig.useInterstitialFullLayoutUrl() ? this.adObj.getAdimaxlayouturl() : "";
            this.loadingIndicator.increment();
            AdTemplateManager.getInstance().requestTemplate(template, AdTemplateManager.AdFormat.InterstitialFull, new AdTemplateManager.TemplateCallback() {
                @Override
                public void onLoaded(String template) {
                    AdItem.this.layoutTemplate = template;
                    AdItem.this.loadingIndicator.decrement();
                }
            });
        }
    }

    /**
     * Returns the manager's default template synchronously, without touching the counter or
     * layoutTemplate. The None style gets null.
     */
    public String getLayoutTemplateForStyle() {
        if (this.adStyle == AdStyle.Native) {
            return AdTemplateManager.getInstance().getDefaultTemplate(AdTemplateManager.AdFormat.Native);
        }
        if (this.adStyle == AdStyle.Focus) {
            return AdTemplateManager.getInstance().getDefaultTemplate(AdTemplateManager.AdFormat.Focus);
        }
        if (this.adStyle == AdStyle.Banner) {
            return AdTemplateManager.getInstance().getDefaultTemplate(AdTemplateManager.AdFormat.Banner);
        }
        if (this.adStyle == AdStyle.Interstitial) {
            return AdTemplateManager.getInstance().getDefaultTemplate(AdTemplateManager.AdFormat.Interstitial);
        }
        if (this.adStyle == AdStyle.InterstitialFull) {
            return AdTemplateManager.getInstance().getDefaultTemplate(AdTemplateManager.AdFormat.InterstitialFull);
        }
        return null;
    }

    protected String getClickUrl() {
        return this.adObj != null ? this.adObj.getClkurl() : null;
    }

    protected String getImpressionUrl() {
        return this.adObj != null ? this.adObj.getImpurl() : null;
    }

    /**
     * Builds a fresh list on every call, so the callers that look up tasks always see the ad
     * record's current entries.
     */
    protected ArrayList<NorriraModels.AdImpurl> getImpressionList() {
        ArrayList<NorriraModels.AdImpurl> impurls = new ArrayList<>();
        if (this.adObj != null) {
            impurls.addAll(this.adObj.getImpurlsetList());
        }
        // Without an impression set, fall back to the single impression url
        if (impurls.size() == 0) {
            // The fallback entry has offset 0, so its delay is just the offsetMS passed to
            // scheduleImpressions.
            impurls.add(NorriraModels.AdImpurl.newBuilder().setTimeoffset(0.0f).setUrl(getImpressionUrl()).build());
        }
        return impurls;
    }

    public String getSubtitle() {
        return this.adObj != null ? this.adObj.getSubtitle() : null;
    }

    public String getTitle() {
        return this.adObj != null ? this.adObj.getAdtitle() : null;
    }

    public String getContent() {
        return this.adObj != null ? this.adObj.getAdcontent() : null;
    }

    /**
     * The counter is raised here, before the asynchronous load, so it cannot reach zero before
     * this request's callback lowers it again.
     */
    private void loadImage(String urlString, final ImageLoader.Callback callback) {
        this.loadingIndicator.increment();
        ImageLoader.load(urlString, new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                callback.onLoaded(bitmap);
            }
        });
    }

    /**
     * Returns 0 when there is no ad record, so neither the banner check (2) nor the full-screen
     * check (1) matches.
     */
    public int getAdType() {
        return this.adObj != null ? this.adObj.getAdtype() : 0;
    }

    public float getStayOffset() {
        return this.adObj != null ? this.adObj.getStayoffset() : 0.0f;
    }

    public String getAdId() {
        return this.adObj != null ? this.adObj.getAdid() : null;
    }

    public boolean hasFullScreenAd() {
        if (this.adObj == null) {
            return false;
        } else {
            return isFullScreenAd(this.adObj);
        }
    }
}
