/*
 * Runs one print job off the main thread. doInBackground takes the first AsyncEscPosPrinter, asks
 * the subclass for an output stream and writes each queued text after PrinterTextParser converts
 * it. onPostExecute then shows a toast and calls OnPrintFinished on the main thread. The printer
 * field carries the job from the background step to the callback.
 */
package co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.textparser.PrinterTextParser;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Mencetak teks AsyncEscPosPrinter di background: markup diubah ke perintah ESC/POS lalu ditulis
 * ke koneksi printer dari subclass. Hasilnya ditampilkan sebagai toast, lalu OnPrintFinished dipanggil.
 */
public abstract class AsyncEscPosPrint extends AsyncTask<AsyncEscPosPrinter, Integer, Integer> {

    public interface OnPrintFinished {
        void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter);

        void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException);
    }

    /**
     * onSuccess follows FINISH_SUCCESS, and onError receives one of the other two codes.
     */
    public static final int FINISH_SUCCESS = 1;
    public static final int FINISH_NO_PRINTER = 2;
    public static final int FINISH_PRINTER_DISCONNECTED = 3;

    private final Context context;
    private final OnPrintFinished onPrintFinished;
    private AsyncEscPosPrinter printer;

    public AsyncEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        // The application context is kept so the toast can still be shown without holding on to
        // the calling activity.
        this.context = context.getApplicationContext();
        this.onPrintFinished = onPrintFinished;
    }

    // aliran data ke printer, null jika printer tidak ditemukan
    protected abstract OutputStream bukaKoneksi(AsyncEscPosPrinter printer) throws IOException;

    protected abstract void tutupKoneksi();

    @Override
    protected Integer doInBackground(AsyncEscPosPrinter... printers) {
        // Only the first argument is used, so execute must be given exactly one printer.
        printer = printers[0];
        try {
            OutputStream out = bukaKoneksi(printer);
            if (out == null) {
                return FINISH_NO_PRINTER;
            }
            // Each text is parsed on its own, so each begins with its own printer reset and ends
            // with its own paper feed.
            for (String teks : printer.getListTeks()) {
                out.write(PrinterTextParser.parse(teks));
            }
            out.flush();
            return FINISH_SUCCESS;
        } catch (IOException | SecurityException e) {
            return FINISH_PRINTER_DISCONNECTED;
        } finally {
            // Runs on every path, including the early return when no printer was found.
            tutupKoneksi();
        }
    }

    @Override
    protected void onPostExecute(Integer hasil) {
        // Runs on the main thread after doInBackground returns, so the toast and the callback may
        // touch the UI.
        if (hasil == FINISH_SUCCESS) {
            Toasty.success(context, "Struk berhasil dicetak", Toast.LENGTH_SHORT).show();
            onPrintFinished.onSuccess(printer);
        } else {
            Toasty.error(context, hasil == FINISH_NO_PRINTER ? "Printer bluetooth tidak ditemukan, pasangkan printer terlebih dahulu"
                    : "Gagal terhubung ke printer bluetooth", Toast.LENGTH_LONG).show();
            onPrintFinished.onError(printer, hasil);
        }
    }
}
