/*
 * Supplies JSON layout templates for five ad formats, keyed either by a fixed default id or by the
 * url they were fetched from. The single shared instance fills one HashMap with built-in templates
 * when it is first created. Callers ask requestTemplate for a url: a stored entry is handed
 * straight back, otherwise the TemplateLoader fetches bytes. Loaded content is then cached under
 * the url, and the built-in template for the given format is the fallback. The same map serves
 * both the default ids and url keys, so later fetches of one url are answered from memory.
 */
package com.norrira.library.ad.template;

import com.norrira.library.ad.net.TemplateLoader;
import com.norrira.library.util.TextUtil;

import java.util.HashMap;

/**
 * Construction is private, so the only instance is the one made by getInstance, and every caller
 * shares its template map and loader.
 */
public class AdTemplateManager {
    /**
     * Each constant matches exactly one case in getDefaultTemplate, which maps it to a default_*
     * key; a new format needs both a case there and a putTemplate call in loadDefaults, or its
     * default lookup returns null.
     */
    public enum AdFormat {
        Banner,
        InterstitialFull,
        Interstitial,
        Native,
        Focus,
    }

    /**
     * Created lazily by getInstance and never reset, so the defaults are loaded once for the life
     * of the class.
     */
    private static AdTemplateManager instance = null;
    /**
     * Holds both the built-in templates under default_* ids and downloaded ones under their url;
     * putTemplate is the only writer and rejects empty ids or content, so a stored value is never
     * empty by TextUtil.isEmpty.
     */
    private HashMap<String, String> templates = new HashMap<String, String>();
    /**
     * One loader is reused for every fetch requestTemplate starts.
     */
    private TemplateLoader loader = new TemplateLoader();

    /**
     * Receives the chosen JSON text once per request, either synchronously from the map or later
     * from the loader's result.
     */
    public interface TemplateCallback {
        public void onLoaded(String jsonContent);
    }

