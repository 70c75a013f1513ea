package co.gartevel.DATA_OBJEK;

import org.json.JSONObject;

/**
 * Satu produk di keranjang atau di pesanan, dari balasan server: produk, varian (id_varian kosong
 * bila tanpa varian), harga satuan, jumlah dan subtotal.
 */
public class list_keranjang {
    private final String id_barang, id_varian, nama_produk, varian;
    private final int harga, jumlah, subtotal;

    /**
     * optString gives "" and optInt gives 0 for missing fields, so nothing here throws. A product
     * without a variant has id_varian "". optInt also reads numeric text such as "15000".
     */
    public list_keranjang(JSONObject item) {
        id_barang = item.optString("id_barang");
        id_varian = item.optString("id_varian");
        nama_produk = item.optString("nama_produk");
        varian = item.optString("varian");
        harga = item.optInt("harga");
        jumlah = item.optInt("jumlah");
        // subtotal is taken from the server as sent, not computed from harga × jumlah.
        subtotal = item.optInt("subtotal");
    }

    public String getId_barang() {
        return id_barang;
    }

    public String getId_varian() {
        return id_varian;
    }

    public String getNama_produk() {
        return nama_produk;
    }

    public String getVarian() {
        return varian;
    }

    public int getHarga() {
        return harga;
    }

    public int getJumlah() {
        return jumlah;
    }

    public int getSubtotal() {
        return subtotal;
    }
}
