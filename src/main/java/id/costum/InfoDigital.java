package id.costum;

/**
 * Kolom isian pembeli untuk produk digital (atau catatan produk fisik): judul kolom, tipe input,
 * wajib diisi atau tidak, dan hanya boleh satu item.
 */
public class InfoDigital {
    private final String caption, tipe_input;
    private final boolean wajib_isi, only_one;

    /**
     * All values are fixed at construction; there are no setters.
     */
    public InfoDigital(String caption, String tipe_input, boolean wajib_isi, boolean only_one) {
        this.caption = caption;
        this.tipe_input = tipe_input;
        this.wajib_isi = wajib_isi;
        this.only_one = only_one;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isWajib_isi() {
        return wajib_isi;
    }

    public boolean isOnly_one() {
        return only_one;
    }
}
