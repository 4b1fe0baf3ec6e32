/*
 * Parses a template string with fastjson and builds a view tree from its content node. render
 * fixes one scale, the drawing width divided by refer_width. build then recurses through sub_views
 * and asks layoutParams for each child's size, margins and placement rules. Bound nodes take their
 * data from the Fields callback at build time, and the bind tag lets callers restyle those views
 * afterwards. heightFor gives the matching height without building any views.
 */
package com.norrira.library.core.ad.format;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Builds the views of an ad template (AdTemplateManager's JSON layout tree). View nodes become
 * RelativeLayouts, Image nodes ImageViews, Label nodes TextViews; sizes, margins and text sizes are
 * scaled from refer_width to the width drawn at, placement follows the RelativeLayout-style keys,
 * and a node's bind names the ad field it shows (the view is tagged with it).
 */
public class TemplateRenderer {
    /**
     * Bind names shared with NativeAdContent: the text names fill Labels, the image names fill
     * Images, and AD_DEFAULT_BG only tags a view that may be hidden later.
     */
    public static final String AD_TITLE = "AD_TITLE";
    public static final String AD_SUBTITLE = "AD_SUBTITLE";
    public static final String AD_CONTENT = "AD_CONTENT";
    public static final String AD_LOGO_IMG = "AD_LOGO_IMG";
    public static final String AD_EXT_IMG = "AD_EXT_IMG";
    public static final String AD_DEFAULT_BG = "AD_DEFAULT_BG";

    /** The ad's value for a bind name. */
    public interface Fields {
        String text(String bind);

        Bitmap image(String bind);
    }

    private final Context context;
    private final float scale;
    private final Fields fields;

    private TemplateRenderer(Context context, float scale, Fields fields) {
        this.context = context;
        this.scale = scale;
        this.fields = fields;
    }

    /** Height of the template drawn at this width (refer_height scaled). */
    public static int heightFor(String template, int width) {
        JSONObject t = JSON.parseObject(template);
        // e.g. refer 375 by 250 drawn 1080 wide: 250 × 1080 / 375 = 720.
        return Math.round(t.getFloatValue("refer_height") * width / t.getFloatValue("refer_width"));
    }

    /** The template's root view drawn at width (px); sized by the caller. */
    public static View render(Context context, String template, int width, Fields fields) {
        JSONObject t = JSON.parseObject(template);
        // The scale is fixed for the whole tree, so every length in the template is in refer_width
        // units.
        return new TemplateRenderer(context, width / t.getFloatValue("refer_width"), fields).build(t.getJSONObject("content"));
    }

    private int px(float v) {
        // Rounds to whole pixels; e.g. a margin of 10 at scale 2.88 becomes 29.
        return Math.round(v * scale);
    }

    private View build(JSONObject node) {
        String type = node.getString("type");
        String bind = node.getString("bind");
        View view;
        if ("Image".equals(type)) {
            ImageView image = new ImageView(context);
            // scale_fill stretches the picture to the view's bounds; any other value, or no key,
            // fits the whole picture inside.
            image.setScaleType("scale_fill".equals(node.getString("scale")) ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
            if (node.containsKey("src")) {
                // A built-in picture is drawn at the node's scaled width. A non-null bound bitmap
                // then replaces it, so the built-in shows only when the ad has no such image.
                image.setImageDrawable(builtIn(node.getString("src"), px(node.getFloatValue("width"))));
            }
            Bitmap bitmap = bind != null ? fields.image(bind) : null;
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            }
            view = image;
        } else if ("Label".equals(type) || "VerticalLabel".equals(type)) {
            TextView label = new TextView(context);
            // A bound Label ignores its literal text, and shows empty text when the ad has none
            // for that bind.
            String text = bind != null ? fields.text(bind) : node.getString("text");
            if (text == null) text = "";
            if ("VerticalLabel".equals(type)) {
                // Splits the text into single characters and joins them with line breaks, stacking
                // it one character per line.
                text = TextUtils.join("\n", text.split(""));
            }
            label.setText(text);
            // Font and view padding are removed so the text sits exactly where the scaled margins
            // place it.
            label.setIncludeFontPadding(false);
            label.setPadding(0, 0, 0, 0);
            if (node.containsKey("text_size")) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(node.getFloatValue("text_size")));
            }
            if (node.containsKey("text_color")) {
                label.setTextColor(Color.parseColor(node.getString("text_color")));
            }
            if (node.getBooleanValue("text_single_line")) {
                label.setSingleLine(true);
                label.setEllipsize(TextUtils.TruncateAt.END);
            }
            // Without the centring flags the text sits at the top left.
            int gravity = (node.getBooleanValue("text_center_horizontal") ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT)
                    | (node.getBooleanValue("text_center_vertical") ? Gravity.CENTER_VERTICAL : Gravity.TOP);
            label.setGravity(gravity);
            view = label;
        } else {
            RelativeLayout group = new RelativeLayout(context);
            // Every other type, or no type, becomes a RelativeLayout; its children are added in
            // order, each with params from layoutParams.
            JSONArray children = node.getJSONArray("sub_views");
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    JSONObject child = children.getJSONObject(i);
                    group.addView(build(child), layoutParams(child));
                }
            }
            view = group;
        }
        if (node.containsKey("id")) {
            // Ids let sibling nodes refer to this one through to_right, below and the other anchor
            // keys.
            view.setId(node.getIntValue("id"));
        }
        if (bind != null) {
            // NativeAdContent uses this tag to find text views and the default background when it
            // restyles.
            view.setTag(bind);
        }
        JSONObject bounds = node.getJSONObject("bounds");
        if (bounds != null) {
            GradientDrawable d = new GradientDrawable();
            if (node.containsKey("background_color")) d.setColor(Color.parseColor(node.getString("background_color")));
            d.setCornerRadius(px(bounds.getFloatValue("radius")));
            if (bounds.getIntValue("width") > 0) {
                // A border is drawn only when the width, read as an integer, is positive, and it
                // is at least 1 pixel thick even if scaling rounds it down to 0.
                d.setStroke(Math.max(1, px(bounds.getFloatValue("width"))), Color.parseColor(bounds.getString("color")));
            }
            view.setBackground(d);
        } else if (node.containsKey("background_color")) {
            // Without bounds the colour is a plain fill with no rounded corners.
            view.setBackgroundColor(Color.parseColor(node.getString("background_color")));
        }
        return view;
    }

    /**
     * width/height: a positive value is scaled; 0 fills the width and wraps the height; a View with no
     * size fills its parent, an Image or Label with none wraps.
     */
    private RelativeLayout.LayoutParams layoutParams(JSONObject node) {
        boolean isView = !"Image".equals(node.getString("type")) && !node.getString("type").endsWith("Label");
        int w = node.containsKey("width") ? node.getIntValue("width") : -1;
        int h = node.containsKey("height") ? node.getIntValue("height") : -1;
        // e.g. an Image with no width wraps, a View with no width fills, and width 0 fills for any
        // type; height 0 wraps for any type.
        int width = w > 0 ? px(w) : (w == 0 || isView) ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = h > 0 ? px(h) : (h < 0 && isView) ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        // Missing margins read as 0 through fastjson's value getters.
        lp.setMargins(px(node.getFloatValue("margin_left")), px(node.getFloatValue("margin_top")),
                px(node.getFloatValue("margin_right")), px(node.getFloatValue("margin_bottom")));
        // Anchor keys hold the integer id of a sibling, as set in build.
        anchor(lp, node, "to_right", RelativeLayout.RIGHT_OF);
        anchor(lp, node, "to_left", RelativeLayout.LEFT_OF);
        anchor(lp, node, "below", RelativeLayout.BELOW);
        anchor(lp, node, "above", RelativeLayout.ABOVE);
        anchor(lp, node, "align_top", RelativeLayout.ALIGN_TOP);
        anchor(lp, node, "align_bottom", RelativeLayout.ALIGN_BOTTOM);
        flag(lp, node, "align_parent_left", RelativeLayout.ALIGN_PARENT_LEFT);
        flag(lp, node, "align_parent_right", RelativeLayout.ALIGN_PARENT_RIGHT);
        flag(lp, node, "align_parent_top", RelativeLayout.ALIGN_PARENT_TOP);
        flag(lp, node, "align_parent_bottom", RelativeLayout.ALIGN_PARENT_BOTTOM);
        flag(lp, node, "center_horizontal", RelativeLayout.CENTER_HORIZONTAL);
        flag(lp, node, "center_vertical", RelativeLayout.CENTER_VERTICAL);
        return lp;
    }

    private static void anchor(RelativeLayout.LayoutParams lp, JSONObject node, String key, int verb) {
        if (node.containsKey(key)) lp.addRule(verb, node.getIntValue(key));
    }

    /**
     * Only a true value adds the rule; a missing key reads as false.
     */
    private static void flag(RelativeLayout.LayoutParams lp, JSONObject node, String key, int verb) {
        if (node.getBooleanValue(key)) lp.addRule(verb);
    }

    /** The template's own small pictures: two background corner triangles and the download arrow. */
    private static Drawable builtIn(String name, int size) {
        // Each shape is drawn in a 100 by 100 box that PathShape scales to the drawable's bounds.
        // Any name other than the two triangle names gets the arrow.
        Path path = new Path();
        int color;
        if ("DEFAULT_LEFT_TRIANGLE_ICON".equals(name)) {
            path.moveTo(100, 0);
            path.lineTo(100, 100);
            path.lineTo(0, 100);
            color = 0xFFDCE6F2;
        } else if ("DEFAULT_RIGHT_TRIANGLE_ICON".equals(name)) {
            path.moveTo(0, 0);
            path.lineTo(100, 0);
            path.lineTo(0, 100);
            color = 0xFFDCE6F2;
        } else {
            path.moveTo(20, 30);
            path.lineTo(80, 30);
            path.lineTo(50, 80);
            color = Color.WHITE;
        }
        path.close();
        ShapeDrawable d = new ShapeDrawable(new PathShape(path, 100, 100));
        d.getPaint().setColor(color);
        // At least 1 pixel, so a node whose width scales to 0 still gives a drawable with a size.
        d.setIntrinsicWidth(Math.max(1, size));
        d.setIntrinsicHeight(Math.max(1, size));
        return d;
    }
}
