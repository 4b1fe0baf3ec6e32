/*
 * Part of the stub server (stand-in for the app's file hosting, see StubServer): makes every served file from
 * the data: GIFs and PNGs with javax.imageio (the item's colour, its id drawn as digits, a few frames), zip packs
 * with java.util.zip (entries = the items' fileNameWithSuffix), small APK zips, small MP4-named bytes, HTML pages.
 */
package com.prinetix.stub;

import com.alibaba.fastjson.JSONObject;

import org.w3c.dom.Node;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * get caches the bytes that make builds for each path; a null result, for an unknown path or a
 * missing record, is not cached. make splits the path into folder, base name and extension, then
 * picks a maker by "folder|extension" and looks the base name up in StubData. Zip packs fetch
 * their GIF entries through get, so they reuse cached images. frame fills the record's colour,
 * picks black or white for the foreground from the background's brightness, draws the number from
 * segment strings and draws a bar whose position changes per frame. png writes the first of three
 * frames, gif writes all three, and every zip entry gets the same fixed time.
 */
final class StubFiles {
    private static final String[] DIGITS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};
    private final Map<String, byte[]> cache = new HashMap<>(); // files depend only on the data's fixed parts

    /** The file at /files/{path}, or null when the data has none there. */
    byte[] get(String path, StubData d) throws IOException {
        byte[] b = cache.get(path);
        if (b == null && (b = make(path, d)) != null) cache.put(path, b);
        return b;
    }

    private byte[] make(String path, StubData d) throws IOException {
        String dir = path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "";
        String name = path.substring(path.lastIndexOf('/') + 1);
        String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        String ext = name.substring(base.length());
        JSONObject o;
        switch (dir + "|" + ext) {
            case "gif|.gif":
                return (o = d.itemByFile(name)) == null ? null : gif(itemColor(d, o), o.getIntValue("id"), 96, 96);
            case "pic|.png":
                return (o = d.item(base)) == null ? null : png(itemColor(d, o), o.getIntValue("id"), 96, 96);
            case "cover|.png":
                return (o = d.article(base)) == null ? null : png(color(o), o.getIntValue("id"), 120, 120);
            case "banner|.png":
                return (o = d.article(base)) == null ? null : png(color(o), o.getIntValue("id"), 360, 150);
            case "zip|.zip":
                if ((o = d.article(base)) == null) return null;
                Map<String, byte[]> entries = new java.util.LinkedHashMap<>();
                for (Object it : o.getJSONArray("items")) entries.put(StubData.fileName((JSONObject) it), get("gif/" + StubData.fileName((JSONObject) it), d));
                return zip(entries);
            case "ad|.png":
                return (o = d.advert(base)) == null ? null : png(color(o), o.getIntValue("id"), 360, 100);
            case "|.apk":
                if (base.equals("app")) return apk("com.prinetix.www", d.root.getJSONObject("version").getString("versionName"));
                if (base.equals("fullapp")) return apk(d.root.getJSONObject("fullApp").getString("packageName"), d.root.getJSONObject("fullApp").getString("versionName"));
                if (base.equals("adapp")) for (JSONObject ad : d.adverts()) if (ad.getIntValue("linkType") == 2) return apk(ad.getString("packageName"), "1.0");
                return null;
            case "|.html":
                return base.equals("landing") ? html(d.root.getJSONObject("landing").getString("title"), d.root.getJSONObject("landing").getString("text"), null) : null;
            case "article|.html":
                return (o = d.article(base)) == null ? null : html(o.getString("title"), o.getString("intro"), "../cover/" + base + ".png");
            case "jiefu|.html":
                return (o = d.jiefu(base)) == null ? null : html(o.getString("title"), o.getString("title"), base + ".png");
            case "jiefu|.png":
                return (o = d.jiefu(base)) == null ? null : png(color(o), o.getIntValue("id"), 160, 120);
            case "jiefu|.gif":
                return (o = d.jiefu(base)) == null || !"gif".equals(o.getString("kind")) ? null : gif(color(o), o.getIntValue("id"), 160, 120);
            case "jiefu|.mp4":
                return (o = d.jiefu(base)) == null || !"video".equals(o.getString("kind")) ? null : mp4(o.getString("title"), o.getIntValue("duration"));
            case "norrira|.png": {
                String adid = base.contains("_") ? base.substring(0, base.lastIndexOf('_')) : base, part = base.substring(adid.length());
                int[] size = "_icon".equals(part) ? new int[]{64, 64, 1} : "_img".equals(part) ? new int[]{320, 180, 2} : "_crt".equals(part) ? new int[]{320, 480, 3} : null;
                return (o = d.unitByAdid(adid)) == null || size == null ? null : png(color(o), size[2], size[0], size[1]);
            }
            default:
                return null;
        }
    }

    private static Color color(JSONObject o) {
        return new Color(Integer.parseInt(o.getString("color"), 16));
    }

    /** The pack's colour, its hue turned a little for each item. */
    private static Color itemColor(StubData d, JSONObject item) {
        Color c = color(d.article(item.get("articleId")));
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        return Color.getHSBColor(hsb[0] + item.getIntValue("index") * 0.04f, hsb[1], hsb[2]);
    }

    /** One frame: the colour, the number in seven-segment digits (no fonts needed), a bar that moves per frame. */
    private static BufferedImage frame(Color bg, long number, int w, int h, int f, int frames) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        Color fg = (bg.getRed() * 299 + bg.getGreen() * 587 + bg.getBlue() * 114) / 1000 > 140 ? Color.BLACK : Color.WHITE;
        g.setColor(fg);
        g.fillRect(f * w / frames, h - h / 10, w / frames, h / 10);
        String s = Long.toString(number);
        int dh = h / 3, dw = dh / 2, t = Math.max(2, dh / 8), gap = dw / 3;
        int x = (w - s.length() * (dw + gap) + gap) / 2, y = (h - dh) / 2;
        for (char ch : s.toCharArray()) {
            for (char seg : DIGITS[ch - '0'].toCharArray()) {
                switch (seg) {
                    case 'a': g.fillRect(x, y, dw, t); break;
                    case 'b': g.fillRect(x + dw - t, y, t, dh / 2); break;
                    case 'c': g.fillRect(x + dw - t, y + dh / 2, t, dh - dh / 2); break;
                    case 'd': g.fillRect(x, y + dh - t, dw, t); break;
                    case 'e': g.fillRect(x, y + dh / 2, t, dh - dh / 2); break;
                    case 'f': g.fillRect(x, y, t, dh / 2); break;
                    default: g.fillRect(x, y + dh / 2 - t / 2, dw, t);
                }
            }
            x += dw + gap;
        }
        g.dispose();
        return img;
    }

    static byte[] png(Color bg, long number, int w, int h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(frame(bg, number, w, h, 0, 3), "png", out);
        return out.toByteArray();
    }

    /** An animated GIF of three frames, looping, 0.3 s each. */
    static byte[] gif(Color bg, long number, int w, int h) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersBySuffix("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            for (int f = 0; f < 3; f++) {
                BufferedImage img = frame(bg, number, w, h, f, 3);
                IIOMetadata md = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
                String fmt = md.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) md.getAsTree(fmt);
                IIOMetadataNode gce = child(root, "GraphicControlExtension");
                gce.setAttribute("disposalMethod", "none");
                gce.setAttribute("userInputFlag", "FALSE");
                gce.setAttribute("transparentColorFlag", "FALSE");
                gce.setAttribute("delayTime", "30");
                gce.setAttribute("transparentColorIndex", "0");
                if (f == 0) {
                    IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
                    app.setAttribute("applicationID", "NETSCAPE");
                    app.setAttribute("authenticationCode", "2.0");
                    app.setUserObject(new byte[]{1, 0, 0});
                    child(root, "ApplicationExtensions").appendChild(app);
                }
                md.setFromTree(fmt, root);
                writer.writeToSequence(new IIOImage(img, null, md), null);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    private static IIOMetadataNode child(IIOMetadataNode root, String name) {
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) if (n.getNodeName().equals(name)) return (IIOMetadataNode) n;
        IIOMetadataNode n = new IIOMetadataNode(name);
        root.appendChild(n);
        return n;
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(1760000000000L); // fixed, so a pack's bytes and zipSize depend on the data alone
                z.putNextEntry(entry);
                z.write(e.getValue());
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** A small zip named .apk: a text manifest naming the package and version, and a dex header. */
    static byte[] apk(String pkg, String versionName) throws IOException {
        Map<String, byte[]> e = new java.util.LinkedHashMap<>();
        e.put("AndroidManifest.xml", ("<manifest package=\"" + pkg + "\" android:versionName=\"" + versionName + "\"/>\n").getBytes(StandardCharsets.UTF_8));
        e.put("classes.dex", "dex\n035\0".getBytes(StandardCharsets.ISO_8859_1));
        return zip(e);
    }

    /** Bytes named .mp4: an ftyp box, then a free box holding the title and duration. */
    static byte[] mp4(String title, int seconds) {
        byte[] text = (title + " " + seconds + "s").getBytes(StandardCharsets.UTF_8);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(24 + 8 + text.length);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.ISO_8859_1)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.ISO_8859_1));
        b.putInt(8 + text.length).put("free".getBytes(StandardCharsets.ISO_8859_1)).put(text);
        return b.array();
    }

    static byte[] html(String title, String text, String img) {
        String t = esc(title);
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t + "</h1><p>"
                + esc(text) + "</p>" + (img == null ? "" : "<img src=\"" + img + "\">") + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
