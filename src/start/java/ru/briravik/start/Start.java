/*
 * Boots the app once under Robolectric against a local ApiServer and reports what a user would
 * first see. The server's address goes into a system property before the Host exists, so the app
 * launched through the Host sends its requests there. The Host is given a fix, launches, and is
 * given the fix again to get the activity in front. That activity's view tree is walked by
 * printTexts and drawn into a bitmap saved as a PNG, and the server is stopped in finally even
 * when a step throws.
 */
package ru.briravik.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stub.api.ApiServer;

/**
 * The start: runs the API stand-in on 127.0.0.1, points the app at it, puts the device in Moscow
 * and opens the app from its launcher activity as Android would. Prints the activity in front and
 * the texts on its screen, and writes a PNG of that screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The port is passed as 0, and the address actually in use is read back through
        // endpoint().
        ApiServer server = ApiServer.start(0);
        System.setProperty("ru.briravik.api.endpoint", server.endpoint());
        try {
            Host host = new Host();
            // The first fix is given before launch, so a location exists when the launcher
            // activity starts; the same call after launch returns the activity then in front.
            host.locate(55.7558, 37.6173);
            host.launch();
            Activity front = host.locate(55.7558, 37.6173);

            System.out.println("In front: " + front.getClass().getName());
            View root = front.getWindow().getDecorView();
            printTexts(root);
            // The decor view is measured and laid out with EXACTLY specs at its current size, so
            // the draw below works on settled bounds.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            // ARGB_8888 keeps alpha at four bytes per pixel; the class's NATIVE graphics mode
            // makes draw put real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            // The target directory must already exist, or FileOutputStream throws;
            // try-with-resources closes the stream even if compress fails, and PNG ignores the
            // quality value because it is lossless.
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first and prints one line for each visible TextView with non-blank
     * text, prefixed by its class's simple name.
     */
    static void printTexts(View view) {
        // A hidden or gone view returns before its children are visited, so nothing inside an
        // invisible group is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString().trim();
            // Only an empty EditText falls back to its hint, in brackets: a hint Name prints as
            // [Name]; an empty plain TextView prints nothing.
            if (text.isEmpty() && view instanceof EditText && textView.getHint() != null) {
                text = "[" + textView.getHint() + "]";
            }
            if (!text.isEmpty()) {
                // Newlines become spaces so each view keeps to one output line.
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text.replace('\n', ' '));
            }
        }
        // Checked apart from the TextView case, so any ViewGroup recurses into each child in index
        // order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
