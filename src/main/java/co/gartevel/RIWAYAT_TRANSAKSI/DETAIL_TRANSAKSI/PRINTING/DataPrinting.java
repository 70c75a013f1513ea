/*
 * Holds one transaction's receipt data: a product list plus strings that are already formatted,
 * all set once in the constructor and read through getters. Because it is Serializable it can be
 * placed in an Intent or Bundle extra. For that to work, ObjectDataTransaksi must also be
 * serializable.
 */
package co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data satu transaksi untuk struk. Nilai uang sudah berformat ("Rp150.000", voucher "-Rp5.000").
 */
public class DataPrinting implements Serializable {
    /**
     * The caller's list is stored by reference, so later changes to that list show here even
     * though the field is final.
     */
    private final ArrayList<ObjectDataTransaksi> objectDataTransaksis;
    private final String nama_toko;
    private final String nomor_pembayaran;
    private final String tanggal_transaksi;
    private final String total_produk;
    private final String total_ongkir;
    private final String kode_unik;
    private final String voucher;
    /**
     * DetailTransaksi also shows this string as the on-screen total.
     */
    private final String total_bayar;
    private final String text_membership;
    // Ikon toko yang tersimpan di HP; belum ada sumbernya, jadi null dan ikon dari get_icon.php dipakai
    private final String url_gambar_local = null;

    public DataPrinting(ArrayList<ObjectDataTransaksi> objectDataTransaksis, String nama_toko, String nomor_pembayaran, String tanggal_transaksi,
                        String total_produk, String total_ongkir, String kode_unik, String voucher, String total_bayar, String text_membership) {
        this.objectDataTransaksis = objectDataTransaksis;
        this.nama_toko = nama_toko;
        this.nomor_pembayaran = nomor_pembayaran;
        this.tanggal_transaksi = tanggal_transaksi;
        this.total_produk = total_produk;
        this.total_ongkir = total_ongkir;
        this.kode_unik = kode_unik;
        this.voucher = voucher;
        this.total_bayar = total_bayar;
        this.text_membership = text_membership;
    }

    public ArrayList<ObjectDataTransaksi> getObjectDataTransaksis() {
        return objectDataTransaksis;
    }

    public String getNama_toko() {
        return nama_toko;
    }

    public String getNomor_pembayaran() {
        return nomor_pembayaran;
    }

    public String getTanggal_transaksi() {
        return tanggal_transaksi;
    }

    public String getTotal_produk() {
        return total_produk;
    }

    public String getTotal_ongkir() {
        return total_ongkir;
    }

    public String getKode_unik() {
        return kode_unik;
    }

    public String getVoucher() {
        return voucher;
    }

    public String getTotal_bayar() {
        return total_bayar;
    }

    public String getText_membership() {
        return text_membership;
    }

    /**
     * The field is final and initialised to null, so this method always returns null.
     */
    public String getUrl_gambar_local() {
        return url_gambar_local;
    }
}
