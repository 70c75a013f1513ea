/*
 * Holds one receipt product line in final fields that the constructor sets once. It also holds one
 * AutoDetectPrint reference, which can be attached later through its setter. The class is
 * Serializable and that reference is not transient, so serializing an instance with a non-null
 * AutoDetectPrint also serializes that object.
 */
package co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING;

import java.io.Serializable;

/**
 * Satu baris produk di struk. note, varian dan resi "" atau "-" jika tidak ada; harga_produk
 * adalah harga baris (harga x jumlah); list_inquery teks JSON data tagihan pascabayar atau null.
 */
public class ObjectDataTransaksi implements Serializable {
    private final String nama_produk;
    private final int jumlah_produk;
    private final String note;
    private final String varian;
    private final String resi;
    private final int harga_produk;
    private final String list_inquery;
    /**
     * The only mutable field; it is null after construction until setAutoDetectPrint is called.
     */
    private AutoDetectPrint autoDetectPrint;

    /**
     * Stores every argument as given, with no null or range checks, so a zero quantity or a null
     * string is kept unchanged.
     */
    public ObjectDataTransaksi(String nama_produk, int jumlah_produk, String note, String varian, String resi, int harga_produk, String list_inquery) {
        this.nama_produk = nama_produk;
        this.jumlah_produk = jumlah_produk;
        this.note = note;
        this.varian = varian;
        this.resi = resi;
        this.harga_produk = harga_produk;
        this.list_inquery = list_inquery;
    }

    public String getNama_produk() {
        return nama_produk;
    }

    public int getJumlah_produk() {
        return jumlah_produk;
    }

    public String getNote() {
        return note;
    }

    public String getVarian() {
        return varian;
    }

    public String getResi() {
        return resi;
    }

    public int getHarga_produk() {
        return harga_produk;
    }

    public String getList_inquery() {
        return list_inquery;
    }

    public AutoDetectPrint getAutoDetectPrint() {
        return autoDetectPrint;
    }

    public void setAutoDetectPrint(AutoDetectPrint autoDetectPrint) {
        this.autoDetectPrint = autoDetectPrint;
    }
}
