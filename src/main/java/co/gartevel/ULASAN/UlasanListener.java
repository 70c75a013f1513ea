package co.gartevel.ULASAN;

/**
 * Callback setelah sebuah aksi selesai (ulasan dibuat, poin diconvert...).
 */
public interface UlasanListener {
    /**
     * Takes no arguments, so the listener must fetch any new state itself.
     */
    void onUlasanCreated();
}
