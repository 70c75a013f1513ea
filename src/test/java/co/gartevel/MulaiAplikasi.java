/*
 * Drives one run of the app on the Robolectric host. It starts the shop server and builds an
 * intent: a VIEW intent for the link in the mulai.tautan property, or else the launcher intent. It
 * then opens the resolved activity, waits, and follows any activity that one started, for up to
 * three hops. The last screen opened is printed as an indented view tree by cetak and drawn to a
 * PNG by gambar, and then the server is stopped.
 */
package co.gartevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import shopserver.ShopServer;

/** The host's part of the start (run by {@link Mulai}, not by surefire). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MulaiAplikasi {
    @Test
    public void jalankan() throws Exception {
        ShopServer server = Server.mulai();
        String paket = RuntimeEnvironment.getApplication().getPackageName();
        String tautan = System.getProperty("mulai.tautan");
        // setPackage keeps the link inside this app. Without a link, getLaunchIntentForPackage can
        // return null; then the loop never runs and no screen is printed.
        Intent intent = tautan != null
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(tautan)).setPackage(paket)
                : RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(paket);
        Activity activity = null;
        // an activity that only routes (DeepActivity) hands on to the next screen
        for (int i = 0; i < 3 && intent != null; i++) {
            // Three hops let a link pass through a routing activity and still end on the screen it
            // leads to. The loop stops early when the opened activity started nothing else.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("No activity for " + intent);
                break;
            }
            activity = Server.buka(server, Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent);
            // The condition is never true, so it never cuts the wait short; server replies get
            // time to arrive before the next started activity is read.
            Tunggu.selama(5000, () -> false);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        if (activity != null) {
            View layar = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
            cetak(layar, "");
            gambar(layar);
        }
        server.berhenti();
    }

    /**
     * Prints one line per shown view that has an id or text, indenting two spaces per level of
     * depth. A hidden or off-screen view returns before its children are visited, so its whole
     * subtree is left out.
     */
    private static void cetak(View view, String indent) {
        // only what is on the screen (a pager lays out its pages beside it)
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                // An id with no resource entry name, such as one set from code, is printed as its
                // number.
                id = String.valueOf(view.getId());
            }
        }
        String teks = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!id.isEmpty() || !teks.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
                    + (teks.isEmpty() ? "" : " \"" + teks.replace("\n", "\\n") + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cetak(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void gambar(View layar) {
        try {
            // createBitmap rejects a zero width or height, so a view that was never laid out still
            // gets a 1x1 bitmap. A failure here or while writing only prints a message and does
            // not fail the run.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, layar.getWidth()), Math.max(1, layar.getHeight()), Bitmap.Config.ARGB_8888);
            layar.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/layar.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/layar.png");
        } catch (Exception e) {
            System.out.println("No picture: " + e);
        }
    }
}
