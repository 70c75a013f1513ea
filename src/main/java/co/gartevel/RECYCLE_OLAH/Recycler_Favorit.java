/*
 * Binds each list_favorite entry to a cardview_favorit row that shows the name, the price
 * formatted by GueUtils and an image loaded with Picasso. Tapping a row opens the product screen
 * for that entry's id. The adapter keeps the caller's list itself, not a copy, so the caller has
 * to notify the adapter after changing that list.
 */
package co.gartevel.RECYCLE_OLAH;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import co.gartevel.DATA_OBJEK.list_favorite;
import co.gartevel.GueUtils;
import co.gartevel.R;

/**
 * Daftar produk favorit. Menekan baris membuka halaman produknya.
 */
public class Recycler_Favorit extends RecyclerView.Adapter<Recycler_Favorit.Holder> {
    private final Activity activity;
    /**
     * Read on every bind and count, so it always reflects the caller's current contents.
     */
    private final ArrayList<list_favorite> data;

    public Recycler_Favorit(Activity activity, ArrayList<list_favorite> data) {
        this.activity = activity;
        this.data = data;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, but passing parent
        // still applies the card's layout params.
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.cardview_favorit, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final list_favorite fav = data.get(position);
        holder.txt_nama_fav.setText(fav.getNama_barang());
        holder.txt_harga_fav.setText(GueUtils.getAngkaHarga(fav.getHarga_barang()));
        // An empty URL skips the load. getUrl_gambar_barang() must not return null, since
        // isEmpty() is called on it.
        if (!fav.getUrl_gambar_barang().isEmpty()) {
            Picasso.with(activity).load(fav.getUrl_gambar_barang()).into(holder.img_fav);
        }
        // The listener is replaced on every bind, so a recycled holder always opens the entry it
        // currently shows, which is captured in fav.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GueUtils supplies the target intent, and the product id travels in the extra
                // "id_barang".
                Intent intent = GueUtils.getIntentProduk(activity);
                intent.putExtra("id_barang", fav.getId_barang());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the three views found once per inflated card, so binding does no lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView img_fav;
        final TextView txt_nama_fav, txt_harga_fav;

        Holder(View v) {
            super(v);
            img_fav = v.findViewById(R.id.img_fav);
            txt_nama_fav = v.findViewById(R.id.txt_nama_fav);
            txt_harga_fav = v.findViewById(R.id.txt_harga_fav);
        }
    }
}
