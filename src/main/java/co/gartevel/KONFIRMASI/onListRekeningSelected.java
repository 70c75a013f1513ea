package co.gartevel.KONFIRMASI;

import co.gartevel.DATA_OBJEK.list_rek;

/**
 * Rekening tujuan yang dipilih di GantiRekeningClass.
 */
public interface onListRekeningSelected {
    /**
     * Receives the bank account entry chosen in GantiRekeningClass.
     */
    void onListRekeningSelected(list_rek terpilih);
}
