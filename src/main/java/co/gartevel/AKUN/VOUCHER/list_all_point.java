/*
 * Immutable holder for one point-history row, built from text fields and read back through
 * getters; every value is kept as a String, so callers parse amounts and dates themselves.
 */
package co.gartevel.AKUN.VOUCHER;

/**
 * Satu baris riwayat poin dari get_history_poin.php; total_poin_terakhir null untuk baris halaman
 * berikutnya.
 */
public class list_all_point {
    /**
     * All seven values are final and set once by the constructor; total_poin_terakhir may be null,
     * so readers must check it before use.
     */
    private final String id_user, tipe_jumlah, tipe_aksi, jumlah_poin, tanggal_poin, informasi_tambahan, total_poin_terakhir;

    public list_all_point(String id_user, String tipe_jumlah, String tipe_aksi, String jumlah_poin, String tanggal_poin,
                          String informasi_tambahan, String total_poin_terakhir) {
        this.id_user = id_user;
        this.tipe_jumlah = tipe_jumlah;
        this.tipe_aksi = tipe_aksi;
        this.jumlah_poin = jumlah_poin;
        this.tanggal_poin = tanggal_poin;
        this.informasi_tambahan = informasi_tambahan;
        this.total_poin_terakhir = total_poin_terakhir;
    }

    public String getTipe_jumlah() {
        return tipe_jumlah;
    }

    public String getTipe_aksi() {
        return tipe_aksi;
    }

    public String getJumlah_poin() {
        return jumlah_poin;
    }

    public String getTanggal_poin() {
        return tanggal_poin;
    }

    public String getInformasi_tambahan() {
        return informasi_tambahan;
    }

    public String getTotal_poin_terakhir() {
        return total_poin_terakhir;
    }
}
