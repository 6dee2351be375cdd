package com.dalvavo.gofit2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalvavo.gofit2.LOGIN.LaunchScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README: mvn test -Dtest=AppStart): the stand-in account server and band come up,
 * the launcher activity starts as Android starts it, each screen it opens is started in turn, and
 * the screen that stays is saved as target/screen.png. Not a test: surefire's test names leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestApp.server();
        TestApp.band("3.17");
        Activity shown = Robolectric.buildActivity(LaunchScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        TestApp.idle(1500);
        for (Intent next; (next = shadowOf(shown).getNextStartedActivity()) != null; TestApp.idle(1500)) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, next).setup().get();
        }
        View root = shown.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Shown: " + shown.getClass().getName() + " (" + png.getAbsolutePath() + ")");
    }
}
