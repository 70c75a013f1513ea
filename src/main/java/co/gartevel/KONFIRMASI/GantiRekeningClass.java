/*
 * Builds a list dialog of bank accounts for one payment number and reports the tapped account to
 * the listener. The calls go in order: setList_rekening, then initialize, then show. initialize
 * turns the current list into labels and creates the dialog that show opens.
 */
package co.gartevel.KONFIRMASI;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import co.gartevel.DATA_OBJEK.list_rek;

import java.util.ArrayList;

/**
 * Pilihan rekening tujuan lain untuk satu pembayaran; rekening yang dipilih diteruskan ke pendengar.
 */
public class GantiRekeningClass {
    private final Activity activity;
    private final String nomor_pembayaran;
    private final onListRekeningSelected listener;
    /**
     * Starts empty so that initialize also works when no list was ever set.
     */
    private ArrayList<list_rek> list_rekening = new ArrayList<>();
    private AlertDialog dialog;

    public GantiRekeningClass(Activity activity, String nomor_pembayaran, onListRekeningSelected listener) {
        this.activity = activity;
        this.nomor_pembayaran = nomor_pembayaran;
        this.listener = listener;
    }

    // null (data pembayaran belum termuat) = daftar kosong
    public void setList_rekening(ArrayList<list_rek> list_rekening) {
        if (list_rekening != null) {
            this.list_rekening = list_rekening;
        }
    }

    public void initialize() {
        String[] rekening = new String[list_rekening.size()];
        for (int i = 0; i < rekening.length; i++) {
            list_rek rek = list_rekening.get(i);
            // Each label has two lines: the bank name, then the account number and holder.
            rekening[i] = rek.getNama_bank() + "\n" + rek.getNomor_rekeing() + " a.n. " + rek.getAtas_nama();
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Pilih rekening tujuan #" + nomor_pembayaran)
                .setItems(rekening, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which is the label index, and it equals the list index because the
                        // labels were built from this same list in order.
                        listener.onListRekeningSelected(list_rekening.get(which));
                    }
                })
                .setNegativeButton("Batal", null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
