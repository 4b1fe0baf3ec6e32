package com.norrira.library.core;

/**
 * Watches the app's activities coming and going (the SDK's event tracking does this itself, see
 * EventTracker).
 */
public interface AppLifeCycleObserver {
    /**
     * EventTracker calls this on every resume. A repeat while the app is already in the foreground
     * changes nothing.
     */
    void onForeground();

    void onBackground();
}
