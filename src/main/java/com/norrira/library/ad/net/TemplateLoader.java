package com.norrira.library.ad.net;

import com.norrira.library.core.http.HttpLoader;
import com.norrira.library.util.TextUtil;

/**
 * Fetches an ad template by its url; answers once, with null when there is no url or no template.
 */
public class TemplateLoader {
    public interface Callback {
        void onResult(byte[] data);
    }

    public TemplateLoader() {
    }

    public void load(String url, final Callback callback) {
        if (TextUtil.isEmpty(url)) {
            // With no url, the callback is answered at once on the caller's thread.
            callback.onResult(null);
            return;
        }
        HttpLoader.get(url, new HttpLoader.Callback() {
            @Override
            public void onResponse(int code, byte[] body) {
                // Any status other than 200, including other 2xx codes, counts as no template.
                callback.onResult(code == 200 ? body : null);
            }
        });
    }
}
