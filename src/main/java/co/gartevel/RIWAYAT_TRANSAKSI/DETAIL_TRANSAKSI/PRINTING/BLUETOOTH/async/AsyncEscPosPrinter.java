package co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/**
 * Printer thermal dan teks yang akan dicetak. printer null = printer bluetooth pertama yang sudah
 * dipasangkan. Teks memakai markup [L]/[C]/[R], <b>, <u>, <font size='..'> dan <img>hex</img>
 * (lihat PrinterTextParser). Jumlah karakter per baris tidak dipakai: perataan dikerjakan printer.
 */
public class AsyncEscPosPrinter {
    private final BluetoothDevice printer;
    private final int dpi;
    private final float lebar_mm;
    private final ArrayList<String> list_teks = new ArrayList<>();

    /**
     * karakter_per_baris is accepted but not stored.
     */
    public AsyncEscPosPrinter(BluetoothDevice printer, int dpi, float lebar_mm, int karakter_per_baris) {
        this.printer = printer;
        this.dpi = dpi;
        this.lebar_mm = lebar_mm;
    }

    public AsyncEscPosPrinter addTextToPrint(String teks) {
        list_teks.add(teks);
        return this;
    }

    public BluetoothDevice getPrinter() {
        return printer;
    }

    public ArrayList<String> getListTeks() {
        return list_teks;
    }

    // lebar cetak dalam titik: 48 mm pada 203 dpi = 384
    public int getLebarPx() {
        return Math.round(lebar_mm / 25.4f * dpi);
    }
}
