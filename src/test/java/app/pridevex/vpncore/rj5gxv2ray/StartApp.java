/*
 * Builds the launcher activity with Robolectric's native graphics, walks its window's view tree
 * into one shared StringBuilder, and then draws the window into a bitmap saved as a PNG. print
 * recurses depth-first, so parents come before their children and siblings keep their layout
 * order. The only check is that the dump is not empty. The window is measured and laid out before
 * it is drawn, because a decor view that has never been laid out has no size to draw into.
 */
package app.pridevex.vpncore.rj5gxv2ray;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.pridevex.vpncore.rj5gxv2ray.activities.OpenVPNClient;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

// The program's start: opens the launcher screen with PrideVexApplication, prints what it shows and saves a PNG of it
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void showsLauncherScreen() throws Exception {
        // setup() moves the activity through create, start and resume, so its views exist. Closing
        // the controller when the block ends tears the activity down.
        try (ActivityController<OpenVPNClient> controller = Robolectric.buildActivity(OpenVPNClient.class).setup()) {
            View root = controller.get().getWindow().getDecorView();
            StringBuilder shown = new StringBuilder();
            print(root, shown);
            System.out.print(shown);
            assertTrue(shown.length() > 0);
            // EXACTLY specs force 480 by 800 whatever the views ask for. The layout bounds must
            // match the bitmap's size, or part of the drawing falls outside it.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if the
            // target directory is missing.
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality value of 100 is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved to " + png.getAbsolutePath());
        }
    }

    private static void print(View view, StringBuilder shown) {
        // Returning here also skips the whole subtree of an invisible or gone view.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Shifting right by 24 keeps only the package byte of the id. 0x7f0a0012 gives 0x7f and is
        // printed, while the framework's 0x0102000b gives 0x01 and is skipped, so entry names are
        // only looked up for app ids.
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            shown.append(view.getResources().getResourceEntryName(view.getId())).append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
