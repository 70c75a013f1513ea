package co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DRAWRECEIPT;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Menggambar struk ke Bitmap selebar lebar piksel, dari atas ke bawah. Tiap perintah dicatat dulu
 * dan digambar di build(), karena tinggi struk baru diketahui di akhir.
 * addText(teks, false) membiarkan teks berikutnya di baris yang sama (judul kiri, nilai kanan);
 * addParagraph() pindah ke baris baru, atau memberi satu baris kosong jika baris sekarang kosong.
 */
public class ReceiptBuilder {

    /**
     * One deferred draw call, run in order on the final canvas in build().
     */
    private interface Perintah {
        void gambar(Canvas canvas);
    }

    private final int lebar;
    private int margin_samping = 0;
    private int margin_atas = 0;
    private int warna = Color.BLACK;
    /**
     * Default text size in pixels, used until setTextSize is called.
     */
    private float ukuran_teks = 30f;
    private Paint.Align perataan = Paint.Align.LEFT;

    // atas baris yang sedang diisi, dan tingginya (0 = baris masih kosong)
    private float y = 0;
    private float tinggi_baris = 0;
    private final ArrayList<Perintah> list_perintah = new ArrayList<>();

    public ReceiptBuilder(int lebar) {
        this.lebar = lebar;
    }

    public void setMargin(int samping, int atas_bawah) {
        margin_samping = samping;
        margin_atas = atas_bawah;
    }

    public void setColor(int warna) {
        this.warna = warna;
    }

    public void setTextSize(float ukuran) {
        ukuran_teks = ukuran;
    }

    public void setAlign(Paint.Align perataan) {
        this.perataan = perataan;
    }

    public void addText(String teks) {
        addText(teks, true);
    }

    /**
     * Paint, x and baseline are fixed when the text is added, so later
     * setColor/setAlign/setTextSize calls don't change text already added.
     */
    public void addText(String teks, boolean baris_baru) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(warna);
        paint.setTextSize(ukuran_teks);
        paint.setTextAlign(perataan);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float x = getX(0);
        // ascent is negative, so the baseline sits below the row top by the font's ascent.
        float baseline = y - metrics.ascent;
        list_perintah.add(canvas -> canvas.drawText(teks, x, baseline, paint));
        // Texts on one row share it, so the row height is the tallest of them.
        tinggi_baris = Math.max(tinggi_baris, metrics.descent - metrics.ascent);
        if (baris_baru) {
            tutupBaris();
        }
    }

    /**
     * Images always start on a new row and move y down by their own height.
     */
    public void addImage(Bitmap gambar) {
        tutupBaris();
        // gambar yang lebih lebar dari isi struk diperkecil
        float skala = Math.min(1f, (float) (lebar - 2 * margin_samping) / gambar.getWidth());
        Bitmap hasil = skala < 1f ? Bitmap.createScaledBitmap(gambar, Math.round(gambar.getWidth() * skala), Math.round(gambar.getHeight() * skala), true) : gambar;
        float x = getX(hasil.getWidth());
        float atas = y;
        list_perintah.add(canvas -> canvas.drawBitmap(hasil, x, atas, null));
        y += hasil.getHeight();
    }

    public void addBlankSpace(int tinggi) {
        tutupBaris();
        y += tinggi;
    }

    /**
     * A 3 px stroke centred at y+3 fills a 6 px band, and y moves past it.
     */
    public void addLine() {
        tutupBaris();
        Paint paint = new Paint();
        paint.setColor(warna);
        paint.setStrokeWidth(3f);
        float garis = y + 3;
        list_perintah.add(canvas -> canvas.drawLine(margin_samping, garis, lebar - margin_samping, garis, paint));
        y += 6;
    }

    /**
     * An empty row gets the height of one line at the current text size, so two calls in a row
     * leave one blank line.
     */
    public void addParagraph() {
        if (tinggi_baris == 0) {
            Paint paint = new Paint();
            paint.setTextSize(ukuran_teks);
            tinggi_baris = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
        }
        tutupBaris();
    }

    /**
     * An unfinished row is closed first so its height is counted. The bitmap is the content height
     * plus the top/bottom margin on each side, and translate moves every command below the top
     * margin.
     */
    public Bitmap build() {
        tutupBaris();
        Bitmap bitmap = Bitmap.createBitmap(lebar, (int) Math.ceil(y) + 2 * margin_atas, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(0, margin_atas);
        for (Perintah perintah : list_perintah) {
            perintah.gambar(canvas);
        }
        return bitmap;
    }

    private void tutupBaris() {
        y += tinggi_baris;
        tinggi_baris = 0;
    }

    // x untuk teks (lebar_benda 0, Paint sudah diratakan) atau kiri gambar selebar lebar_benda
    private float getX(int lebar_benda) {
        // For text, x is where the Paint aligns from: the left edge, the right edge, or the centre
        // when lebar_benda is 0.
        if (perataan == Paint.Align.LEFT) {
            return margin_samping;
        } else if (perataan == Paint.Align.RIGHT) {
            return lebar - margin_samping - lebar_benda;
        }
        return (lebar - lebar_benda) / 2f;
    }
}
