package com.ralviria.econocheck;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralviria.econocheck.view.ECCLaunchActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInTest;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would, against the stand-in server: the manifest's application, then
 * the launcher, then each screen that the one before starts. Prints the texts of the screen it
 * lands on and saves its picture as target/screen.png. Run with `mvn -q test -Dtest=StartApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StandInTest {

    @Test
    public void start() throws Exception {
        Activity screen = open(ECCLaunchActivity.class);
        while (shadowOf(screen).peekNextStartedActivity() != null) {
            screen = follow(screen);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.print(texts(screen));

        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
