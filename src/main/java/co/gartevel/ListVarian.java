/*
 * Holds one product variant. The id, title, price, stock, option list and the two flags are fixed
 * at construction, while the original price starts at 0 and changes only through
 * setHarga_asli_varian. The getters expose the id, title, price and stock.
 */
package co.gartevel;

import java.util.ArrayList;

/**
 * Satu varian produk: judul, harga, stok dan opsi pilihannya.
 */
public class ListVarian {
    private final String id_varian, judul_varian;
    private final int harga_varian, stok_varian;
    /**
     * This stays 0 until setHarga_asli_varian is called.
     */
    private int harga_asli_varian = 0;
    private final ArrayList<String> opsi_varian;
    private final boolean multi_varian, varian_utama;

    public ListVarian(String id_varian, String judul_varian, int harga_varian, int stok_varian, ArrayList<String> opsi_varian, boolean multi_varian, boolean varian_utama) {
        this.id_varian = id_varian;
        this.judul_varian = judul_varian;
        this.harga_varian = harga_varian;
        this.stok_varian = stok_varian;
        // The list reference is stored as given, so later changes to that list by its owner show
        // up here.
        this.opsi_varian = opsi_varian;
        this.multi_varian = multi_varian;
        this.varian_utama = varian_utama;
    }

    public void setHarga_asli_varian(int harga_asli_varian) {
        this.harga_asli_varian = harga_asli_varian;
    }

    public String getId_varian() {
        return id_varian;
    }

    public String getJudul() {
        return judul_varian;
    }

    /**
     * This returns harga_varian, the variant's own price, not harga_asli_varian.
     */
    public int getHarga_produk() {
        return harga_varian;
    }

    public int getStok() {
        return stok_varian;
    }
}
