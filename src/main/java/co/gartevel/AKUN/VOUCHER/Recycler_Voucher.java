/*
 * Binds the list_voucher rows of all three PromoActivity pages to one card layout showing code,
 * value and note. It passes a tapped voucher back to PromoActivity.pilihVoucher, which decides
 * whether anything happens. It reads the list instance owned by PromoActivity, so it shows
 * whatever that activity last loaded and notified.
 */
package co.gartevel.AKUN.VOUCHER;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.gartevel.R;

/**
 * Daftar voucher PromoActivity, satu baris untuk ketiga halaman; ketukan diteruskan ke activity.
 */
public class Recycler_Voucher extends RecyclerView.Adapter<Recycler_Voucher.Holder> {
    private final PromoActivity activity;
    private final ArrayList<list_voucher> data;

    public Recycler_Voucher(PromoActivity activity, ArrayList<list_voucher> data) {
        this.activity = activity;
        this.data = data;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the activity as context and not attached to the parent, leaving attachment
        // to the RecyclerView.
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.cardview_voucher, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final list_voucher voucher = data.get(position);
        holder.txt_voucher_kode.setText(voucher.getKode_voucher());
        holder.txt_voucher_nilai.setText(voucher.getNilai());
        holder.txt_voucher_keterangan.setText(voucher.getKeterangan());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on every bind, so a recycled card always reports the
                // voucher it currently shows.
                activity.pilihVoucher(voucher);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Views are looked up once per holder rather than on each bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView txt_voucher_kode, txt_voucher_nilai, txt_voucher_keterangan;

        Holder(View v) {
            super(v);
            txt_voucher_kode = v.findViewById(R.id.txt_voucher_kode);
            txt_voucher_nilai = v.findViewById(R.id.txt_voucher_nilai);
            txt_voucher_keterangan = v.findViewById(R.id.txt_voucher_keterangan);
        }
    }
}
