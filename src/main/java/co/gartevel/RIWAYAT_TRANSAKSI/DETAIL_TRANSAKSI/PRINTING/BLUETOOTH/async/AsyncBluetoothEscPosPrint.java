/*
 * Supplies the Bluetooth connection for AsyncEscPosPrint. bukaKoneksi uses the device set on the
 * AsyncEscPosPrinter, or else the first bonded imaging-class device, opens an RFCOMM socket to it
 * and returns that socket's stream. tutupKoneksi closes the same socket after each job.
 */
package co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * Mencetak ke printer bluetooth lewat socket RFCOMM (serial port profile).
 */
public class AsyncBluetoothEscPosPrint extends AsyncEscPosPrint {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Kept so tutupKoneksi, which the base class calls from finally, can close it. It stays null
     * when no printer was found.
     */
    private BluetoothSocket socket;

    public AsyncBluetoothEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        super(context, onPrintFinished);
    }

    @Override
    protected OutputStream bukaKoneksi(AsyncEscPosPrinter printer) throws IOException {
        BluetoothDevice perangkat = printer.getPrinter() != null ? printer.getPrinter() : getPrinterTerpasang();
        if (perangkat == null) {
            // A null stream tells the base class to report FINISH_NO_PRINTER.
            return null;
        }
        socket = perangkat.createRfcommSocketToServiceRecord(SERIAL_PORT);
        // connect() blocks, so this runs inside doInBackground. Its IOException propagates and
        // becomes FINISH_PRINTER_DISCONNECTED.
        socket.connect();
        return socket.getOutputStream();
    }

    @Override
    protected void tutupKoneksi() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    // perangkat pertama yang sudah dipasangkan dengan kelas imaging (printer), null jika tidak ada
    private static BluetoothDevice getPrinterTerpasang() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter the set is null and the method returns null.
        Set<BluetoothDevice> terpasang = adapter != null ? adapter.getBondedDevices() : null;
        if (terpasang != null) {
            for (BluetoothDevice perangkat : terpasang) {
                BluetoothClass kelas = perangkat.getBluetoothClass();
                if (kelas != null && kelas.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                    return perangkat;
                }
            }
        }
        return null;
    }
}
