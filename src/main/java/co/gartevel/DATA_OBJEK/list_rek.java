/*
 * Holds one transfer destination account as plain strings set once in the constructor. Sorting a
 * list of these, for example with Collections.sort, orders it by bank name without regard to case.
 */
package co.gartevel.DATA_OBJEK;

/**
 * Satu rekening tujuan transfer toko (bank atau QRIS). Urutan alami: nama bank A-Z.
 */
public class list_rek implements Comparable<list_rek> {
    String id_rekening, nama_bank, atas_nama, nomor_rekening, logo, gambar_qris;

    public list_rek(String id_rekening, String nama_bank, String atas_nama, String nomor_rekening, String logo, String gambar_qris) {
        this.id_rekening = id_rekening;
        this.nama_bank = nama_bank;
        this.atas_nama = atas_nama;
        this.nomor_rekening = nomor_rekening;
        this.logo = logo;
        this.gambar_qris = gambar_qris;
    }

    public String getNama_bank() {
        return nama_bank;
    }

    public String getAtas_nama() {
        return atas_nama;
    }

    public String getNomor_rekeing() {
        return nomor_rekening;
    }

    public String getLogo() {
        return logo;
    }

    public String getGambar_qris() {
        return gambar_qris;
    }

    @Override
    public int compareTo(list_rek lain) {
        // Throws NullPointerException if either bank name is null. Names such as "BCA" and "bca"
        // compare as 0, so a stable sort keeps their input order.
        return nama_bank.compareToIgnoreCase(lain.nama_bank);
    }
}
