/*
 * Describes one home row: its widget type, item list and orientation, title text and colours, top
 * and bottom values, and whether the title is hidden, all fixed at construction. Type-specific
 * extras are set afterwards: a Flashsale countdown for flash sale rows, and HTML text with its
 * height settings for html rows. The item list is a raw ArrayList whose element class depends on
 * the type, for example ListKategori for type 2 or ListUnggulan for type 3. Readers must therefore
 * cast by tipe_tampilan.
 */
package co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Satu baris beranda. tipe_tampilan: 1 slide, 2 kategori, 3 unggulan, 4 menu kostum, 5 html,
 * 6 produk, 7 baris loading, 8 flash sale, 9 digital.
 */
public class ListTampilan {
    private final int tipe_tampilan;
    /**
     * Stored by reference, so items the creator adds to this list later also appear in the row.
     */
    private final ArrayList data_array;
    private final int orientasi;
    private final String nama_tampilan;
    private final int atas;
    private final int bawah;
    private final String warna_background;
    private final String warna_judul;
    /**
     * A boxed Boolean, so it can be null, and unboxing a null in a condition throws
     * NullPointerException.
     */
    private final Boolean hide_judul;
    private Flashsale flashsale;
    private String html;
    // tinggi widget html: "match" (satu halaman penuh), "fixed" (nilai_tinggi px) atau lainnya (mengikuti isi)
    private String tipe_tinggi = "";
    /**
     * Stays 0 if setSetting_html is never called or the JSON has no nilai_tinggi.
     */
    private int nilai_tinggi = 0;

    public ListTampilan(int tipe_tampilan, ArrayList data_array, int orientasi, String nama_tampilan, int atas, int bawah,
                        String warna_background, String warna_judul, Boolean hide_judul) {
        this.tipe_tampilan = tipe_tampilan;
        this.data_array = data_array;
        this.orientasi = orientasi;
        this.nama_tampilan = nama_tampilan;
        this.atas = atas;
        this.bawah = bawah;
        this.warna_background = warna_background;
        this.warna_judul = warna_judul;
        this.hide_judul = hide_judul;
    }

    public int getTipe_tampilan() {
        return tipe_tampilan;
    }

    public ArrayList getData_array() {
        return data_array;
    }

    public int getOrientasi() {
        return orientasi;
    }

    public String getNama_tampilan() {
        return nama_tampilan;
    }

    public int getAtas() {
        return atas;
    }

    public int getBawah() {
        return bawah;
    }

    public String getWarna_background() {
        return warna_background;
    }

    public String getWarna_judul() {
        return warna_judul;
    }

    public Boolean getHide_judul() {
        return hide_judul;
    }

    public Flashsale getFlashsale() {
        return flashsale;
    }

    public void setFlashsale(Flashsale flashsale) {
        this.flashsale = flashsale;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    // data_setting widget html (teks JSON): tipe_tinggi dan nilai_tinggi
    public void setSetting_html(String data_setting) {
        try {
            // For example, {"tipe_tinggi":"fixed","nilai_tinggi":300} gives "fixed" and 300.
            // Missing keys give "" and 0 through optString and optInt.
            JSONObject setting = new JSONObject(data_setting);
            tipe_tinggi = setting.optString("tipe_tinggi");
            nilai_tinggi = setting.optInt("nilai_tinggi");
        } catch (JSONException e) {
            // Invalid JSON resets only tipe_tinggi, so nilai_tinggi keeps any earlier value, and
            // the empty type falls in the follow-content case.
            tipe_tinggi = "";
        }
    }

    public String getTipeTinggi() {
        return tipe_tinggi;
    }

    public int getNilaiTinggi() {
        return nilai_tinggi;
    }
}
