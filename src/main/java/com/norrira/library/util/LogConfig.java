package com.norrira.library.util;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log settings; each Builder setter applies at once.
 */
public class LogConfig {
    /**
     * Static: every Builder shares these, and the last setter called wins.
     */
    static String tag = "NorriraLib";
    /**
     * By default only Log.WARN and above are written.
     */
    static int level = Log.WARN;
    static int depth = 0;

    public static class Builder {
        /**
         * The context is not kept.
         */
        public Builder(Context context) {
        }

        public Builder setTag(String t) {
            tag = t;
            return this;
        }

        /** Lowest android.util.Log priority that is written. */
        public Builder setLevel(int l) {
            level = l;
            return this;
        }

        /** Stack depth named in each message (0 = none). */
        public Builder setDepth(int d) {
            depth = d;
            return this;
        }
    }
}
