package com.prinetix.www;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.prinetix.www.activity.MainActivity;
import static org.robolectric.Shadows.shadowOf;
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecommendScrollScratchTest {
  void drag(View v, float from, float to) {
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, from, 0));
    for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300, from + (to - from) * i / 10, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 300, to, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }
  @Test public void scroll() throws Exception {
    com.prinetix.stub.StubServer.ensureStarted();
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    for (int i = 0; i < 150; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
    View sl = a.findViewById(R.id.scrollableLayout);
    android.support.v4.app.Fragment rec = a.getSupportFragmentManager().findFragmentByTag("RECOMMEND");
    View grid = rec.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
    System.out.println("## head=" + a.findViewById(R.id.rl_head).getHeight() + " sl=" + sl.getScrollY() + " grid=" + grid.getScrollY() + " slH=" + sl.getHeight() + " gridH=" + grid.getHeight());
    drag(sl, 1000, 400);
    System.out.println("## after up1 sl=" + sl.getScrollY() + " grid=" + grid.getScrollY());
    drag(sl, 1000, 400);
    System.out.println("## after up2 sl=" + sl.getScrollY() + " grid=" + grid.getScrollY());
    drag(sl, 400, 1000);
    System.out.println("## after down1 sl=" + sl.getScrollY() + " grid=" + grid.getScrollY());
    drag(sl, 400, 1000);
    System.out.println("## after down2 sl=" + sl.getScrollY() + " grid=" + grid.getScrollY());
  }
}
