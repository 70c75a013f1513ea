/*
 * Holds one digital product with its price kept as a string. The three product fields are fixed at
 * construction, while caption, input type and the three flags start at Java defaults (null, 0,
 * false) until they are set. Sorting a list compares prices numerically, so the cheapest product
 * comes first.
 */
package co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN;

import co.gartevel.GueUtils;

/**
 * Satu produk di widget digital (pulsa, token...). Diurutkan dari harga termurah. Pengaturan widget
 * (caption, jenis isian, hide, kontak, scan) hanya disimpan di elemen pertama.
 */
public class ListDigital implements Comparable<ListDigital> {
    private final String id_barang;
    private final String nama_barang;
    private final String harga_barang;
    private String caption;
    private int tipe_input;
    private boolean hide;
    private boolean kontak;
    private boolean scan;

    public ListDigital(String id_barang, String nama_barang, String harga_barang) {
        this.id_barang = id_barang;
        this.nama_barang = nama_barang;
        this.harga_barang = harga_barang;
    }

    @Override
    public int compareTo(ListDigital lain) {
        // Each price string goes through GueUtils.getJumlah and Long.parseLong, which throws
        // NumberFormatException on a non-numeric or empty result and so stops the sort.
        // Long.compare avoids the overflow that subtracting large prices could cause.
        return Long.compare(Long.parseLong(GueUtils.getJumlah(harga_barang)), Long.parseLong(GueUtils.getJumlah(lain.harga_barang)));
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

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    // 1: isian nomor (telepon, id pelanggan), lainnya teks bebas
    public int getTipeInput() {
        // Stays 0 until setTipeInput is called, and 0 falls in the free-text case.
        return tipe_input;
    }

    public void setTipeInput(int tipe_input) {
        this.tipe_input = tipe_input;
    }

    public boolean getHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setKontak(boolean kontak) {
        this.kontak = kontak;
    }

    public void setScan(boolean scan) {
        this.scan = scan;
    }
}
