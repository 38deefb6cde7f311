package com.galvitor.graph.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.galvitor.graph.calcactivity.CalcActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android's launcher: starts the app in Robolectric and presses the views named in
 * the system property "keys" (space-separated id names, "long:" for a long press), bringing up
 * each activity the app starts. At the end it prints the top activity and the calculator's
 * result, draws the top window (or the dialog over it) into the PNG named by "picture", and stops
 * every activity so its state is saved. Run through Maven; see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws IOException, ClassNotFoundException {
        final List<Screens<? extends Activity>> open = new ArrayList<>();
        Screens<? extends Activity> top = Screens.start(CalcActivity.class);
        open.add(top);
        final String keys = System.getProperty("keys", "").trim();
        for (final String key : keys.isEmpty() ? new String[0] : keys.split("\\s+")) {
            top.press(key);
            final Intent intent = shadowOf(top.activity()).getNextStartedActivity();
            if (intent == null) {
                continue;
            }
            if (intent.getComponent() == null || top.activity().getPackageManager().resolveActivity(intent, 0) == null) {
                System.out.println("Nothing in the app handles " + intent);
                continue;
            }
            // As Android does: the starting activity goes when it finishes, the new one comes up.
            if (top.activity().isFinishing()) {
                top.stop();
                open.remove(top);
            }
            top = new Screens<>(Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
            open.add(top);
        }

        System.out.println("Activity: " + top.activity().getClass().getSimpleName());
        final TextView result = top.view("resultTextView");
        if (result != null) {
            System.out.println("Result: " + result.getText());
        }
        final Dialog dialog = ShadowDialog.getLatestDialog();
        picture(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.activity().getWindow().getDecorView());

        for (int i = open.size() - 1; i >= 0; i--) {
            open.get(i).stop();
        }
    }

    private static void picture(final View window) throws IOException {
        final File file = new File(System.getProperty("picture", "target/screen.png")).getAbsoluteFile();
        final Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
    }
}
