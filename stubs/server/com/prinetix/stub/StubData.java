/*
 * Part of the stub server (stand-in for the app's servers, see StubServer): the data read from data.json
 * beside this class, its lookups, orders and the JSON views the answers are made of (bean property names).
 */
package com.prinetix.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Parses the JSON text with its field order kept, keeps the articles, and flattens every article's
 * items into one list, stamping each item with its article's id, its position and a time one
 * minute later per position. load() tries the path in the system property stub.data, then the
 * classpath resource, then the working directory and the code source location with each of its
 * parents, and throws IllegalStateException when reading fails or nothing is found. find compares
 * string forms, so numeric and string ids match alike. The view methods build insertion-ordered
 * JSON objects whose URLs start with StubServer.BASE, and articleView takes its itemView from the
 * first item.
 */
final class StubData {
    static final String RES = "com/prinetix/stub/data.json";
    private static final String[] INT_KEYS = {"bisDelete", "clickWeight", "commentNum", "commentWeight", "downWeight",
            "likeWeight", "pushMsgNum", "shareNum", "shareWeight", "upNum", "upWeight"};

    final JSONObject root;
    final List<JSONObject> articles = new ArrayList<>(), items = new ArrayList<>(), jiefu = new ArrayList<>();

    private StubData(String text) {
        root = JSON.parseObject(text, Feature.OrderedField);
        for (Object o : root.getJSONArray("articles")) {
            JSONObject a = (JSONObject) o;
            articles.add(a);
            JSONArray its = a.getJSONArray("items");
            for (int i = 0; i < its.size(); i++) {
                JSONObject it = its.getJSONObject(i);
                it.put("articleId", a.getIntValue("id"));
                it.put("time", a.getLongValue("createTime") + i * 60000L); // uploaded one a minute after the pack
                it.put("index", i);
                items.add(it);
            }
        }
        for (Object o : root.getJSONArray("jiefu")) jiefu.add((JSONObject) o);
    }

    /** Reads data.json: system property stub.data, the classpath, or the source tree (cwd or above the classes). */
    static StubData load() {
        try {
            String prop = System.getProperty("stub.data");
            if (prop != null) return new StubData(new String(Files.readAllBytes(new File(prop).toPath()), StandardCharsets.UTF_8));
            InputStream in = StubData.class.getClassLoader().getResourceAsStream(RES);
            if (in != null) try (InputStream s = in) { return new StubData(new String(s.readAllBytes(), StandardCharsets.UTF_8)); }
            List<File> dirs = new ArrayList<>();
            dirs.add(new File("").getAbsoluteFile());
            java.security.CodeSource src = StubData.class.getProtectionDomain().getCodeSource(); // null in a Robolectric sandbox
            if (src != null && src.getLocation() != null) for (File f = new File(src.getLocation().toURI()); f != null; f = f.getParentFile()) dirs.add(f);
            for (File d : dirs) {
                File c = new File(d, "stubs/server/" + RES);
                if (c.isFile()) return new StubData(new String(Files.readAllBytes(c.toPath()), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub data unreadable", e);
        }
        throw new IllegalStateException("stub data not found: " + RES);
    }

    static JSONObject find(List<JSONObject> list, String key, Object value) {
        if (value == null) return null;
        for (JSONObject o : list) if (String.valueOf(value).equals(o.getString(key))) return o;
        return null;
    }

    JSONObject article(Object id) { return find(articles, "id", id); }
    JSONObject item(Object id) { return find(items, "id", id); }
    JSONObject jiefu(Object id) { return find(jiefu, "id", id); }
    List<JSONObject> adverts() { return root.getJSONArray("adverts").toJavaList(JSONObject.class); }
    JSONObject advert(String code) { return find(adverts(), "code", code); }
    JSONObject unit(String name) { return name == null ? null : root.getJSONObject("norrira").getJSONObject(name); }

    JSONObject unitByAdid(String adid) {
        JSONObject units = root.getJSONObject("norrira");
        for (String k : units.keySet()) if (adid != null && adid.equals(units.getJSONObject(k).getString("adid"))) return units.getJSONObject(k);
        return null;
    }

    JSONObject itemByFile(String name) {
        for (JSONObject it : items) if (fileName(it).equals(name)) return it;
        return null;
    }

    static String fileName(JSONObject item) { return "bq" + item.getIntValue("id") + ".gif"; }

    static <T> List<T> sorted(List<T> list, Comparator<T> order) {
        List<T> l = new ArrayList<>(list);
        l.sort(order);
        return l;
    }

    static Comparator<JSONObject> desc(String key) {
        return Comparator.comparingLong((JSONObject o) -> -o.getLongValue(key)).thenComparingInt(o -> o.getIntValue("id"));
    }

    static <T> List<T> page(List<T> list, int page, int size) {
        long from = (long) page * size;
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList((int) from, (int) Math.min(list.size(), from + size)));
    }

    static int sum(JSONObject article, String key) {
        int s = 0;
        for (Object o : article.getJSONArray("items")) s += ((JSONObject) o).getIntValue(key);
        return s;
    }

    JSONObject itemView(JSONObject it) {
        JSONObject v = new JSONObject(true);
        int id = it.getIntValue("id");
        v.put("id", id);
        v.put("articleId", it.getIntValue("articleId"));
        v.put("gifPath", StubServer.BASE + "/files/gif/" + fileName(it));
        v.put("picPath", StubServer.BASE + "/files/pic/" + id + ".png");
        v.put("content", it.getString("content"));
        v.put("likeNum", it.getIntValue("likeNum"));
        v.put("clickNum", it.getIntValue("clickNum"));
        v.put("fileNameWithSuffix", fileName(it));
        v.put("unlock", !Boolean.FALSE.equals(it.getBoolean("unlock")));
        return v;
    }

    /** ArticleView (Article keys + itemView + bisLock); detail adds itemViewList (ArticleDetailView). */
    JSONObject articleView(JSONObject a, int zipSize, boolean detail) {
        JSONObject v = new JSONObject(true);
        int id = a.getIntValue("id");
        String f = StubServer.BASE + "/files/";
        JSONArray its = a.getJSONArray("items");
        for (String k : INT_KEYS) v.put(k, a.getIntValue(k));
        v.put("bisPublic", 1);
        v.put("bisRecommend", a.getBooleanValue("banner") ? 1 : 0);
        v.put("clickNum", sum(a, "clickNum"));
        v.put("createTime", a.getLongValue("createTime"));
        v.put("downNum", a.getIntValue("downNum"));
        v.put("id", id);
        v.put("intro", a.getString("intro"));
        v.put("itemCount", its.size());
        v.put("likeNum", sum(a, "likeNum"));
        v.put("mainPicPath", f + "cover/" + id + ".png");
        v.put("mediaType", 1);
        v.put("publicTime", a.getLongValue("createTime"));
        v.put("title", a.getString("title"));
        v.put("ts", a.getLongValue("createTime"));
        v.put("typeId", 1);
        v.put("url", f + "article/" + id + ".html");
        v.put("userId", root.getJSONObject("user").getIntValue("id"));
        v.put("userView", root.getJSONObject("user"));
        v.put("zipPath", f + "zip/" + id + ".zip");
        v.put("zipSize", zipSize);
        v.put("adPicPath", f + "banner/" + id + ".png");
        v.put("itemView", itemView(its.getJSONObject(0)));
        v.put("bisLock", a.getIntValue("bisLock"));
        if (detail) {
            JSONArray list = new JSONArray();
            for (Object o : its) list.add(itemView((JSONObject) o));
            v.put("itemViewList", list);
        }
        return v;
    }

    static String abs(String url) { return url != null && url.startsWith("/") ? StubServer.BASE + url : url; }

    JSONObject advertView(JSONObject ad) {
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"id", "code", "name", "packageName", "appName", "linkType"}) v.put(k, ad.get(k));
        v.put("url", abs(ad.getString("url")));
        v.put("filePath", StubServer.BASE + "/files/ad/" + ad.getString("code") + ".png");
        return v;
    }

