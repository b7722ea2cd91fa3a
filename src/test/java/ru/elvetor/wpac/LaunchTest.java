/*
 * Starts MainActivity the way the launcher does, in a fresh Robolectric app with no sign-in saved,
 * and checks that it opens AuthActivity and finishes itself. The sign-in screen is then built from
 * that intent and drawn into a bitmap, which is saved as a PNG so the result can be looked at.
 */
package ru.elvetor.wpac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ru.elvetor.wpac.Activities.Auth.AuthActivity;
import ru.elvetor.wpac.Activities.MainActivity;

/**
 * The app's start, as the README's start command runs it: the launcher activity, and a picture
 * of the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    @Test
    public void firstStartOpensSignIn() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        View screen = Robolectric.buildActivity(AuthActivity.class, next).setup().get().getWindow().getDecorView();
        // The decor view is laid out for the configured 360x640dp xhdpi screen, two pixels per dp,
        // so about 720x1280, and the NATIVE graphics mode makes drawing give real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // A relative path, so the file goes into the target folder under the working directory.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The screen the app opened: " + png.getAbsolutePath());
    }
}
