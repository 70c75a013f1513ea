package co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN;

import android.os.CountDownTimer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Hitung mundur sampai tgl_flash ("yyyy-MM-dd HH:mm:ss", waktu perangkat). Tiap detik onTick
 * mendapat sisa waktu "jam:menit:detik" (jam bisa lebih dari 24), lalu onFinised saat habis.
 */
public class Flashsale {
    private final String tgl_flash;
    private CountDownTimer countDownTimer;

    public Flashsale(String tgl_flash) {
        this.tgl_flash = tgl_flash;
    }

    // mulai (ulang) hitung mundur untuk pendengar ini; tanggal yang sudah lewat atau tidak terbaca langsung selesai
    public void setOnTick(final onTickFlashHappend onTick) {
        // Cancels any earlier countdown, so one Flashsale never drives two timers at once.
        releaseCountDown();
        long sisa = getWaktuAkhir() - System.currentTimeMillis();
        if (sisa <= 0) {
            onTick.onFinised();
            return;
        }
        // Ticks every 1000 ms, starting with the full remaining time.
        countDownTimer = new CountDownTimer(sisa, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long detik = millisUntilFinished / 1000;
                // Hours are not wrapped at 24. For example, 90061 s shows as "25:01:01".
                onTick.onTick(String.format(Locale.US, "%02d:%02d:%02d", detik / 3600, detik / 60 % 60, detik % 60));
            }

            @Override
            public void onFinish() {
                onTick.onFinised();
            }
        }.start();
    }

    public void releaseCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private long getWaktuAkhir() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tgl_flash).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
