/*
 * Immutable value for one saved address, set once through the constructor and read through
 * getters; a short and a full form of the address are kept alongside the recipient.
 */
package co.gartevel.DATA_OBJEK;

/**
 * Satu alamat user. default_ekspedisi 1 = alamat utama.
 */
public class list_alamat {
    /**
     * The id and the default flag are ints, so they need no null check.
     */
    private final int id_alamat, default_ekspedisi;
    private final String alamat_simpel, alamat_lengkap, penerima;

    public list_alamat(int id_alamat, String alamat_simpel, String alamat_lengkap, String penerima, int default_ekspedisi) {
        this.id_alamat = id_alamat;
        this.alamat_simpel = alamat_simpel;
        this.alamat_lengkap = alamat_lengkap;
        this.penerima = penerima;
        this.default_ekspedisi = default_ekspedisi;
    }

    public int getId_alamat() {
        return id_alamat;
    }

    public String getAlamat_simpel() {
        return alamat_simpel;
    }

    public String getAlamat_lengkap() {
        return alamat_lengkap;
    }

    public String getPenerima() {
        return penerima;
    }

    public int getDefault_ekspedisi() {
        return default_ekspedisi;
    }
}
