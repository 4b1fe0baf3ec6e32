/*
 * Declares the mutable message beans read from the network and one helper that decodes them. Each
 * parseFrom hands its bytes and class to parse, which decodes them as UTF-8 JSON. Empty input,
 * parser exceptions and a null result are all reported as InvalidMessageException, so callers
 * catch one checked type. Impression urls can also be built in code through AdImpurl.Builder. No
 * field value is validated after decoding.
 */
package com.norrira.library.models.rest;

import com.alibaba.fastjson.JSON;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages exchanged with the ad server. On the wire each one is a UTF-8 JSON object whose keys
 * are the field names.
 */
public final class NorriraModels {

    private NorriraModels() {
    }

    /**
     * The error text is a prefix plus the class's simple name, e.g. "empty Adobj", "bad Adobj" or
     * "no Adobj" for the nested Adobj class.
     */
    private static <T> T parse(byte[] data, Class<T> type) throws InvalidMessageException {
        if (data == null || data.length == 0) {
            throw new InvalidMessageException("empty " + type.getSimpleName());
        }
        T result;
        try {
            // The charset is named explicitly so decoding does not depend on the device default.
            result = JSON.parseObject(new String(data, Charset.forName("UTF-8")), type);
        } catch (RuntimeException e) {
            throw new InvalidMessageException("bad " + type.getSimpleName(), e);
        }
        // Text that parses to no object, such as the JSON literal null, ends here instead of being
        // returned as null.
        if (result == null) {
            throw new InvalidMessageException("no " + type.getSimpleName());
        }
        return result;
    }

    public enum DownloadActionType {
        DN_START, DN_PAUSE, DN_RESUME, DN_SUCCESS, DN_FAILED
    }

    /**
     * Token message; both fields stay null when their keys are absent from the JSON.
     */
    public static class TokenResp {
        private String token;
        private String damid;

        public static TokenResp parseFrom(byte[] data) throws InvalidMessageException {
            return parse(data, TokenResp.class);
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getDamid() {
            return damid;
        }

        public void setDamid(String damid) {
            this.damid = damid;
        }
    }

    public static class AdImpurl {
        private String url;
        /**
         * Stored as a float, so fractional offsets such as 2.5 seconds survive decoding.
         */
        private float timeoffset;

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /** Seconds after the ad is shown. */
        public float getTimeoffset() {
            return timeoffset;
        }

        public void setTimeoffset(float timeoffset) {
            this.timeoffset = timeoffset;
        }

        /**
         * Writes straight into a single AdImpurl instance and bypasses its setters.
         */
        public static class Builder {
            private final AdImpurl impurl = new AdImpurl();

            public Builder setTimeoffset(float timeoffset) {
                impurl.timeoffset = timeoffset;
                return this;
            }

            public Builder setUrl(String url) {
                impurl.url = url;
                return this;
            }

            public AdImpurl build() {
                // Returns that same instance, so setter calls on the builder after build still
                // change the built object, and a second build returns the same object.
                return impurl;
            }
        }
    }

    /**
     * One ad. adtype: 1 full screen, 2 banner/native. type: 1 image ad, 2 app ad.
     */
    public static class Adobj {
        private String adid;
        /**
         * When the keys are missing, adtype and type stay at 0, which matches none of the values
         * listed above.
         */
        private int adtype;
        private int type;
        private String adtitle;
        private String subtitle;
        private String adcontent;
        private String iconurl;
        private String imgpath;
        private String crtimgurl;
        private String clkurl;
        private String impurl;
        /**
         * Starts as an empty list, so an Adobj decoded without this key still has a non-null
         * impurlset.
         */
        private List<AdImpurl> impurlset = new ArrayList<>();
        private float stayoffset;
        private String adbannerlayouturl;
        private String adimaxlayouturl;

        public static Adobj parseFrom(byte[] data) throws InvalidMessageException {
            return parse(data, Adobj.class);
        }

        public String getAdid() { return adid; }
        public void setAdid(String adid) { this.adid = adid; }
        public int getAdtype() { return adtype; }
        public void setAdtype(int adtype) { this.adtype = adtype; }
        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public String getAdtitle() { return adtitle; }
        public void setAdtitle(String adtitle) { this.adtitle = adtitle; }
        public String getSubtitle() { return subtitle; }
        public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
        public String getAdcontent() { return adcontent; }
        public void setAdcontent(String adcontent) { this.adcontent = adcontent; }
        public String getIconurl() { return iconurl; }
        public void setIconurl(String iconurl) { this.iconurl = iconurl; }
        public String getImgpath() { return imgpath; }
        public void setImgpath(String imgpath) { this.imgpath = imgpath; }
        public String getCrtimgurl() { return crtimgurl; }
        public void setCrtimgurl(String crtimgurl) { this.crtimgurl = crtimgurl; }
        public String getClkurl() { return clkurl; }
        public void setClkurl(String clkurl) { this.clkurl = clkurl; }
        public String getImpurl() { return impurl; }
        public void setImpurl(String impurl) { this.impurl = impurl; }
        /**
         * Returns the live list rather than a copy, so changes made by callers show up in this
         * Adobj.
         */
        public List<AdImpurl> getImpurlsetList() { return impurlset; }
        /**
         * A null argument is swapped for a new empty list, so getImpurlsetList does not return
         * null after this setter runs.
         */
        public void setImpurlset(List<AdImpurl> impurlset) { this.impurlset = impurlset != null ? impurlset : new ArrayList<AdImpurl>(); }
        public float getStayoffset() { return stayoffset; }
        public void setStayoffset(float stayoffset) { this.stayoffset = stayoffset; }
        public String getAdbannerlayouturl() { return adbannerlayouturl; }
        public void setAdbannerlayouturl(String url) { this.adbannerlayouturl = url; }
        public String getAdimaxlayouturl() { return adimaxlayouturl; }
        public void setAdimaxlayouturl(String url) { this.adimaxlayouturl = url; }
    }
}
