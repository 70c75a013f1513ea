package id.CircleIndicator;

/**
 * Mode papan PIN (DialogPIN): buka aplikasi, konfirmasi pembayaran, buat PIN baru, ubah PIN.
 */
public enum PinType {
    /**
     * Code should rely on the names; reordering the constants changes their ordinal().
     */
    UNLOCK,
    CONFIRM_PAYMENT,
    SET_NEW,
    RESET_PIN
}
