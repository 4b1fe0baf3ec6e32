/*
 * Wraps one fetched ad item. AdData exposes its fields. In template mode bind renders the item's
 * layout template into a group; in manual mode it only makes the caller's group clickable. Both
 * modes start view tracking on the group. The style setters store colours and a background
 * resource, with Integer.MIN_VALUE meaning unset, and reapply them whenever a rendered view
 * exists. A click notifies the listener and resolves the click url through the item, then either
 * opens the url with an ACTION_VIEW intent or, for app ads, downloads it as an APK that is handed
 * to DownloadTracker.
 */
package com.norrira.library.core.ad.format;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrira.library.ad.AdItem;
import com.norrira.library.ad.DownloadTracker;
import com.norrira.library.core.ad.AdCoreEvents;
import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.util.Logger;
import com.norrira.library.util.Utils;

import java.io.File;

/**
 * A loaded native ad. bind draws it into a group from its template (or, in manual style, only
 * makes the group clickable and tracked); a click opens the page, or downloads the app, the ad
 * leads to.
 */
public class NativeAdContent {
    /**
     * These are the values of AdData.getType, taken from the ad object; only TYPE_APP changes
     * click handling, turning the click into a download.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_APP = 2;
    /**
     * Tag on the background ImageView added by applyStyle, so repeated styling adds that view only
     * once.
     */
    private static final String BG_IMAGE = "AD_BG_IMAGE";

    /** The ad's fields by their public names. */
    public static class AdData {
        private final AdItem item;
        private final int type;

        AdData(AdItem item, int type) {
            this.item = item;
            this.type = type;
        }

        /** 1 image ad, 2 app ad. */
        public int getType() {
            return type;
        }

        public String getTitle() {
            return item.getTitle();
        }

        public String getSubTitle() {
            return item.getSubtitle();
        }

        public String getBody() {
            return item.getContent();
        }

        /** The creative image (the ad's big picture, or its plain image when it has none). */
        public Bitmap getImage() {
            return item.getCreativeBitmap() != null ? item.getCreativeBitmap() : item.getImageBitmap();
        }

        public Bitmap getIcon() {
            return item.getIconBitmap();
        }
    }

    protected final Context context;
    protected final AdItem item;
    protected final NorriraModels.Adobj adObj;
    protected final AdCoreEvents.Listener listener;
    private final boolean manual;
    private final AdData data;
    private int preferredWidth;
    private int preferredHeight;
    /**
     * Integer.MIN_VALUE marks a colour or resource as unset, which keeps the template's own look;
     * any other int counts as set, including 0 for the background image.
     */
    private int titleColor = Integer.MIN_VALUE;
    private int subTitleColor = Integer.MIN_VALUE;
    private int contentColor = Integer.MIN_VALUE;
    private int backgroundColor = Integer.MIN_VALUE;
    private int backgroundImage = Integer.MIN_VALUE;
    private ImageView.ScaleType backgroundScaleType;
    protected View boundView;

    public NativeAdContent(Context context, AdItem item, NorriraModels.Adobj adObj, boolean manual, AdCoreEvents.Listener listener) {
        this.context = context;
        this.item = item;
        this.adObj = adObj;
        this.manual = manual;
        this.listener = listener;
        this.data = new AdData(item, adObj.getType());
        this.preferredWidth = Utils.getDisplaySize(context).width;
    }

    public AdData getAdData() {
        return data;
    }

    /** Width to draw at; a height of 0 follows the template's proportions. */
    public void setPreferredSize(int width, int height) {
        this.preferredWidth = width;
        this.preferredHeight = height;
    }

    public void setTextColors(int title, int subTitle, int content) {
        this.titleColor = title;
        this.subTitleColor = subTitle;
        this.contentColor = content;
        // Each setter stores its values and restyles at once when a view is already rendered;
        // otherwise the values wait for the next bind.
        applyStyle();
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        applyStyle();
    }

    public void setBackgroundImage(int res, ImageView.ScaleType scaleType) {
        this.backgroundImage = res;
        this.backgroundScaleType = scaleType;
        applyStyle();
    }

