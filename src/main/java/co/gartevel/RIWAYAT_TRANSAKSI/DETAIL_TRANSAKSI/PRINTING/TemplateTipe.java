package co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING;

/**
 * Jenis baris template struk, sama dengan field "tipe" dari server.
 */
public enum TemplateTipe {
    /**
     * Each name must match the server's "tipe" values; renaming a constant breaks that match.
     */
    TRANSAKSI, BARIS_BARU, TEKS_BEBAS, JUDUL_DAN_TEKS, GAMBAR, GARIS_DATAR, QR_CODE
}
