/*
 * Renders the point history held by DialogLihatPoin. It reads the dialog's list on each call
 * instead of keeping a copy, so the dialog's changes show once it notifies this adapter. A null
 * entry is drawn as a loading row (view type 1). Other entries show the action, info and date, a
 * signed amount with the dialog's point name, and a total when one is present.
 */
package co.gartevel.AKUN.VOUCHER;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.gartevel.R;

/**
 * Adapter riwayat poin DialogLihatPoin; baris null adalah baris loading.
 */
public class Recycler_lihat_poin extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final DialogLihatPoin dialogLihatPoin;

    public Recycler_lihat_poin(DialogLihatPoin dialogLihatPoin) {
        this.dialogLihatPoin = dialogLihatPoin;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks null placeholder rows and type 0 real entries; onCreateViewHolder picks the
        // layout from it.
        return dialogLihatPoin.getListdataArray().get(position) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.cardview_poin : R.layout.item_loading;
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the row views
        // are then looked up on each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        list_all_point poin = dialogLihatPoin.getListdataArray().get(position);
        if (poin == null) {
            // Loading rows have nothing to bind.
            return;
        }
        View v = holder.itemView;
        // The action's first letter is upper-cased, so "pembelian" becomes "Pembelian"; an empty
        // action stays empty because substring(0, 1) would throw on it.
        String aksi = poin.getTipe_aksi();
        ((TextView) v.findViewById(R.id.txt_poin_aksi)).setText(aksi.isEmpty() ? "" : aksi.substring(0, 1).toUpperCase() + aksi.substring(1));
        ((TextView) v.findViewById(R.id.txt_poin_informasi)).setText(poin.getInformasi_tambahan());
        ((TextView) v.findViewById(R.id.txt_poin_tanggal)).setText(poin.getTanggal_poin());

        TextView txt_poin_jumlah = v.findViewById(R.id.txt_poin_jumlah);
        // Only "tambah" counts as an addition; any other type is shown with a minus sign in the
        // second color.
        if (poin.getTipe_jumlah().equals("tambah")) {
            txt_poin_jumlah.setText("+ " + poin.getJumlah_poin() + " " + dialogLihatPoin.nama_poin);
            txt_poin_jumlah.setTextColor(Color.parseColor("#1FAA80"));
        } else {
            txt_poin_jumlah.setText("- " + poin.getJumlah_poin() + " " + dialogLihatPoin.nama_poin);
            txt_poin_jumlah.setTextColor(Color.parseColor("#D65046"));
        }

        // total sesudah mutasi hanya ada di halaman pertama
        TextView txt_poin_total = v.findViewById(R.id.txt_poin_total);
        // The text is set even when the total is hidden, so a recycled row never keeps a previous
        // entry's value.
        txt_poin_total.setVisibility(poin.getTotal_poin_terakhir() == null ? View.GONE : View.VISIBLE);
        txt_poin_total.setText("Total " + poin.getTotal_poin_terakhir());
    }

    @Override
    public int getItemCount() {
        return dialogLihatPoin.getListdataArray().size();
    }
}
