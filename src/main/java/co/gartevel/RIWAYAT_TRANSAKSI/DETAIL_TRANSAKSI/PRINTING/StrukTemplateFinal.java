package co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Satu template struk: nama, baris-barisnya (null jika JSON template rusak) dan id dari server.
 */
public class StrukTemplateFinal implements Serializable {
    private final String nama_template;
    private final ArrayList<TemplateStruk> templateStruks;
    private final String id_template;

    // Entri "Auto detect", tanpa baris
    public StrukTemplateFinal(String nama_template) {
        // Uses an empty list rather than null, so tidakPunyaCatatan returns true for this entry.
        this(nama_template, new ArrayList<>(), null);
    }

    public StrukTemplateFinal(String nama_template, ArrayList<TemplateStruk> templateStruks, String id_template) {
        this.nama_template = nama_template;
        this.templateStruks = templateStruks;
        this.id_template = id_template;
    }

    public ArrayList<TemplateStruk> getTemplateStruks() {
        return templateStruks;
    }

    public String getIdTemplate() {
        return id_template;
    }

    // true jika template tidak punya baris catatan (judul dan teks, opsi 2)
    public boolean tidakPunyaCatatan() {
        // Expects a non-null list; a template whose JSON failed to parse throws
        // NullPointerException here.
        for (TemplateStruk baris : templateStruks) {
            if (baris.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS && baris.getPilihan_opsi() == 2) {
                return false;
            }
        }
        return true;
    }
}
