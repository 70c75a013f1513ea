/*
 * Holds one balance-note row parsed from the server reply. Its values are set once in the
 * constructor and only read back through getters.
 */
package co.gartevel.FRAGMENT_UTAMA.SALDO;

public class list_historysaldomember {
    String informasi_catatan, catatan_saldo, tipe_jumlah, tipe_mutasi, tanggal, tanggal_compact, url_image;
    int jumlah_dana, saldo_terakhir;

    /**
     * Argument order differs from field order: the third argument is the compact date and the
     * eighth the full date, which matches how SaldoHistorySingleActivity passes tanggal and
     * tanggal_full.
     */
    public list_historysaldomember(String informasi_catatan, int jumlah_dana, String tanggal_compact,String catatan_saldo, int saldo_terakhir, String tipe_jumlah, String tipe_mutasi,String tanggal,String url_image) {
        this.informasi_catatan = informasi_catatan;
        this.jumlah_dana = jumlah_dana;
        this.tanggal_compact = tanggal_compact;
        this.catatan_saldo = catatan_saldo;
        this.saldo_terakhir = saldo_terakhir;
        this.tipe_jumlah = tipe_jumlah;
        this.tipe_mutasi = tipe_mutasi;
        this.tanggal = tanggal;
        this.url_image = url_image;
    }

    public String getTanggal_compact() {
        return tanggal_compact;
    }

    /**
     * Returns the image URL; there is no getter named after this field.
     */
    public String loadUrl(){
        return url_image;
    }

    public String getInformasi_catatan() {
        return informasi_catatan;
    }

    public int getJumlah_dana() {
        return jumlah_dana;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getCatatan_saldo() {
        return catatan_saldo;
    }

    public int getSaldo_terakhir() {
        return saldo_terakhir;
    }

    public String getTipe_jumlah() {
        return tipe_jumlah;
    }

    public String getTipe_mutasi() {
        return tipe_mutasi;
    }
}
