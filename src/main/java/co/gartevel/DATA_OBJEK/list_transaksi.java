/*
 * Immutable record of one transaction-history row: three strings and an integer total, all fixed
 * in the constructor and only read back through getters.
 */
package co.gartevel.DATA_OBJEK;

/**
 * Satu transaksi di riwayat transaksi: nomor pembayaran, tanggal dibuat, status dan total bayar.
 */
public class list_transaksi {
    private final String nomor_pembayaran, tanggal_buat, status;
    /**
     * A plain int, so a total above Integer.MAX_VALUE (about 2.1 billion) cannot be held here.
     */
    private final int total;

    public list_transaksi(String nomor_pembayaran, String tanggal_buat, String status, int total) {
        this.nomor_pembayaran = nomor_pembayaran;
        this.tanggal_buat = tanggal_buat;
        this.status = status;
        this.total = total;
    }

    public String getNomor_pembayaran() {
        return nomor_pembayaran;
    }

    public String getTanggal_buat() {
        return tanggal_buat;
    }

    public String getStatus() {
        return status;
    }

    public int getTotal() {
        return total;
    }
}
