/*
 * Value holder for one saldo history row. The constructor takes date, amount, status, informasi
 * and foto in that order, and each getter returns the stored string unchanged, with no parsing or
 * defaults.
 */
package co.gartevel.FRAGMENT_UTAMA.SALDO;

/**
 * Satu riwayat topup atau penarikan saldo. informasi boleh null, foto "null"/"" jika belum ada.
 */
public class list_riwayat_saldo {
    String tanggal_topup, jumlah_topup, status, informasi, foto;

    public list_riwayat_saldo(String tanggal_topup, String jumlah_topup, String status, String informasi, String foto) {
        this.tanggal_topup = tanggal_topup;
        this.jumlah_topup = jumlah_topup;
        this.status = status;
        this.informasi = informasi;
        this.foto = foto;
    }

    public String getTanggal_topup() {
        return tanggal_topup;
    }

    public String getJumlah_topup() {
        return jumlah_topup;
    }

    public String getStatus() {
        return status;
    }

    public String getInformasi() {
        return informasi;
    }

    public String getFoto() {
        return foto;
    }
}
