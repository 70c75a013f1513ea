package co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN;

/**
 * Hitung mundur flash sale: sisa waktu tiap detik, lalu selesai.
 */
public interface onTickFlashHappend {
    /**
     * hasil has the form "HH:mm:ss", and hours may exceed 24.
     */
    void onTick(String hasil);

    /**
     * Not called if the countdown is released first.
     */
    void onFinised();
}
