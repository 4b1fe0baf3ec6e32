package com.norrira.library.core.ad;

/**
 * What the ad core tells the public classes, always on the main thread.
 */
public class AdCoreEvents {
    /** params: the Integer status the server answered (204, 250, 251, ...) or null. */
    public static final int ACTION_LOAD_FAILED = 1;
    /** The request was not made: the SDK is not started, has no token or there is no network. */
    public static final int ACTION_NOT_READY = 3;
    /** params: the NativeAdContent / SplashContent that is ready. */
    public static final int ACTION_READY = 4;
    public static final int ACTION_CLICKED = 5;
    public static final int ACTION_CLOSED = 8;

    public interface Listener {
        /**
         * The type of params depends on action, so check action before casting params.
         */
        void onAction(int action, Object params);
    }
}
