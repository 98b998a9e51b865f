/*
 * Renders the home screen on a fixed 360 by 640 dp xhdpi display, saves it as a PNG under
 * target/screens, and prints its content text.
 */
package com.belnotec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belnotec.activity.HomepageActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (README: mvn -q test -Dtest=Start): the host's part only. It starts the server
 * stand-in, launches the app's first screen, saves a screenshot of it and prints its texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        HomepageActivity home = open(HomepageActivity.class, null, null);
        idle(1000);
        View screen = home.getWindow().getDecorView();
        // Sized to the laid-out decor view, so about 720 by 1280 pixels at xhdpi's scale of 2.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/screens/home.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        // Reads from android.R.id.content, the app's own layout, which leaves the window decor
        // out.
        System.out.println(screenText(home.findViewById(android.R.id.content), true));
    }
}
