package co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.textparser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mengubah markup struk menjadi byte ESC/POS, per baris ("\n"):
 * [L]/[C]/[R] pertama menentukan perataan baris (ESC a), <b> tebal (ESC E), <u> garis bawah (ESC -),
 * <font size='big'> huruf besar 2x (GS !, ukuran lain = normal), <img>hex</img> gambar raster dari
 * PrinterTextParserImg. Gaya berlaku sampai tag penutupnya, juga melewati akhir baris.
 */
public class PrinterTextParser {
    private static final Pattern PERATAAN = Pattern.compile("\\[([LCR])]");
    private static final Pattern TAG = Pattern.compile("<img>([0-9A-Fa-f]*)</img>|<(/?)([bu])>|<font size='([^']*)'>|</font>");

    public static byte[] parse(String teks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tulis(out, 0x1B, 0x40); // reset printer

        // A limit of -1 keeps trailing empty strings, so blank lines inside the text still print
        // as line feeds.
        String[] list_baris = teks.split("\n", -1);
        // baris terakhir kosong jika teks diakhiri "\n"
        int jumlah = list_baris[list_baris.length - 1].isEmpty() ? list_baris.length - 1 : list_baris.length;
        for (int i = 0; i < jumlah; i++) {
            String baris = list_baris[i];
            Matcher rata = PERATAAN.matcher(baris);
            // Only the first tag decides. A line without one prints left-aligned, and all tags are
            // then removed from the line.
            String posisi = rata.find() ? rata.group(1) : "L";
            // Alignment n is the tag's index in "LCR": L=0, C=1, R=2.
            tulis(out, 0x1B, 0x61, "LCR".indexOf(posisi));
            baris = PERATAAN.matcher(baris).replaceAll("");

            Matcher tag = TAG.matcher(baris);
            int awal = 0;
            while (tag.find()) {
                tulisTeks(out, baris.substring(awal, tag.start()));
                if (tag.group(1) != null) {
                    // Hex is read two digits at a time. An odd last digit is dropped.
                    for (int j = 0; j + 1 < tag.group(1).length(); j += 2) {
                        out.write(Integer.parseInt(tag.group(1).substring(j, j + 2), 16));
                    }
                } else if (tag.group(3) != null) {
                    // group(2) is "" for an opening tag (on = 1) and "/" for a closing one (off =
                    // 0).
                    int nyala = tag.group(2).isEmpty() ? 1 : 0;
                    tulis(out, 0x1B, tag.group(3).equals("b") ? 0x45 : 0x2D, nyala);
                } else {
                    // <font size='big'> atau penutup </font>
                    tulis(out, 0x1D, 0x21, "big".equals(tag.group(4)) ? 0x11 : 0x00);
                }
                awal = tag.end();
            }
            tulisTeks(out, baris.substring(awal));
            out.write(0x0A);
        }
        tulis(out, 0x1B, 0x64, 3); // dorong kertas 3 baris
        return out.toByteArray();
    }

    private static void tulisTeks(ByteArrayOutputStream out, String teks) {
        // Characters outside ISO-8859-1 are replaced by '?', so only Latin-1 text prints as
        // written.
        byte[] isi = teks.getBytes(StandardCharsets.ISO_8859_1);
        out.write(isi, 0, isi.length);
    }

    private static void tulis(ByteArrayOutputStream out, int... perintah) {
        for (int b : perintah) {
            out.write(b);
        }
    }
}
