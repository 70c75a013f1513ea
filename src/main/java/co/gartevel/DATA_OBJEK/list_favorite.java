/*
 * Holds one favorite product, fixed at construction, plus cart options attached afterwards through
 * one of two setTipeKeranjang overloads: a variant list, or separate color and size lists.
 */
package co.gartevel.DATA_OBJEK;

import java.util.ArrayList;

import co.gartevel.ListVarian;
import id.costum.InfoDigital;

/**
 * Satu produk favorit user, dengan varian atau warna/ukuran untuk keranjang.
 */
public class list_favorite {
    private final String id_favorit, id_barang, nama_barang, harga_barang, kondisi_barang, url_gambar_barang, berat;
    private final int stok_barang;
    private final InfoDigital infoDigital;
    private final String jenis_preorder;
    /**
     * min_beli is an Integer and so may be null, unlike stok_barang.
     */
    private final Integer min_beli;
    /**
     * These stay null until the matching setTipeKeranjang call; the lists are stored by reference,
     * so later changes by the caller show through here.
     */
    private ArrayList<ListVarian> varian;
    private ArrayList<String> warna, ukuran;

    public list_favorite(String id_favorit, String id_barang, String nama_barang, String harga_barang, String kondisi_barang,
                         String url_gambar_barang, String berat, int stok_barang, InfoDigital infoDigital,
                         String jenis_preorder, Integer min_beli) {
        this.id_favorit = id_favorit;
        this.id_barang = id_barang;
        this.nama_barang = nama_barang;
        this.harga_barang = harga_barang;
        this.kondisi_barang = kondisi_barang;
        this.url_gambar_barang = url_gambar_barang;
        this.berat = berat;
        this.stok_barang = stok_barang;
        this.infoDigital = infoDigital;
        this.jenis_preorder = jenis_preorder;
        this.min_beli = min_beli;
    }

    public void setTipeKeranjang(ArrayList<ListVarian> varian) {
        this.varian = varian;
    }

    /**
     * Sets only warna and ukuran; varian keeps whatever it held, so both forms coexist if both
     * overloads are called.
     */
    public void setTipeKeranjang(ArrayList<String> warna, ArrayList<String> ukuran) {
        this.warna = warna;
        this.ukuran = ukuran;
    }

    public String getId_barang() {
        return id_barang;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public String getHarga_barang() {
        return harga_barang;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }
}
