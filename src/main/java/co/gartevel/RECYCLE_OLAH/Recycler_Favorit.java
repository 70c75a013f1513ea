package co.gartevel.RECYCLE_OLAH;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.DATA_OBJEK.list_favorite;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;
import es.dmoral.toasty.Toasty;

/**
 * Daftar produk favorit. Tombol hapus mengirim add_favorite.php lagi (produk yang sudah favorit
 * dihapus dari favorit), lalu baris itu dibuang dari daftar.
 */
public class Recycler_Favorit extends RecyclerView.Adapter<Recycler_Favorit.Holder> {
    private final Activity activity;
    private final ArrayList<list_favorite> data;

    public Recycler_Favorit(Activity activity, ArrayList<list_favorite> data) {
        this.activity = activity;
        this.data = data;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.cardview_favorit, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final list_favorite fav = data.get(position);
        holder.txt_nama_fav.setText(fav.getNama_barang());
        holder.txt_harga_fav.setText(GueUtils.getAngkaHarga(fav.getHarga_barang()));
        if (!fav.getUrl_gambar_barang().isEmpty()) {
            Picasso.with(activity).load(fav.getUrl_gambar_barang()).into(holder.img_fav);
        }
        holder.btn_hapus_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapusFavorit(fav);
            }
        });
    }

    private void hapusFavorit(final list_favorite fav) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", activity.getString(R.string.endpoint) + "akun/favorite/add_favorite.php");
        params.put("id_barang", fav.getId_barang());
        GueUtils.showSimpleProgressDialog(activity, "Tunggu sebentar", "Menghapus dari favorit...", true);
        new HttpRequesterNew(activity, params, 1, new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response, int serviceCode) {
                int posisi = data.indexOf(fav);
                if (GueUtils.cekStatusRespon(response) && posisi >= 0) {
                    data.remove(posisi);
                    notifyItemRemoved(posisi);
                    Toasty.success(activity, "Produk dihapus dari favorit", Toast.LENGTH_SHORT).show();
                } else {
                    Toasty.error(activity, "Produk gagal dihapus dari favorit", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onTimeOut() {
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView img_fav;
        final TextView txt_nama_fav, txt_harga_fav;
        final Button btn_hapus_fav;

        Holder(View v) {
            super(v);
            img_fav = v.findViewById(R.id.img_fav);
            txt_nama_fav = v.findViewById(R.id.txt_nama_fav);
            txt_harga_fav = v.findViewById(R.id.txt_harga_fav);
            btn_hapus_fav = v.findViewById(R.id.btn_hapus_fav);
        }
    }
}
