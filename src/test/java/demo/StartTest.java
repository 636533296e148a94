/*
 * Starts MainActivity under Robolectric with native graphics and sets the loading screen's
 * colours, tip and percent as the scripts would. It then draws the splash dialog's decor view into
 * an ARGB_8888 bitmap and writes it to target/screen.png. The asserts only confirm that the bridge
 * holds this activity and that the splash is showing; the saved picture is for a person to look
 * at.
 */
package demo;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The start: Robolectric launches MainActivity and the run saves what the screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsTheLoadingScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The scripts' part, as the engine plays it while the game loads.
        JSBridge.bgColor("#1E3A5F");
        JSBridge.setFontColor("#FFD54F");
        JSBridge.setTips(new JSONArray().put("Loading the game..."));
        JSBridge.loading(35);
        // Idling runs the posted changes before the window is drawn, so the picture has the new
        // colours and text.
        ShadowLooper.idleMainLooper();

        assertSame(activity, JSBridge.mMainActivity);
        assertTrue(MainActivity.mSplashDialog.isShowing());

        View screen = MainActivity.mSplashDialog.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this needs the dialog's window to be
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The screen is saved as " + png.getAbsolutePath());
    }
}
