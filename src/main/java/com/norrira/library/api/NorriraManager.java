/*
 * Sets up the SDK in two stages. start stores the Application in AppContext, then configures
 * logging, the Session store, the shared ImageLoader, device info and an AppInfoImpl holding the
 * client id, password and app name. initialize builds a User-Agent header from that app and device
 * info and runs Initializer, which reports whether setup completed. start must run first, because
 * initialize returns early while AppContext.application is null. On a complete init, a lazily
 * created singleton holds the running EventTracker, and an install report is sent if Session has
 * no install recorded.
 */
package com.norrira.library.api;

import android.app.Application;
import android.util.Log;

import com.norrira.library.app.AppHelper;
import com.norrira.library.core.AppInfo;
import com.norrira.library.core.AppInfoImpl;
import com.norrira.library.core.AppLifeCycleObserver;
import com.norrira.library.core.DeviceInfo;
import com.norrira.library.core.DeviceMonitor;
import com.norrira.library.core.EventTracker;
import com.norrira.library.core.InstallReporter;
import com.norrira.library.core.Initializer;
import com.norrira.library.core.Session;
import com.norrira.library.core.net.HttpHeaders;
import com.norrira.library.util.AppContext;
import com.norrira.library.util.LogConfig;
import com.norrira.library.util.StringUtils;
import com.norrira.library.util.TimeUtils;
import com.norrira.library.util.Utils;
import com.norrira.library.util.image.cache.key.hash.Md5FileNameGenerator;
import com.norrira.library.util.image.cache.store.policy.LruMemoryCache;
import com.norrira.library.util.image.loader.ImageLoader;
import com.norrira.library.util.image.loader.ImageLoaderConfig;
import com.norrira.library.util.image.loader.download.NetworkImageDownloader;
import com.norrira.library.util.image.loader.option.QueueOrder;

public class NorriraManager {

  public static String getSDKVersionName() {
    return "1.3.7.1";
  }

  public static int getSDKVersionCode() {
    return 0;
  }

  /**
   * AppContext.application is set only by start, so calling this before start, or in a process
   * start refused, only logs a warning and never invokes the callback.
   */
  public static void initialize(final Callback callback) {
    if (AppContext.application == null) {
      Log.w("NorriraLib", "Ignore initialize SDK without an valid application context! This may because not running in the default process");
      return;
    }
    // Reads AppInfo and DeviceInfo, which start initializes; on a 1080x1920 display the value ends
    // in "(<os>; <model>; 1080x1920)".
    HttpHeaders.setHeader("User-Agent", AppInfo.get().getPackageName()
        + "/" + AppInfo.get().getVersionName()
        + " (" + DeviceInfo.get().getOsName() + "; " + DeviceInfo.get().getModel()
        + "; " + DeviceInfo.get().getDisplaySize().width + "x"
        + DeviceInfo.get().getDisplaySize().height + ")");
    Initializer.init(AppContext.application, false, new Initializer.Listener() {
      @Override
      public void onInitialized(boolean complete) {
        // Any earlier tracker is stopped and dropped first, so repeated initialize calls leave at
        // most one tracker in the manager.
        if (complete) {
          if (manager().mEventTracker != null) {
            manager().mEventTracker.stop();
            manager().mEventTracker = null;
          }
          // Compares exact classes, so the tracker starts only for the plain AppInfoImpl that
          // start installs, not for a subclass or another implementation.
          if (AppInfo.get().getClass().equals(AppInfoImpl.class)) {
            manager().mEventTracker = new EventTracker(AppContext.application, AppInfo.get().getAppKey());
            manager().mEventTracker.start();
          }
          // The install is reported only while Session says it has not been installed, and the
          // current time is stored as the install date right after the report call.
          if (!Session.get().hasInstalled()) {
            InstallReporter.report(AppContext.application, AppInfo.get().getAppKey());
            Session.get().setInstallDate(TimeUtils.now());
          }
        }
        // Runs whether or not setup completed and passes that flag; a null callback is skipped.
        if (callback != null) callback.initialized(complete);
      }
    });
  }

  /**
   * Start the Norrira Manager
   *
   * @param app The current application.This should be an {@link
   * android.app.Application}
   * @param clientId The client id specified on the Norrira platform
   */
  public static void start(Application app, String clientId, String password, String appName) {
    // A process name that does not contain the package name marks a secondary process; a null name
    // is let through.
    String currentProcessName = Utils.getProcessName(app, android.os.Process.myPid());
    if (currentProcessName != null && !StringUtils.contains(currentProcessName, app.getPackageName())) {
      Log.w("NorriraLib", "Running SDK on a non-default process(" + currentProcessName + ") is unsupported!");
      return;
    }
    // 使用正则表达式确保 appName 的有效性
    if (!StringUtils.isEmpty(appName) && !StringUtils.matches(appName, "^[a-z0-9A-Z_]+$")) {
      // An empty appName skips the check; otherwise only ASCII letters, digits and underscore
      // pass, so "my_app2" is accepted and "my-app" throws.
      throw new IllegalArgumentException(appName + " is invalid format, only 0-9 a-Z _ supported");
    }
    // AppContext.application doubles as the started flag, so a second start only logs an error and
    // the first call's settings stay in place.
    if (AppContext.application != null) {
      Log.e("NorriraLib", "Start Norrira manager repeated is forbidden!!!");
      return;
    }
    AppContext.application = app;
    AppHelper.setApplication(app);
    new LogConfig.Builder(app).setTag("NorriraLib").setLevel(Log.WARN).setDepth(5);
    Session.init(app);
    // image loader 设置
    ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder(app);
    // Four loader threads; LIFO order below makes the most recent image requests run first.
    builder.setThreadPoolSize(4);
    builder.setDefaults();
    builder.setMemoryCache(new LruMemoryCache());
    // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, with MD5-derived file names; the LRU
    // memory cache is 2 * 1024 * 1024 = 2,097,152 bytes.
    builder.setDiskCacheSize(50 * 1024 * 1024);
    builder.setMemoryCacheSize(2 * 1024 * 1024);
    builder.setDiskCacheFileNameGenerator(new Md5FileNameGenerator());
    builder.setTasksProcessingOrder(QueueOrder.LIFO);
    builder.setImageDownloader(new NetworkImageDownloader(app, 5000, 5000));
    builder.enableLogging();
    ImageLoader.getInstance().init(builder.build());
    // image loader 设置结束
    DeviceInfo.init(app);
    DeviceInfo.setMonitor(new DeviceMonitor(app));
    AppInfo.init(app);
    // Replaces whatever AppInfo.init installed, and this exact class is what initialize checks
    // before starting the event tracker.
    AppInfoImpl appInfo = new AppInfoImpl(app);
    appInfo.setAppSecret(password);
    appInfo.setAppKey(clientId);
    appInfo.setAppName(appName);
    AppInfo.set(appInfo);
  }

  public static interface Callback {
    void initialized(boolean succeed);
  }

  private AppLifeCycleObserver mAppLifeCycleObserver;
  private EventTracker mEventTracker;
  private static NorriraManager shareManager = null;

  /**
   * Creates the shared instance on the first call and returns that same instance afterwards.
   */
  private static NorriraManager manager() {
    if (shareManager == null) shareManager = new NorriraManager();
    return shareManager;
  }

  private NorriraManager() {
  }

}
