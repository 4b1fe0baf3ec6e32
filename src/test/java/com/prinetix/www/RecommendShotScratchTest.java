package com.prinetix.www;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import com.prinetix.www.activity.MainActivity;
import static org.robolectric.Shadows.shadowOf;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecommendShotScratchTest {
  @Test public void shot() throws Exception {
    com.prinetix.stub.StubServer.ensureStarted();
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    for (int i = 0; i < 150; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
    for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) d.dismiss();
    shadowOf(Looper.getMainLooper()).idle();
    View v = a.getWindow().getDecorView();
    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    try (FileOutputStream o = new FileOutputStream("/work/build/recommend/shot/shot.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
  }
}
