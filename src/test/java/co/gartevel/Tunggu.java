package co.gartevel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper until a condition holds (replies arrive on OkHttp threads). */
public class Tunggu {
    public static boolean sampai(BooleanSupplier kondisi) {
        // Ten seconds of wall-clock time; a timeout returns false instead of throwing, so callers
        // assert on the result.
        return selama(10000, kondisi);
    }

    /** Runs the looper for ms milliseconds, or less when the condition holds first. */
    public static boolean selama(long ms, BooleanSupplier kondisi) {
        long batas = System.currentTimeMillis() + ms;
        while (true) {
            // Idles before the first check, so work already queued can satisfy the condition at
            // once, even with ms of 0.
            shadowOf(Looper.getMainLooper()).idle();
            if (kondisi.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > batas) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if time had run out.
                return false;
            }
        }
    }
}