    JSONObject versionView() {
        JSONObject v = new JSONObject(true);
        v.putAll(root.getJSONObject("version"));
        v.put("url", StubServer.BASE + "/files/app.apk");
        v.put("ts", v.getLongValue("createTime"));
        return v;
    }

    static String jiefuMedia(JSONObject j) {
        String kind = j.getString("kind");
        return j.getIntValue("id") + ("video".equals(kind) ? ".mp4" : "gif".equals(kind) ? ".gif" : ".png");
    }

    /** home.bean.ArticleView of the JieFu feed. */
    JSONObject jiefuView(JSONObject j) {
        JSONObject v = new JSONObject(true);
        int id = j.getIntValue("id");
        String f = StubServer.BASE + "/files/jiefu/";
        v.put("id", id);
        v.put("title", j.getString("title"));
        v.put("url", f + id + ".html");
        v.put("mainPicPath", f + id + ".png");
        v.put("gif", "gif".equals(j.getString("kind")));
        v.put("video", "video".equals(j.getString("kind")));
        v.put("playCount", j.getIntValue("playCount"));
        v.put("duration", j.getIntValue("duration"));
        v.put("shareNum", j.getIntValue("shareNum"));
        v.put("createTime", j.getLongValue("createTime"));
        JSONObject item = new JSONObject(true);
        item.put("gifPath", f + jiefuMedia(j));
        v.put("itemView", item);
        return v;
    }

    /** The ad SDK's Adobj for a unit (adid, adtype, type, texts, image urls, click and impression urls). */
    JSONObject adobj(JSONObject u) {
        JSONObject v = new JSONObject(true);
        String adid = u.getString("adid"), n = StubServer.BASE + "/norrira/", f = StubServer.BASE + "/files/norrira/" + adid;
        for (String k : new String[]{"adid", "adtype", "type", "adtitle", "subtitle", "adcontent", "stayoffset"}) v.put(k, u.get(k));
        v.put("iconurl", f + "_icon.png");
        v.put("imgpath", f + "_img.png");
        v.put("crtimgurl", f + "_crt.png");
        v.put("clkurl", n + "click?adid=" + adid);
        v.put("impurl", n + "imp?adid=" + adid);
        JSONArray set = new JSONArray();
        JSONArray offs = u.getJSONArray("impoffsets");
        for (int i = 0; i < offs.size(); i++) {
            JSONObject imp = new JSONObject(true);
            imp.put("url", n + "imp?adid=" + adid + "&seq=" + i);
            imp.put("timeoffset", offs.getFloatValue(i));
            set.add(imp);
        }
        v.put("impurlset", set);
        v.put("adbannerlayouturl", "");
        v.put("adimaxlayouturl", "");
        return v;
    }
}
