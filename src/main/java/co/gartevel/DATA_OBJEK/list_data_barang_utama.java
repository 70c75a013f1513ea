package co.gartevel.DATA_OBJEK;

import co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN.ListUnggulan;

/**
 * Satu produk di daftar produk beranda: data produk widget ditambah kecamatan dan aksi tombol
 * kartu produk dari pengaturan toko (GueUtils.getSettingAksi).
 */
public class list_data_barang_utama extends ListUnggulan {
    private final String kecamatan;
    private final String setting_aksi;

    public list_data_barang_utama(String id_barang, String nama_barang, String harga_barang, String kondisi_barang,
                                  String url_gambar_barang, String harga_barang_asli, String kota, String harga_grosir,
                                  String delivery_setting, String setting_barang, String kecamatan, String setting_aksi) {
        // The first ten arguments go to ListUnggulan in this same order. Every value is a String,
        // so a swapped pair still compiles.
        super(id_barang, nama_barang, harga_barang, kondisi_barang, url_gambar_barang, harga_barang_asli, kota,
                harga_grosir, delivery_setting, setting_barang);
        this.kecamatan = kecamatan;
        this.setting_aksi = setting_aksi;
    }

    // "cart" atau "favorit": tombol di kartu produk; lainnya tanpa tombol
    public String getSetting_aksi() {
        return setting_aksi;
    }
}
