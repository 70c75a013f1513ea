package co.gartevel.RECYCLE_OLAH;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.gartevel.DATA_OBJEK.list_alamat;
import co.gartevel.R;

/**
 * Daftar alamat user: penerima, alamat singkat, alamat lengkap, dan tanda alamat utama.
 */
public class Recycler_Alamat extends RecyclerView.Adapter<Recycler_Alamat.Holder> {
    private final Context context;
    private final ArrayList<list_alamat> data;

    public Recycler_Alamat(Context context, ArrayList<list_alamat> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.cardview_alamat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        list_alamat alamat = data.get(position);
        holder.txt_penerima.setText(alamat.getPenerima());
        holder.txt_alamat_simpel.setText(alamat.getAlamat_simpel());
        holder.txt_alamat_lengkap.setText(alamat.getAlamat_lengkap());
        holder.txt_alamat_utama.setVisibility(alamat.getDefault_ekspedisi() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView txt_penerima, txt_alamat_simpel, txt_alamat_lengkap, txt_alamat_utama;

        Holder(View v) {
            super(v);
            txt_penerima = v.findViewById(R.id.txt_penerima);
            txt_alamat_simpel = v.findViewById(R.id.txt_alamat_simpel);
            txt_alamat_lengkap = v.findViewById(R.id.txt_alamat_lengkap);
            txt_alamat_utama = v.findViewById(R.id.txt_alamat_utama);
        }
    }
}
