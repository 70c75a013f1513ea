package co.gartevel.KONFIRMASI;

/**
 * Pesanan satu produk (tombol Beli, link produk ?catatan=, dialog produk digital): layar pesanan
 * KonfirmasiTransaksi dengan produk dari extra id_barang, jumlah_item, catatan, catatan_tambahan
 * dan varian.
 */
public class KonfirmasiTranskasiSingle extends KonfirmasiTransaksi {
}
