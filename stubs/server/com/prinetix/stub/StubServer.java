/*
 * STAND-IN (not a test) for every server the app talks to: the app's article, item, advert, stat and version API,
 * the JieFu feed API, the Norrira ad SDK's server and the file hosting behind them. A small
 * com.sun.net.httpserver on 127.0.0.1:18080 that reads data.json beside it, computes each answer from that data
 * and its own state (paging, orders, counters the stat calls raise) and makes every file it serves (StubFiles).
 * Tests and the launcher call ensureStarted(); main() runs it alone. GET /stats and GET /norrira/stats (or
 * stats() and norriraStats()) show what the app and the ad SDK reported; reset() restores the data's counters.
 */
package com.prinetix.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    private static final Object LOCK = new Object();
    private static HttpServer server;  // set when this copy of the class runs the server
    private static boolean remote;     // the server runs in another class loader of this JVM (e.g. another Robolectric sandbox)
    private static StubData data;
    private static StubFiles files;
    private static JSONObject stats, nstats;
    private static int tokenCount;

    private StubServer() {
    }

    /** Starts the server once (daemon threads); returns when it listens on 127.0.0.1:18080. */
    public static synchronized void ensureStarted() {
        if (server != null || remote) return;
        System.setProperty("java.awt.headless", "true");
        synchronized (LOCK) {
            data = StubData.load();
            files = new StubFiles();
            clearStats();
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 64);
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            Thread starter = new Thread(s::start); // the dispatcher thread inherits daemon from its starter
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (BindException e) {
            if (call("GET", "/stats") == null) throw new IllegalStateException("port " + PORT + " is taken by another program", e);
            remote = true;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** App counters: requests by path, downloads by article id, likes by item id, JieFu shares by type and each share. */
    public static JSONObject stats() {
        return snapshot("/stats", true);
    }

    /** What the ad SDK's reports carried: tokens, ad requests, impressions, clicks, downloads, installs, events. */
    public static JSONObject norriraStats() {
        return snapshot("/norrira/stats", false);
    }

    /** Restores the data's counters and clears the stats. */
    public static void reset() {
        ensureStarted();
        if (remote) {
            call("POST", "/reset");
            return;
        }
        synchronized (LOCK) {
            data = StubData.load();
            clearStats();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("stub server listening on " + BASE + (remote ? " (already running)" : ""));
        if (!remote) Thread.currentThread().join();
    }

    private static JSONObject snapshot(String path, boolean app) {
        ensureStarted();
        if (remote) return call("GET", path);
        synchronized (LOCK) {
            return JSON.parseObject(JSON.toJSONString(app ? stats : nstats));
        }
    }

    private static void clearStats() {
        stats = JSON.parseObject("{requests:{},downloads:{},likes:{},jiefuShares:{},shares:[]}");
        nstats = JSON.parseObject("{tokens:[],ads:{},adRequests:[],impressions:{},clicks:{},downloads:[],downloadActions:{},installs:[],events:[],userAgents:[]}");
    }

    /** A request to the running server (used when another class loader runs it); null when nothing answers. */
    private static JSONObject call(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(3000);
            c.setReadTimeout(10000);
            try (InputStream in = c.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        int status = 200;
        String type = "application/json;charset=UTF-8", location;
        byte[] body = new byte[0];
    }

    private static Reply json(Object o) {
        Reply r = new Reply();
        r.body = JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Reply ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", "0");
        if (data != null) o.put("data", data);
        return json(o);
    }

    private static Reply fail(int status, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", "1");
        o.put("msg", msg);
        Reply r = json(o);
        r.status = status;
        return r;
    }

    private static Reply status(int status, String location) {
        Reply r = new Reply();
        r.status = status;
        r.location = location;
        return r;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            if (body.startsWith("{")) JSON.parseObject(body).forEach((k, v) -> p.put(k, String.valueOf(v)));
            else if (!body.startsWith("[")) form(body, p);
            synchronized (LOCK) {
                r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), p, body, ex.getRequestHeaders().getFirst("User-Agent"));
            }
        } catch (Exception e) {
            r = fail(500, e.toString());
        }
        if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
        ex.getResponseHeaders().set("Content-Type", r.type);
        boolean noBody = r.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(r.status, noBody ? -1 : r.body.length); // fixed length: Content-Length, not chunked
        try (OutputStream out = ex.getResponseBody()) {
            if (!noBody) out.write(r.body);
        }
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static int num(Map<String, String> p, String key, int def) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static void inc(JSONObject counts, String key) {
        counts.put(key, counts.getIntValue(key) + 1);
    }

    private static Reply route(String method, String path, Map<String, String> p, String body, String ua) throws IOException {
        if (!path.equals("/stats") && !path.equals("/norrira/stats") && !path.equals("/reset")) inc(stats.getJSONObject("requests"), path);
        if (path.startsWith("/files/")) {
            byte[] b = files.get(path.substring("/files/".length()), data);
            if (b == null) return fail(404, "no such file");
            Reply r = new Reply();
            r.body = b;
            String ext = path.substring(path.lastIndexOf('.') + 1);
            r.type = ext.equals("gif") ? "image/gif" : ext.equals("png") ? "image/png" : ext.equals("zip") ? "application/zip"
                    : ext.equals("apk") ? "application/vnd.android.package-archive" : ext.equals("mp4") ? "video/mp4" : "text/html;charset=UTF-8";
            return r;
        }
        if (path.startsWith("/norrira/")) return norrira(path.substring("/norrira/".length()), p, body, ua);
        JSONObject o;
        switch (path) {
            case "/api/bq/article/index.html": {
                JSONObject d = new JSONObject(true);
                d.put("hotArticles", articleViews(StubData.page(StubData.sorted(data.articles, StubData.desc("downNum")), 0, 6)));
                d.put("hotItems", itemViews(StubData.page(StubData.sorted(data.items, StubData.desc("likeNum")), 0, 9)));
                d.put("newItems", itemViews(StubData.page(StubData.sorted(data.items, StubData.desc("time")), 0, 9)));
                List<JSONObject> ads = new ArrayList<>();
                for (JSONObject a : data.articles) if (a.getBooleanValue("banner")) ads.add(a);
                d.put("adArticles", articleViews(ads));
                return ok(d);
            }
            case "/api/bq/article/list.html":
                return ok(articleViews(StubData.sorted(data.articles, StubData.desc("createTime"))));
            case "/api/bq/article/hotList.html":
                return ok(articleViews(StubData.sorted(data.articles, StubData.desc("downNum"))));
            case "/api/bq/article/detail.html":
                return (o = data.article(p.get("id"))) == null ? fail(200, "文章不存在") : ok(data.articleView(o, zipSize(o), true));
            case "/api/bq/item/hotList.html":
            case "/api/bq/item/newList.html": {
                int page = num(p, "page", 0), size = num(p, "size", 48);
                if (page < 0 || size <= 0) return fail(200, "page/size invalid");
                String key = path.contains("hot") ? "likeNum" : "time";
                return ok(itemViews(StubData.page(StubData.sorted(data.items, StubData.desc(key)), page, size)));
            }
            case "/api/bq/advertise/detail.html":
                return (o = data.advert(p.get("code"))) == null ? fail(200, "广告位不存在") : ok(data.advertView(o));
            case "/api/bq/stat/articleDownload.html":
                if ((o = data.article(p.get("id"))) == null) return fail(200, "文章不存在");
                o.put("downNum", o.getIntValue("downNum") + 1);
                inc(stats.getJSONObject("downloads"), o.getString("id"));
                return ok(null);
            case "/api/bq/stat/itemLike.html":
                if ((o = data.item(p.get("id"))) == null) return fail(200, "表情不存在");
                o.put("likeNum", o.getIntValue("likeNum") + 1);
                inc(stats.getJSONObject("likes"), o.getString("id"));
                return ok(null);
            case "/api/bq/version/latest.html":
                return ok(data.versionView());
            case "/jiefu/article/list.html": {
                int type = num(p, "type", 0), page = num(p, "page", 0), size = num(p, "size", 20);
                if (type < 0 || type > 4 || page < 0 || size <= 0) return fail(200, "type/page/size invalid");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject j : data.jiefu) {
                    String kind = j.getString("kind");
                    if (type == 0 ? j.getBooleanValue("choice") : type == 1 ? !kind.equals("video") : type != 2 || kind.equals("video")) list.add(j);
                }
                JSONArray out = new JSONArray();
                for (JSONObject j : StubData.page(StubData.sorted(list, StubData.desc(type == 4 ? "playCount" : "createTime")), page, size)) out.add(data.jiefuView(j));
                return ok(out);
            }
            case "/jiefu/user/share/save.html": {
                int type = num(p, "type", Integer.MIN_VALUE);
                if ((o = data.jiefu(p.get("articleId"))) == null || type == Integer.MIN_VALUE) return fail(200, "参数错误");
                o.put("shareNum", o.getIntValue("shareNum") + 1);
                inc(stats.getJSONObject("jiefuShares"), String.valueOf(type));
                JSONObject share = new JSONObject(true);
                share.put("articleId", o.getIntValue("id"));
                share.put("type", type);
                stats.getJSONArray("shares").add(share);
                JSONObject res = new JSONObject(true);
                res.put("code", "0");
                res.put("msg", "分享成功");
                return json(res);
            }
            case "/stats":
                return json(stats);
            case "/reset":
                if (!method.equals("POST")) return fail(405, "POST only");
                data = StubData.load();
                clearStats();
                return ok(null);
            default:
                return fail(404, "no such path");
        }
    }

    /** The ad SDK's server (norrira_base_url = BASE/norrira). */
    private static Reply norrira(String path, Map<String, String> p, String body, String ua) {
        JSONObject o;
        if (ua != null && !path.equals("stats") && !nstats.getJSONArray("userAgents").contains(ua)) nstats.getJSONArray("userAgents").add(ua);
        switch (path) {
            case "token": {
                tokenCount++;
                JSONObject t = new JSONObject(true);
                t.put("token", "tk" + tokenCount + "-" + Integer.toHexString(String.valueOf(p.get("appkey")).hashCode()));
                t.put("damid", "dm-" + Integer.toHexString((String.valueOf(ua) + p.get("device")).hashCode()));
                JSONObject rec = new JSONObject(true);
                rec.putAll(p);
                rec.put("token", t.getString("token"));
                nstats.getJSONArray("tokens").add(rec);
                return json(t);
            }
            case "ad": {
                String unit = p.get("unit");
                inc(nstats.getJSONObject("ads"), String.valueOf(unit));
                JSONObject rec = new JSONObject(true);
                rec.put("unit", unit);
                rec.put("token", p.get("token"));
                nstats.getJSONArray("adRequests").add(rec);
                if ((o = data.unit(unit)) == null) return fail(404, "no such unit");
                if (o.containsKey("status")) return status(o.getIntValue("status"), null);
                return json(data.adobj(o));
            }
            case "click":
                if ((o = data.unitByAdid(p.get("adid"))) == null) return fail(404, "no such ad");
                inc(nstats.getJSONObject("clicks"), p.get("adid"));
                return status(302, BASE + (o.getIntValue("type") == 2 ? "/files/adapp.apk" : "/files/landing.html"));
            case "imp":
                if (data.unitByAdid(p.get("adid")) == null) return fail(404, "no such ad");
                inc(nstats.getJSONObject("impressions"), p.get("adid"));
                return ok(null);
            case "download": {
                if (data.unitByAdid(p.get("adid")) == null || p.get("action") == null) return fail(404, "no such ad");
                JSONObject rec = new JSONObject(true);
                for (String k : new String[]{"adid", "action", "progress", "total", "uuid"}) rec.put(k, p.get(k));
                nstats.getJSONArray("downloads").add(rec);
                inc(nstats.getJSONObject("downloadActions"), p.get("action"));
                return ok(null);
            }
            case "install": {
                JSONObject rec = new JSONObject(true);
                rec.putAll(p);
                nstats.getJSONArray("installs").add(rec);
                return ok(null);
            }
            case "events": {
                Object ev = body.isEmpty() ? null : JSON.parse(body);
                if (ev instanceof JSONObject && ((JSONObject) ev).get("events") instanceof JSONArray) ev = ((JSONObject) ev).get("events");
                if (ev == null) return fail(400, "no events");
                if (ev instanceof JSONArray) nstats.getJSONArray("events").addAll((JSONArray) ev);
                else nstats.getJSONArray("events").add(ev);
                return ok(null);
            }
            case "stats":
                return json(nstats);
            default:
                return fail(404, "no such path");
        }
    }

    private static int zipSize(JSONObject article) throws IOException {
        return files.get("zip/" + article.getIntValue("id") + ".zip", data).length;
    }

    private static JSONArray articleViews(List<JSONObject> list) throws IOException {
        JSONArray out = new JSONArray();
        for (JSONObject a : list) out.add(data.articleView(a, zipSize(a), false));
        return out;
    }

    private static JSONArray itemViews(List<JSONObject> list) {
        JSONArray out = new JSONArray();
        for (JSONObject it : list) out.add(data.itemView(it));
        return out;
    }
}