    public void bind(ViewGroup group) {
        View clickable = group;
        if (!manual) {
            // Rebinding moves the ad: the previously rendered view is taken out of whatever parent
            // holds it before a fresh one is rendered into the new group.
            if (boundView != null && boundView.getParent() instanceof ViewGroup) {
                ((ViewGroup) boundView.getParent()).removeView(boundView);
            }
            boundView = createView(group);
            clickable = boundView;
            // Styling has to come after createView, because applyStyle works only on boundView and
            // the tagged children inside it.
            applyStyle();
        }
        clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });
        // Tracking is always on the outer group, even when clicks go to the rendered child; unbind
        // ends it with cancelImpressions.
        item.trackView(0, group);
    }

    /** Stops the impressions; with a group, takes the ad out of it. */
    public void unbind(ViewGroup group) {
        item.cancelImpressions();
        // With a null group only tracking stops, and the rendered view stays where it is.
        if (group == null) return;
        if (manual) {
            group.setOnClickListener(null);
        } else if (boundView != null && boundView.getParent() == group) {
            group.removeView(boundView);
            boundView = null;
        }
    }

    /** Draws the template into the group at the preferred size. */
    protected View createView(ViewGroup group) {
        String template = template();
        // A positive preferred height wins; otherwise the template's refer size gives the height,
        // e.g. refer 375 by 250 drawn 1080 wide gives 720.
        int height = preferredHeight > 0 ? preferredHeight : TemplateRenderer.heightFor(template, preferredWidth);
        View view = TemplateRenderer.render(context, template, preferredWidth, fields());
        group.addView(view, new ViewGroup.LayoutParams(preferredWidth, height));
        return view;
    }

    protected String template() {
        return item.getLayoutTemplate() != null ? item.getLayoutTemplate() : item.getLayoutTemplateForStyle();
    }

    protected TemplateRenderer.Fields fields() {
        // Maps the renderer's bind names to AdData fields. Unknown names give null, so a bound
        // Label shows empty text and a bound Image keeps any built-in picture.
        return new TemplateRenderer.Fields() {
            @Override
            public String text(String bind) {
                if (TemplateRenderer.AD_TITLE.equals(bind)) return data.getTitle();
                if (TemplateRenderer.AD_SUBTITLE.equals(bind)) return data.getSubTitle();
                if (TemplateRenderer.AD_CONTENT.equals(bind)) return data.getBody();
                return null;
            }

            @Override
            public Bitmap image(String bind) {
                if (TemplateRenderer.AD_LOGO_IMG.equals(bind)) return data.getIcon();
                if (TemplateRenderer.AD_EXT_IMG.equals(bind)) return data.getImage();
                return null;
            }
        };
    }

    private void applyStyle() {
        // In template mode nothing is rendered before bind, so there is nothing to style yet; bind
        // calls this again with the stored values.
        if (boundView == null) return;
        applyStyle(boundView);
        if (backgroundColor != Integer.MIN_VALUE) {
            boundView.setBackgroundColor(backgroundColor);
        }
        // The image goes in at index 0 so it is drawn behind the template's views and fills the
        // whole view. Resource 0 adds no image but still counts as set, which hides the default
        // background. Because of the tag check, only the first resource set while this view exists
        // is shown.
        if (backgroundImage != Integer.MIN_VALUE && backgroundImage != 0 && boundView instanceof ViewGroup
                && boundView.findViewWithTag(BG_IMAGE) == null) {
            ImageView bg = new ImageView(context);
            bg.setTag(BG_IMAGE);
            bg.setImageResource(backgroundImage);
            if (backgroundScaleType != null) bg.setScaleType(backgroundScaleType);
            ((ViewGroup) boundView).addView(bg, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void applyStyle(View view) {
        // Walks the whole tree recursively and matches each view by the bind tag TemplateRenderer
        // set. Bound TextViews get their colour, and the template's default background is hidden
        // as soon as either an own colour or an own image has been set.
        Object bind = view.getTag();
        if (view instanceof TextView) {
            int color = TemplateRenderer.AD_TITLE.equals(bind) ? titleColor
                    : TemplateRenderer.AD_SUBTITLE.equals(bind) ? subTitleColor
                    : TemplateRenderer.AD_CONTENT.equals(bind) ? contentColor : Integer.MIN_VALUE;
            if (color != Integer.MIN_VALUE) ((TextView) view).setTextColor(color);
        }
        if (TemplateRenderer.AD_DEFAULT_BG.equals(bind)) {
            boolean own = backgroundColor != Integer.MIN_VALUE || backgroundImage != Integer.MIN_VALUE;
            view.setVisibility(own ? View.GONE : View.VISIBLE);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyStyle(group.getChildAt(i));
            }
        }
    }

    protected void onClicked() {
        // The click is reported before the url is resolved, so it is counted even if resolution
        // fails.
        if (listener != null) listener.onAction(AdCoreEvents.ACTION_CLICKED, null);
        item.resolveClickUrl(new AdItem.StringCallback() {
            @Override
            public void onResult(String url) {
                if (url == null) {
                    Logger.error("Click url of ad " + item.getAdId() + " did not resolve");
                } else if (data.getType() == TYPE_APP) {
                    download(url);
                } else {
                    openPage(url);
                }
            }
        });
    }

    private void openPage(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the activity start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("Open " + url + " failed " + e);
        }
    }

    private void download(String url) {
        try {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(data.getTitle());
            request.setMimeType("application/vnd.android.package-archive");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // the public Download folder, under the external storage root the FileProvider serves
            File apk = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + item.getAdId() + ".apk");
            // The file is named by ad id, so a repeat download of the same ad targets the same
            // path. The parent folder is created first because the destination directory has to
            // exist.
            apk.getParentFile().mkdirs();
            request.setDestinationUri(Uri.fromFile(apk));
            long id = dm.enqueue(request);
            // Passes the system download id, together with the ad object, to DownloadTracker.
            DownloadTracker.getInstance().enqueue(context.getApplicationContext(), adObj, id);
        } catch (Exception e) {
            // Any failure, such as no download service or unwritable storage, is only logged.
            Logger.error("Download " + url + " failed " + e);
        }
    }
}
