package co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.textparser;

import android.graphics.Bitmap;
import android.graphics.Color;

import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async.AsyncEscPosPrinter;

/**
 * Gambar untuk tag <img>: bitmap menjadi perintah raster ESC/POS (GS v 0) dalam teks hex.
 */
public class PrinterTextParserImg {

    // Gambar yang lebih lebar dari kertas diperkecil; tiap titik hitam jika gelap dan tidak transparan
    public static String bitmapToHexadecimalString(AsyncEscPosPrinter printer, Bitmap bitmap) {
        // Target width in dots; wider bitmaps are scaled down to it, narrower ones are printed at
        // their own width.
        int lebar_max = printer.getLebarPx();
        if (bitmap.getWidth() > lebar_max) {
            // Height keeps the aspect ratio and is at least 1 row. For example, 1000x500 at 384
            // dots becomes 384x192.
            bitmap = Bitmap.createScaledBitmap(bitmap, lebar_max, Math.max(1, Math.round(bitmap.getHeight() * (float) lebar_max / bitmap.getWidth())), true);
        }
        int lebar = bitmap.getWidth();
        int tinggi = bitmap.getHeight();
        // Rounds up to whole bytes. For example, a width of 385 gives 49 bytes; the unused bits in
        // the last byte stay 0 (white).
        int byte_per_baris = (lebar + 7) / 8;
        int[] piksel = new int[lebar * tinggi];
        bitmap.getPixels(piksel, 0, lebar, 0, 0, lebar, tinggi);

        StringBuilder hex = new StringBuilder();
        // GS v 0 m xL xH yL yH lalu data, 1 bit per titik
        for (int b : new int[]{0x1D, 0x76, 0x30, 0x00, byte_per_baris & 0xFF, byte_per_baris >> 8, tinggi & 0xFF, tinggi >> 8}) {
            hex.append(String.format("%02X", b));
        }
        for (int y = 0; y < tinggi; y++) {
            for (int bx = 0; bx < byte_per_baris; bx++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = bx * 8 + bit;
                    if (x < lebar && hitam(piksel[y * lebar + x])) {
                        // The leftmost dot of each group goes into the highest bit.
                        b |= 0x80 >> bit;
                    }
                }
                hex.append(String.format("%02X", b));
            }
        }
        return hex.toString();
    }

    private static boolean hitam(int warna) {
        // Weighted brightness (0.299, 0.587, 0.114, scaled by 1000) gives 0..255. Pure white is
        // 255 and prints nothing.
        int terang = (Color.red(warna) * 299 + Color.green(warna) * 587 + Color.blue(warna) * 114) / 1000;
        return Color.alpha(warna) > 127 && terang < 128;
    }
}
