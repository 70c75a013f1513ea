/*
 * Holds one product shown in home widgets: id, name, sale price, condition, image URL, original
 * price, city, wholesale price and two settings strings, all fixed at construction. Only id, name,
 * price and image URL have getters here. RecyclerUmum uses exactly these four for product cards,
 * and casts list_data_barang_utama items to read their card action setting.
 */
package co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN;

/**
 * Satu produk di widget beranda (unggulan, flash sale; juga dasar daftar produk beranda).
 */
public class ListUnggulan {
    private final String id_barang;
    private final String nama_barang;
    private final String harga_barang;
    private final String kondisi_barang;
    private final String url_gambar_barang;
    private final String harga_barang_asli;
    private final String kota;
    private final String harga_grosir;
    private final String delivery_setting;
    private final String setting_barang;

    public ListUnggulan(String id_barang, String nama_barang, String harga_barang, String kondisi_barang,
                        String url_gambar_barang, String harga_barang_asli, String kota, String harga_grosir,
                        String delivery_setting, String setting_barang) {
        this.id_barang = id_barang;
        this.nama_barang = nama_barang;
        this.harga_barang = harga_barang;
        this.kondisi_barang = kondisi_barang;
        this.url_gambar_barang = url_gambar_barang;
        this.harga_barang_asli = harga_barang_asli;
        this.kota = kota;
        this.harga_grosir = harga_grosir;
        this.delivery_setting = delivery_setting;
        this.setting_barang = setting_barang;
    }

    public String getId_barang() {
        return id_barang;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    /**
     * The price stays a string. RecyclerUmum formats it through GueUtils.getAngkaHarga before
     * display.
     */
    public String getHarga_barang() {
        return harga_barang;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }
}
