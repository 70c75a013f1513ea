/*
 * Drives the flash-sale countdown under Robolectric. Each Flashsale gets a "yyyy-MM-dd HH:mm:ss"
 * end time computed from now. One shared listener records its ticks and finishes. The main
 * looper's clock is advanced by whole seconds to move it on.
 */
package co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FlashsaleTest {
    private final List<String> detik = new ArrayList<>();
    private int selesai = 0;
    private final onTickFlashHappend catat = new onTickFlashHappend() {
        @Override
        public void onTick(String hasil) {
            detik.add(hasil);
        }

        @Override
        public void onFinised() {
            selesai++;
        }
    };

    private static String dariSekarang(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + ms));
    }

    private static void jalan(long detik) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(detik));
    }

    @Test
    public void countsDownEachSecondUntilReleasedOrOver() {
        // The end is 26 h 2 min 5 s ahead, that is 93,725,000 ms; a second may pass before the
        // first tick, so the pattern allows 04 or 03 seconds.
        Flashsale flash = new Flashsale(dariSekarang(((26 * 60 + 2) * 60 + 5) * 1000L));
        flash.setOnTick(catat);
        jalan(0);
        // jam tidak berputar di 24
        assertTrue(detik.get(0), detik.get(0).matches("26:02:0[34]"));
        jalan(1);
        assertEquals(2, detik.size());
        assertTrue(detik.get(1).compareTo(detik.get(0)) < 0);
        // After release no further tick and no finish arrive, even over five seconds.
        flash.releaseCountDown();
        jalan(5);
        assertEquals(2, detik.size());
        assertEquals(0, selesai);

        // Two seconds ahead with three seconds of clock reaches the end, giving exactly one
        // finish.
        new Flashsale(dariSekarang(2000)).setOnTick(catat);
        jalan(3);
        assertEquals(1, selesai);
    }

    @Test
    public void pastOrUnreadableDateIsOverAtOnce() {
        // A date already past and one that cannot be parsed both finish at once inside setOnTick,
        // with no clock advance and no tick.
        new Flashsale(dariSekarang(-60000)).setOnTick(catat);
        new Flashsale("besok").setOnTick(catat);
        assertEquals(2, selesai);
        assertTrue(detik.isEmpty());
    }
}
