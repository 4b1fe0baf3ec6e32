/*
 * Sends one GET request to the ad server's download url describing a step in the download of an
 * ad's app (action, progress, total bytes, uuid), passing no callback.
 */
package com.norrira.library.ad;

import com.norrira.library.config.AdConfig;
import com.norrira.library.core.http.HttpLoader;
import com.norrira.library.models.rest.NorriraModels;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells the ad server how the download of an ad's app goes.
 */
class DownloadReporter {
    static void report(String adid, NorriraModels.DownloadActionType type, float progress, int totalBytes, String uuid) {
        String base = AdConfig.getBaseUrl();
        // With no base url (no app context yet, or no norrira_base_url string) the report is
        // dropped.
        if (base == null) return;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("adid", adid);
        params.put("action", type.name());
        params.put("progress", String.valueOf(progress));
        params.put("total", String.valueOf(totalBytes));
        params.put("uuid", uuid);
        // The LinkedHashMap hands encode the parameters in the order they were put.
        HttpLoader.get(base + "/download?" + HttpLoader.encode(params), null);
    }
}
