/*
 * Mutable description of one receipt template line. The line type is fixed at construction, and
 * every formatting value starts at a default that the setters replace without validation.
 */
package co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING;

import java.io.Serializable;

/**
 * Satu baris template struk. pilihan_opsi memilih isi teksnya (lihat DialogPrintStruk.getOpsiText),
 * bawaannya 5 = teks baris itu sendiri.
 */
public class TemplateStruk implements Serializable {
    private final TemplateTipe tipe_struk;
    /**
     * Stays null until setText is called, so getText can return null.
     */
    private String text = null;
    private String judul = "";
    private int pilihan_opsi = 5;
    private boolean bold = false;
    private boolean underline = false;
    /**
     * alignments and font_size are free strings that default to "left" and "normal"; the setters
     * store any other string as is.
     */
    private String alignments = "left";
    private String font_size = "normal";

    /**
     * Only the type is required, so a line built here has option 5, no text, an empty title, and
     * no bold or underline.
     */
    public TemplateStruk(TemplateTipe tipe_struk) {
        this.tipe_struk = tipe_struk;
    }

    public TemplateTipe getTipe_struk() {
        return tipe_struk;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getJudul() {
        return judul;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    public int getPilihan_opsi() {
        return pilihan_opsi;
    }

    public void setPilihan_opsi(int pilihan_opsi) {
        this.pilihan_opsi = pilihan_opsi;
    }

    public boolean getBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean getUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public String getAlignments() {
        return alignments;
    }

    public void setAlignments(String alignments) {
        this.alignments = alignments;
    }

    public String getFont_size() {
        return font_size;
    }

    public void setFont_size(String font_size) {
        this.font_size = font_size;
    }
}
