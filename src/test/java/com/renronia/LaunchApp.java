/*
 * Runs the start screen against a fixed data file and reports what it renders, as text and as an
 * image, without asserting anything.
 */
package com.renronia;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renronia.views.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import backend.Backend;

/**
 * The app's start here: the backend stand-in on stubs/data.json, then MainActivity in Robolectric.
 * Prints what the home screen shows and saves it as target/home.png. Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The class does not extend AppTest, so it starts its own server on the same port; the
        // data path is relative to the working directory.
        HttpServer server = Backend.start(RuntimeEnvironment.getApplication().getString(R.string.matchList),
                Paths.get("stubs/data.json"));
        // The finally block stops the server even when a step throws, which keeps the port free
        // for later tests.
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppTest.settle();
            View screen = activity.getWindow().getDecorView();
            print(screen);
            // Dialogs have windows of their own, so their text is printed after the activity's.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("-- dialog:");
                    print(dialog.getWindow().getDecorView());
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target folder must already exist, because FileOutputStream does not create
            // folders.
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/home.png");
        } finally {
            server.stop(0);
        }
    }

    private static void print(View view) {
        // INVISIBLE and GONE views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
