/*
 * Binds each address in the shared list to a card and turns the card's two buttons into server
 * requests. Both buttons go through kirim, which posts id_alamat to the given path, with flag 3
 * for setting the main address and flag 2 for deleting. AlamatSaya is passed as both the context
 * and the listener, so the result is handled there. The adapter never changes data itself.
 */
package co.gartevel.RECYCLE_OLAH;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import co.gartevel.AKUN.AlamatSaya;
import co.gartevel.DATA_OBJEK.list_alamat;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;

/**
 * Daftar alamat user: penerima, alamat singkat, alamat lengkap, dan tanda alamat utama. Tombol
 * "Jadikan Alamat Utama" (flag 3) dan "Hapus" (flag 2) dikirim dengan AlamatSaya sebagai listener.
 */
public class Recycler_Alamat extends RecyclerView.Adapter<Recycler_Alamat.Holder> {
    private final AlamatSaya activity;
    /**
     * This is the list owned by AlamatSaya. The adapter only reads from it.
     */
    private final ArrayList<list_alamat> data;

    public Recycler_Alamat(AlamatSaya activity, ArrayList<list_alamat> data) {
        this.activity = activity;
        this.data = data;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.cardview_alamat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final list_alamat alamat = data.get(position);
        holder.txt_penerima.setText(alamat.getPenerima());
        holder.txt_alamat_simpel.setText(alamat.getAlamat_simpel());
        holder.txt_alamat_lengkap.setText(alamat.getAlamat_lengkap());
        // A default_ekspedisi of 1 marks the main address: its label is shown and its button is
        // hidden. Any other value gives the reverse. Both views are set on every bind because
        // holders are recycled.
        holder.txt_alamat_utama.setVisibility(alamat.getDefault_ekspedisi() == 1 ? View.VISIBLE : View.GONE);
        holder.btn_alamat_utama.setVisibility(alamat.getDefault_ekspedisi() == 1 ? View.GONE : View.VISIBLE);
        holder.btn_alamat_utama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 3 tells AlamatSaya that this reply is for setting the main address.
                kirim("akun/set_alamat_utama.php", alamat, 3);
            }
        });
        holder.btn_hapus_alamat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 2 tells AlamatSaya that this reply is for a delete.
                kirim("akun/hapus_alamat.php", alamat, 2);
            }
        });
    }

    /**
     * The path is added to the configured endpoint. For example, the delete button posts to the
     * endpoint plus "akun/hapus_alamat.php".
     */
    private void kirim(String path, list_alamat alamat, int flag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", activity.getString(R.string.endpoint) + path);
        // The address captured at bind time supplies the id, converted to text for the request
        // map.
        params.put("id_alamat", String.valueOf(alamat.getId_alamat()));
        new HttpRequesterNew(activity, params, flag, activity);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Static holder that finds each card view once, so binding only sets text, visibility and
     * listeners.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView txt_penerima, txt_alamat_simpel, txt_alamat_lengkap, txt_alamat_utama;
        final Button btn_alamat_utama, btn_hapus_alamat;

        Holder(View v) {
            super(v);
            txt_penerima = v.findViewById(R.id.txt_penerima);
            txt_alamat_simpel = v.findViewById(R.id.txt_alamat_simpel);
            txt_alamat_lengkap = v.findViewById(R.id.txt_alamat_lengkap);
            txt_alamat_utama = v.findViewById(R.id.txt_alamat_utama);
            btn_alamat_utama = v.findViewById(R.id.btn_alamat_utama);
            btn_hapus_alamat = v.findViewById(R.id.btn_hapus_alamat);
        }
    }
}
