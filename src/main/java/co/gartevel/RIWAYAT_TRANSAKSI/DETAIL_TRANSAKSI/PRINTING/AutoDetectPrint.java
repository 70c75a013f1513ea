package co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING;

/**
 * Jenis struk hasil deteksi nama produk; tiap jenis memakai template dari config
 * (other, voucher, pln, pulsa, pascabayar).
 */
public enum AutoDetectPrint {
    /**
     * These names are used as they stand.
     */
    STANDART, VOUCHER, PLN, PULSA, PASCABAYAR
}