    /**
     * Field initializers run before the constructor body, so the template strings declared at the
     * bottom of the class already hold their values when loadDefaults reads them.
     */
    private AdTemplateManager() {
        loadDefaults();
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two managers
     * with separate maps.
     */
    public static synchronized AdTemplateManager getInstance() {
        if (instance == null) {
            instance = new AdTemplateManager();
        }

        return instance;
    }

    /**
     * Note the argument order, content before id, the reverse of HashMap.put; a later call with
     * the same id replaces the earlier content.
     */
    private void putTemplate(String content, String id) {
        // Entries that fail this check are dropped without notice, so a lookup by that id keeps
        // returning whatever was stored before, or null.
        if (!TextUtil.isEmpty(content) && !TextUtil.isEmpty(id)) {
            this.templates.put(id, content);
        }
    }

    /**
     * The five ids written here are the exact keys getDefaultTemplate reads; renaming one without
     * the other makes that format's default lookup return null.
     */
    private void loadDefaults() {
        putTemplate(bannerTemplate, "default_banner");
        putTemplate(interstitialTemplate, "default_interstitial");
        putTemplate(interstitialFullTemplate, "default_interstitialfull");
        putTemplate(nativeTemplate, "default_native");
        putTemplate(focusTemplate, "default_focus");
    }

    /**
     * For example, AdFormat.Native selects the key default_native and returns the nativeTemplate
     * string stored by loadDefaults. A null adFormat makes the switch throw NullPointerException,
     * so callers must pass a format.
     */
    public String getDefaultTemplate(AdFormat adFormat) {
        String result = null;

        // Each case sets result from one fixed key and breaks, so no case falls through to the
        // next.
        switch (adFormat) {
            case Banner: {
                result = templates.get("default_banner");
            }
            break;

            case InterstitialFull: {
                result = templates.get("default_interstitialfull");
            }
            break;

            case Interstitial: {
                result = templates.get("default_interstitial");
            }
            break;

            case Native: {
                result = templates.get("default_native");
            }
            break;

            case Focus: {
                result = templates.get("default_focus");
            }
            break;
        }

        // Stays null only if the key was never stored, which cannot happen for the five built-in
        // keys once the constructor has run.
        return result;
    }

    /**
     * The lookup key is the url alone; a url never cached and not equal to a default_* id returns
     * null.
     */
    public String getTemplate(String url, AdFormat adFormat) {
        return templates.get(url);
    }

    /**
     * On a cache miss this starts a new load on every call, so two requests for the same uncached
     * url both fetch it; the callback runs synchronously on a hit and from the loader's callback
     * otherwise.
     */
    public void requestTemplate(final String url, final AdFormat adFormat, final TemplateCallback callback) {
        // Without a callback there is nowhere to deliver a result, so no lookup or fetch is done
        // at all.
        if (callback == null) return;

        // Hits here can only be earlier successful loads of the same url, or a url that happens to
        // equal one of the default_* ids.
        String content = getTemplate(url, adFormat);
        // Because putTemplate never stores empty content, any entry found here is non-empty and
        // served without touching the network.
        if (!TextUtil.isEmpty(content)) {
            callback.onLoaded(content);
        }
        else {
            // The anonymous callback captures url, adFormat and callback, which is why those
            // parameters are final.
            loader.load(url, new TemplateLoader.Callback() {
                @Override
                public void onResult(byte[] data) {
                    // falls back to the built-in template when nothing was loaded
                    String content = getDefaultTemplate(adFormat);
                    // An empty or null result skips caching entirely, so the next request for this
                    // url misses the map again and retries the load.
                    if (data != null && data.length > 0) {
                        // The bytes are decoded with the platform default charset, because no
                        // charset is passed to the String constructor.
                        content = new String(data);
                        // Example: a first request for url U loads 1200 bytes, stores them under
                        // U, and a second request for U then hits the map at the getTemplate call
                        // above and answers synchronously. If putTemplate rejects U, nothing is
                        // stored and the read-back below finds no entry, so the callback gets null
                        // instead of the default.
                        putTemplate(content, url);
                        // Reads back from the map rather than using content directly; an empty
                        // byte array never gets here, so it keeps the built-in default.
                        content = getTemplate(url, adFormat);
                    }

                    // Runs once per loader result, passing either the fallback chosen above or the
                    // content just cached under the url.
                    callback.onLoaded(content);
                }
            });
        }
    }

    /**
     * Each template is a JSON object with layout_version, build, refer_width and refer_height, and
     * a root content View whose sub_views nest further views. Children point at siblings by
     * numeric id through keys such as below, to_right, to_left and align_top, and bind names such
     * as AD_TITLE or AD_LOGO_IMG. This banner one declares refer_width 640 and refer_height 100.
     */
    private final String bannerTemplate = "{\"layout_version\":1,\"build\":1,\"refer_width\":640,\"refer_height\":100,\"content\":{\"type\":\"View\",\"description\":\"\u6700\u5916\u5c42\u89c6\u56fe\",\"id\":1000,\"background_color\":\"#FFFFFF\",\"sub_views\":[{\"type\":\"Image\",\"description\":\"\u53f3\u4fa7\u80cc\u666f\",\"width\":212,\"height\":100,\"center_vertical\":true,\"align_parent_right\":true,\"bind\":\"AD_DEFAULT_BG\",\"scale\":\"scale_fill\",\"src\":\"DEFAULT_LEFT_TRIANGLE_ICON\"},{\"type\":\"Image\",\"description\":\"Logo\u56fe\u6807\",\"id\":1001,\"width\":60,\"height\":60,\"center_vertical\":true,\"margin_left\":10,\"bind\":\"AD_LOGO_IMG\"},{\"type\":\"View\",\"description\":\"\u53f3\u4fa7\u4e0b\u8f7d\u56fe\u6807\",\"id\":1002,\"width\":100,\"height\":36,\"align_parent_right\":true,\"align_parent_bottom\":true,\"margin_right\":15,\"margin_bottom\":14,\"background_color\":\"#4B8BE5\",\"bounds\":{\"color\":\"#BDBDBD\",\"radius\":18,\"width\":0},\"sub_views\":[{\"type\":\"Image\",\"description\":\"\u4e0b\u8f7dicon\",\"id\":1003,\"width\":20,\"height\":20,\"center_vertical\":true,\"margin_left\":12,\"src\":\"DEFAULT_DOWNLOAD_ARROWS_ICON\"},{\"type\":\"Label\",\"description\":\"\u7acb\u5373\u67e5\u770b\",\"id\":1004,\"text\":\"\u7acb\u5373\u67e5\u770b\",\"text_color\":\"#000000\",\"text_size\":14,\"text_center_vertical\":true,\"text_center_horizontal\":true,\"to_right\":1003,\"margin_left\":0,\"margin_right\":0,\"align_parent_right\":true,\"center_vertical\":true,\"width\":0,\"height\":0,\"text_color\":\"#FFFFFF\"}]},{\"type\":\"Label\",\"description\":\"\u5e7f\u544a\u8bed\",\"id\":1005,\"text_color\":\"#000000\",\"text_size\":22,\"text_single_line\":false,\"bind\":\"AD_CONTENT\",\"align_top\":1001,\"to_right\":1001,\"to_left\":1002,\"margin_left\":12,\"margin_right\":0,\"margin_top\":0},{\"type\":\"Label\",\"description\":\"\u5e7f\u544a\u6807\u9898\",\"id\":1006,\"text_color\":\"#000000\",\"text_size\":21,\"text_single_line\":true,\"bind\":\"AD_TITLE\",\"to_right\":1001,\"to_left\":1002,\"below\":1005,\"margin_left\":12,\"margin_right\":0,\"margin_top\":7},{\"type\":\"View\",\"description\":\"\u5e7f\u544a\u6807\u8bc6\",\"background_color\":\"#C3C3C3\",\"id\":1006,\"width\":92,\"height\":40,\"align_parent_right\":true,\"align_parent_top\":true,\"margin_right\":-46,\"margin_top\":-20,\"bounds\":{\"color\":\"#FFFFFF\",\"radius\":20,\"width\":0},\"sub_views\":[{\"type\":\"Label\",\"description\":\"\u5e7f\u544a\u6807\u8bc6\u6587\u5b57\",\"id\":1007,\"text_color\":\"#FFFFFF\",\"text_center_vertical\":true,\"text_center_horizontal\":true,\"text\":\"\u5e7f\u544a\",\"text_size\":14,\"width\":46,\"height\":20,\"align_parent_left\":true,\"align_parent_bottom\":true}]}]}}";
    /**
     * Stored under default_interstitial with refer_width 500 and refer_height 600; its three
     * stacked blocks chain with below, 1004 below 1001 and 1008 below 1004, so removing a block
     * breaks the next one's reference.
     */
    private final String interstitialTemplate = "{\"layout_version\":1,\"build\":0,\"refer_width\":500,\"refer_height\":600,\"content\":{\"type\":\"View\",\"description\":\"\u6700\u5916\u5c42\",\"id\":1000,\"background_color\":\"#FFFFFF\",\"sub_views\":[{\"type\":\"View\",\"description\":\"\u9ed8\u8ba4\u80cc\u666f\",\"bind\":\"AD_DEFAULT_BG\",\"align_parent_left\":true,\"align_parent_right\":true,\"align_parent_top\":true,\"align_parent_bottom\":true,\"sub_views\":[{\"type\":\"Image\",\"description\":\"\u9ed8\u8ba4\u5de6\u4fa7\u80cc\u666f\u56fe\",\"width\":155,\"height\":0,\"align_parent_top\":true,\"align_parent_left\":true,\"margin_top\":-40,\"margin_left\":0,\"src\":\"DEFAULT_RIGHT_TRIANGLE_ICON\"},{\"type\":\"Image\",\"description\":\"\u9ed8\u8ba4\u53f3\u4fa7\u80cc\u666f\u56fe\",\"width\":155,\"height\":0,\"align_parent_right\":true,\"center_vertical\":true,\"margin_right\":0,\"src\":\"DEFAULT_LEFT_TRIANGLE_ICON\"}]},{\"type\":\"View\",\"description\":\"\u4e0a\u534a\u90e8\u5206\",\"id\":1001,\"width\":500,\"height\":300,\"align_parent_top\":true,\"center_horizontal\":true,\"margin_top\":0,\"sub_views\":[{\"type\":\"Image\",\"description\":\"Logo\u56fe\u6807\",\"id\":1002,\"width\":80,\"height\":80,\"center_vertical\":true,\"center_horizontal\":true,\"bind\":\"AD_LOGO_IMG\"},{\"type\":\"Label\",\"description\":\"\u6807\u9898\",\"id\":1003,\"center_horizontal\":true,\"below\":1002,\"margin_top\":22,\"width\":500,\"height\":0,\"text_center_horizontal\":true,\"text_single_line\":true,\"text_size\":25,\"text_color\":\"#000000\",\"bind\":\"AD_TITLE\"}]},{\"type\":\"View\",\"description\":\"\u4e2d\u90e8\u5206\",\"id\":1004,\"width\":500,\"height\":150,\"margin_top\":0,\"center_horizontal\":true,\"below\":1001,\"sub_views\":[{\"type\":\"View\",\"description\":\"\u67e5\u770b\u6309\u94ae\",\"id\":1005,\"width\":140,\"height\":36,\"center_horizontal\":true,\"center_vertical\":true,\"background_color\":\"#4B8BE5\",\"bounds\":{\"color\":\"#4B8BE5\",\"radius\":18,\"width\":0},\"sub_views\":[{\"type\":\"Image\",\"description\":\"\u67e5\u770b\u6309\u94ae-\u56fe\u6807\",\"id\":1006,\"width\":20,\"height\":20,\"center_vertical\":true,\"margin_left\":18,\"src\":\"DEFAULT_DOWNLOAD_ARROWS_ICON\"},{\"type\":\"Label\",\"description\":\"\u67e5\u770b\u6309\u94ae-\u6587\u5b57\",\"id\":1007,\"text\":\"\u7acb\u5373\u67e5\u770b\",\"text_color\":\"#FFFFFF\",\"text_size\":16,\"text_center_vertical\":true,\"text_center_horizontal\":true,\"to_right\":1006,\"margin_left\":0,\"margin_right\":0,\"align_parent_right\":true,\"center_vertical\":true,\"width\":0,\"height\":0}]}]},{\"type\":\"View\",\"description\":\"\u4e0b\u90e8\u5206\",\"id\":1008,\"width\":500,\"height\":150,\"margin_top\":0,\"center_horizontal\":true,\"below\":1004,\"sub_views\":[{\"type\":\"Label\",\"description\":\"\u5e7f\u544a\u8bed\",\"id\":1009,\"text_color\":\"#6A6A6A\",\"text_size\":23,\"text_center_vertical\":true,\"text_center_horizontal\":true,\"text_single_line\":false,\"width\":500,\"height\":0,\"center_horizontal\":true,\"center_vertical\":true,\"bind\":\"AD_CONTENT\"},{\"type\":\"View\",\"description\":\"\u6a2a\u7ebf\",\"width\":0,\"height\":1,\"align_parent_top\":true,\"align_parent_left\":true,\"align_parent_right\":true,\"background_color\":\"#F6F6F6\"}]}]}}";
    /**
     * Stored under default_interstitialfull with refer_width 750 and refer_height 1334; the text
     * and button sit above and below the view with id 1009, each offset from it by 58.
     */
    private final String interstitialFullTemplate = "{\"layout_version\":\"1\",\"build\":0,\"refer_width\":750,\"refer_height\":1334,\"content\":{\"type\":\"View\",\"description\":\"\u6700\u5916\u5c42\",\"id\":1000,\"background_color\":\"#FFFFFF\",\"sub_views\":[{\"type\":\"View\",\"description\":\"\u9ed8\u8ba4\u80cc\u666f\",\"bind\":\"AD_DEFAULT_BG\",\"align_parent_left\":true,\"align_parent_right\":true,\"align_parent_top\":true,\"align_parent_bottom\":true,\"sub_views\":[{\"type\":\"Image\",\"description\":\"\u9ed8\u8ba4\u5de6\u4fa7\u80cc\u666f\u56fe\",\"width\":180,\"height\":0,\"align_parent_top\":true,\"align_parent_left\":true,\"margin_top\":230,\"margin_left\":0,\"src\":\"DEFAULT_RIGHT_TRIANGLE_ICON\"},{\"type\":\"Image\",\"description\":\"\u9ed8\u8ba4\u53f3\u4fa7\u80cc\u666f\u56fe\",\"width\":180,\"height\":0,\"align_parent_bottom\":true,\"align_parent_right\":true,\"margin_bottom\":230,\"margin_right\":0,\"src\":\"DEFAULT_LEFT_TRIANGLE_ICON\"}]},{\"type\":\"View\",\"description\":\"\u4e0a\u534a\u90e8\u5206\",\"id\":1001,\"width\":750,\"height\":667,\"align_parent_top\":true,\"center_horizontal\":true,\"sub_views\":[{\"type\":\"Image\",\"description\":\"\u56fe\u6807\",\"id\":1002,\"width\":130,\"height\":130,\"center_vertical\":true,\"center_horizontal\":true,\"bind\":\"AD_LOGO_IMG\"},{\"type\":\"Label\",\"description\":\"\u6807\u9898\",\"id\":1003,\"center_horizontal\":true,\"below\":1002,\"margin_top\":60,\"width\":750,\"height\":0,\"text_center_horizontal\":true,\"text_single_line\":true,\"text_size\":40,\"text_color\":\"#000000\",\"bind\":\"AD_TITLE\"}]},{\"type\":\"View\",\"description\":\"\u4e0b\u90e8\u5206\",\"id\":1008,\"width\":750,\"height\":667,\"margin_bottom\":0,\"center_horizontal\":true,\"align_parent_bottom\":true,\"sub_views\":[{\"type\":\"View\",\"description\":\"\u5c45\u4e2d\u57fa\u51c6\u7ebf\",\"id\":1009,\"width\":750,\"height\":1,\"center_horizontal\":true,\"center_vertical\":true},{\"type\":\"Label\",\"description\":\"\u5e7f\u544a\u8bed\",\"id\":1010,\"above\":1009,\"width\":700,\"height\":0,\"margin_bottom\":58,\"center_horizontal\":true,\"text_single_line\":false,\"text_center_vertical\":true,\"text_center_horizontal\":true,\"text_size\":36,\"text_color\":\"#9F9F9F\",\"bind\":\"AD_CONTENT\"},{\"type\":\"View\",\"description\":\"\u67e5\u770b\u6309\u94ae\",\"id\":1011,\"width\":225,\"height\":62,\"below\":1009,\"margin_top\":58,\"center_horizontal\":true,\"background_color\":\"#4B8BE5\",\"bounds\":{\"color\":\"#4B8BE5\",\"radius\":31,\"width\":0},\"sub_views\":[{\"type\":\"Image\",\"description\":\"\u67e5\u770b\u6309\u94ae-\u56fe\u6807\",\"id\":1012,\"width\":38,\"height\":38,\"center_vertical\":true,\"margin_left\":28,\"src\":\"DEFAULT_DOWNLOAD_ARROWS_ICON\"},{\"type\":\"Label\",\"description\":\"\u7acb\u5373\u67e5\u770b\",\"id\":1013,\"text\":\"\u7acb\u5373\u67e5\u770b\",\"text_color\":\"#FFFFFF\",\"text_size\":28,\"text_center_vertical\":true,\"text_center_horizontal\":true,\"to_right\":1012,\"align_parent_right\":true,\"center_vertical\":true,\"margin_left\":0,\"margin_right\":0,\"width\":0,\"height\":0}]}]},{\"type\":\"View\",\"description\":\"\u5e7f\u544a\u6807\u8bc6\",\"background_color\":\"#CCCCCC\",\"id\":1014,\"width\":156,\"height\":72,\"align_parent_left\":true,\"align_parent_top\":true,\"margin_left\":-78,\"margin_top\":-36,\"bounds\":{\"color\":\"#CCCCCC\",\"radius\":36,\"width\":0},\"sub_views\":[{\"type\":\"Label\",\"description\":\"\u5e7f\u544a\u6807\u8bc6\u6587\u5b57\",\"id\":1015,\"text_color\":\"#FFFFFF\",\"text_center_vertical\":true,\"text_center_horizontal\":true,\"text\":\"\u5e7f\u544a\",\"text_size\":21,\"width\":78,\"height\":36,\"align_parent_right\":true,\"align_parent_bottom\":true}]}]}}";
    /**
     * Declares refer_width 750 and refer_height 1334, and it is the only template here that uses
     * the VerticalLabel type, bound to AD_TITLE.
     */
    private final String splashTemplate = "{\"layout_version\":1,\"build\":0,\"refer_width\":750,\"refer_height\":1334,\"content\":{\"type\":\"View\",\"description\":\"\u6700\u5916\u5c42\",\"id\":1000,\"background_color\":\"#EBF0F6\",\"sub_views\":[{\"type\":\"View\",\"description\":\"Logo\u6807\u9898\u5916\u6846\",\"id\":1001,\"width\":320,\"height\":640,\"margin_top\":220,\"center_horizontal\":true,\"background_color\":\"#FFFFFF\",\"bounds\":{\"color\":\"#EDEDED\",\"width\":1}},{\"type\":\"View\",\"description\":\"Logo\u6807\u9898\u5185\u6846\",\"id\":1002,\"width\":290,\"height\":610,\"margin_top\":235,\"center_horizontal\":true,\"background_color\":\"#F2F5F9\",\"bounds\":{\"color\":\"#EDEDED\",\"width\":1}},{\"type\":\"Image\",\"description\":\"ICON\u56fe\u6807\",\"id\":1003,\"width\":115,\"height\":115,\"margin_top\":262,\"center_horizontal\":true,\"bind\":\"AD_LOGO_IMG\"},{\"type\":\"View\",\"description\":\"\u6807\u9898\u533a\u57df\",\"id\":1004,\"width\":290,\"height\":455,\"center_horizontal\":true,\"align_bottom\":1002,\"margin_bottom\":0,\"sub_views\":[{\"type\":\"VerticalLabel\",\"description\":\"\u6807\u9898\",\"id\":1005,\"text_color\":\"#000000\",\"center_horizontal\":true,\"center_vertical\":true,\"text_size\":32,\"bind\":\"AD_TITLE\"},{\"type\":\"Label\",\"description\":\"\u5de6\u4fa7\u7ad6\u7ebf\",\"id\":1006,\"background_color\":\"#D2D2D2\",\"width\":1,\"align_top\":1005,\"align_bottom\":1005,\"to_left\":1005,\"margin_right\":20,\"margin_top\":0,\"margin_bottom\":0},{\"type\":\"Label\",\"description\":\"\u53f3\u4fa7\u7ad6\u7ebf\",\"id\":1007,\"background_color\":\"#D2D2D2\",\"width\":1,\"align_top\":1005,\"align_bottom\":1005,\"to_right\":1005,\"margin_left\":20,\"margin_top\":0,\"margin_bottom\":0}]},{\"type\":\"View\",\"description\":\"\u5e95\u90e8\u5e7f\u544a\u8bed\u548c\u67e5\u770b\u6309\u94ae\",\"id\":1008,\"align_parent_bottom\":true,\"align_parent_right\":true,\"align_parent_left\":true,\"height\":350,\"sub_views\":[{\"type\":\"Label\",\"description\":\"\u5e7f\u544a\u8bed\",\"id\":1009,\"align_parent_top\":true,\"center_horizontal\":true,\"width\":540,\"text_single_line\":false,\"text_center_horizontal\":true,\"text_color\":\"#000000\",\"bind\":\"AD_CONTENT\"},{\"type\":\"View\",\"description\":\"\u67e5\u770b\u6309\u94ae\",\"id\":1010,\"width\":225,\"height\":62,\"below\":1009,\"margin_top\":65,\"center_horizontal\":true,\"background_color\":\"#4B8BE5\",\"bounds\":{\"color\":\"#4B8BE5\",\"radius\":31,\"width\":0},\"sub_views\":[{\"type\":\"Image\",\"description\":\"\u67e5\u770b\u6309\u94ae-\u56fe\u6807\",\"id\":1011,\"width\":38,\"height\":38,\"center_vertical\":true,\"margin_left\":28,\"src\":\"DEFAULT_DOWNLOAD_ARROWS_ICON\"},{\"type\":\"Label\",\"description\":\"\u7acb\u5373\u67e5\u770b\",\"id\":1012,\"text\":\"\u7acb\u5373\u67e5\u770b\",\"text_color\":\"#FFFFFF\",\"text_size\":28,\"text_center_vertical\":true,\"text_center_horizontal\":true,\"to_right\":1011,\"align_parent_right\":true,\"center_vertical\":true,\"margin_left\":0,\"margin_right\":0,\"width\":0,\"height\":0}]}]}]}}";
    /**
     * Stored under default_focus with refer_width 750 and refer_height 320; unlike the banner and
     * interstitials it binds AD_EXT_IMG and AD_SUBTITLE, and it binds no AD_LOGO_IMG.
     */
    private final String focusTemplate = "{\"layout_version\":1,\"build\":2,\"refer_width\":750,\"refer_height\":320,\"content\":{\"type\":\"View\",\"description\":\"\u6700\u5916\u5c42\",\"id\":1000,\"background_color\":\"#FFFFFF\",\"sub_views\":[{\"type\":\"View\",\"description\":\"\u9ed8\u8ba4\u80cc\u666f\",\"bind\":\"AD_DEFAULT_BG\",\"margin_left\":0,\"margin_bottom\":0,\"margin_right\":0,\"margin_top\":0,\"sub_views\":[{\"type\":\"Image\",\"description\":\"\u9ed8\u8ba4\u5de6\u4fa7\u80cc\u666f\u56fe\",\"width\":120,\"height\":0,\"align_parent_top\":true,\"align_parent_left\":true,\"margin_top\":0,\"margin_left\":0,\"src\":\"DEFAULT_RIGHT_TRIANGLE_ICON\"},{\"type\":\"Image\",\"description\":\"\u9ed8\u8ba4\u53f3\u4fa7\u80cc\u666f\u56fe\",\"width\":120,\"height\":0,\"align_parent_bottom\":true,\"align_parent_right\":true,\"margin_bottom\":0,\"margin_right\":0,\"src\":\"DEFAULT_LEFT_TRIANGLE_ICON\"}]},{\"type\":\"View\",\"description\":\"\u4e0b\u90e8\u5206\u533a\u57df-1/3\",\"id\":1001,\"height\":106,\"margin_left\":0,\"margin_right\":0,\"align_parent_bottom\":true,\"sub_views\":[{\"type\":\"View\",\"description\":\"\u7acb\u5373\u67e5\u770b\",\"id\":1002,\"width\":125,\"height\":36,\"align_parent_top\":true,\"align_parent_right\":true,\"margin_right\":25,\"background_color\":\"#4B8BE5\",\"bounds\":{\"color\":\"#4B8BE5\",\"radius\":18,\"width\":0},\"sub_views\":[{\"type\":\"Image\",\"description\":\"\u7acb\u5373\u67e5\u770b-\u56fe\u6807\",\"id\":1003,\"width\":25,\"height\":25,\"center_vertical\":true,\"margin_left\":7,\"src\":\"DEFAULT_DOWNLOAD_ARROWS_ICON\"},{\"type\":\"Label\",\"description\":\"\u7acb\u5373\u67e5\u770b-\u6587\u5b57\",\"id\":1004,\"width\":0,\"height\":0,\"center_vertical\":true,\"to_right\":1003,\"margin_left\":0,\"margin_right\":0,\"text_single_line\":true,\"text_center_vertical\":true,\"text_center_horizontal\":true,\"align_parent_right\":true,\"text\":\"\u7acb\u5373\u67e5\u770b\",\"text_size\":16,\"text_color\":\"#FFFFFF\"}]},{\"type\":\"Label\",\"description\":\"\u5e7f\u544a\u8bed\",\"id\":1005,\"width\":0,\"height\":0,\"align_parent_top\":true,\"align_parent_left\":true,\"to_left\":1002,\"margin_left\":30,\"margin_right\":10,\"text_single_line\":false,\"text_size\":26,\"text_color\":\"#666666\",\"bind\":\"AD_CONTENT\"}]},{\"type\":\"View\",\"description\":\"\u4e0a\u90e8\u5206\u533a\u57df-2/3\",\"id\":1006,\"above\":1001,\"align_parent_top\":true,\"width\":0,\"height\":0,\"margin_left\":0,\"margin_right\":0,\"margin_top\":0,\"margin_bottom\":0,\"sub_views\":[{\"type\":\"Image\",\"description\":\"\u521b\u610f\u56fe\",\"id\":1007,\"width\":266,\"height\":150,\"center_vertical\":true,\"margin_left\":30,\"bind\":\"AD_EXT_IMG\"},{\"type\":\"Label\",\"description\":\"\u6807\u9898\",\"id\":1008,\"height\":68,\"to_right\":1007,\"align_top\":1007,\"margin_right\":0,\"margin_left\":25,\"margin_top\":0,\"text_single_line\":true,\"text_center_vertical\":true,\"text_size\":30,\"text_color\":\"#000000\",\"bind\":\"AD_TITLE\"},{\"type\":\"Label\",\"description\":\"\u526f\u6807\u9898\",\"id\":1009,\"to_right\":1007,\"align_bottom\":1007,\"margin_right\":0,\"margin_left\":25,\"margin_bottom\":10,\"text_single_line\":false,\"text_size\":28,\"text_color\":\"#000000\",\"bind\":\"AD_SUBTITLE\"}]}]}}";
    /**
     * Stored under default_native with refer_width 750 and refer_height 240; it binds AD_CONTENT,
     * AD_EXT_IMG, AD_SUBTITLE and AD_TITLE, and no AD_DEFAULT_BG background view.
     */
    private final String nativeTemplate = "{\"layout_version\":1,\"build\":1,\"refer_width\":750,\"refer_height\":240,\"content\":{\"type\":\"View\",\"description\":\"\u6700\u5916\u5c42\",\"id\":1000,\"background_color\":\"#FFFFFF\",\"sub_views\":[{\"type\":\"View\",\"description\":\"\u4e0a\u90e8\u5206\",\"id\":1001,\"width\":710,\"height\":0,\"margin_left\":20,\"margin_right\":20,\"margin_top\":0,\"sub_views\":[{\"type\":\"Label\",\"description\":\"\u5e7f\u544a\u8bed\",\"id\":1002,\"text_size\":32,\"text_color\":\"#000000\",\"width\":710,\"height\":0,\"margin_left\":0,\"margin_top\":15,\"margin_right\":0,\"margin_bottom\":5,\"bind\":\"AD_CONTENT\"}]},{\"type\":\"View\",\"description\":\"\u4e0b\u90e8\u5206\",\"id\":1003,\"width\":710,\"height\":0,\"margin_left\":20,\"margin_right\":20,\"margin_bottom\":0,\"margin_top\":0,\"below\":1001,\"sub_views\":[{\"type\":\"View\",\"description\":\"\u4e0b\u90e8\u5206\u5185\u5bb9\u533a\u57df\",\"width\":710,\"height\":0,\"margin_left\":0,\"margin_right\":0,\"center_vertical\":true,\"margin_top\":15,\"margin_bottom\":15,\"sub_views\":[{\"type\":\"Image\",\"description\":\"\u521b\u610f\u56fe\",\"id\":1004,\"width\":220,\"height\":123,\"margin_left\":0,\"margin_top\":0,\"margin_bottom\":0,\"bind\":\"AD_EXT_IMG\"},{\"type\":\"Label\",\"description\":\"\u526f\u6807\u9898\",\"id\":1005,\"text_size\":28,\"text_color\":\"#4D4D4D\",\"bind\":\"AD_SUBTITLE\",\"text_single_line\":false,\"to_right\":1004,\"align_parent_top\":true,\"align_parent_right\":true,\"margin_left\":30,\"margin_right\":10,\"margin_top\":0},{\"type\":\"Label\",\"id\":1007,\"text\":\"\u5e7f\u544a\",\"text_color\":\"#666666\",\"background_color\":\"#00000000\",\"text_size\":20,\"text_center_vertical\":true,\"text_center_horizontal\":true,\"width\":56,\"height\":32,\"align_parent_bottom\":true,\"align_parent_right\":true,\"margin_right\":0,\"margin_bottom\":0,\"bounds\":{\"color\":\"#B4B4B4\",\"radius\":8,\"width\":1}},{\"type\":\"Label\",\"description\":\"\u6807\u9898\",\"id\":1006,\"text_size\":26,\"text_color\":\"#000000\",\"bind\":\"AD_TITLE\",\"text_single_line\":true,\"to_right\":1004,\"to_left\":1007,\"align_parent_bottom\":true,\"margin_left\":30,\"margin_right\":10,\"margin_bottom\":0}]}]}]}}";
}
