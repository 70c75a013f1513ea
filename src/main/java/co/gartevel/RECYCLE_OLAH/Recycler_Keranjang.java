/*
 * Binds each list_keranjang entry to a cart row. Only when the hosting Activity is a
 * KeranjangBelanja does it show the edit controls and send their taps back to that activity's
 * ubahJumlah and hapus. The adapter never edits the list or any quantity itself. It passes the
 * item and the wanted quantity, so any range check, such as a quantity below 1, is left to the
 * activity. A change the activity makes to the list appears here because the same list object is
 * held.
 */
package co.gartevel.RECYCLE_OLAH;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.gartevel.DATA_OBJEK.list_keranjang;
import co.gartevel.GueUtils;
import co.gartevel.KONFIRMASI.KeranjangBelanja;
import co.gartevel.R;

/**
 * Baris produk keranjang dan pesanan: nama, varian, jumlah x harga dan subtotal. Di KeranjangBelanja
 * jumlah bisa dikurangi/ditambah dan baris dihapus; di layar pesanan hanya ditampilkan.
 */
public class Recycler_Keranjang extends RecyclerView.Adapter<Recycler_Keranjang.Holder> {
    private final Activity activity;
    /**
     * The caller's list is held by reference and read on every bind and count.
     */
    private final ArrayList<list_keranjang> data;

    public Recycler_Keranjang(Activity activity, ArrayList<list_keranjang> data) {
        this.activity = activity;
        this.data = data;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.cardview_keranjang, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final list_keranjang item = data.get(position);
        holder.txt_nama_keranjang.setText(item.getNama_produk());
        holder.txt_varian_keranjang.setText(item.getVarian());
        // A variant of exactly "-" hides the label, and any other value shows it. getVarian() must
        // not be null, because equals is called on it.
        holder.txt_varian_keranjang.setVisibility(item.getVarian().equals("-") ? View.GONE : View.VISIBLE);
        // For example, jumlah 2 gives "2 x " followed by GueUtils' formatting of the unit price.
        // The subtotal below comes from the item as given and is not recomputed here.
        holder.txt_harga_keranjang.setText(item.getJumlah() + " x " + GueUtils.getAngkaHarga(item.getHarga()));
        holder.txt_subtotal_keranjang.setText(GueUtils.getAngkaHarga(item.getSubtotal()));
        // The activity type alone selects the editable mode. In any other activity no listeners
        // are set and the visibility of the edit row is left as inflated.
        if (activity instanceof KeranjangBelanja) {
            final KeranjangBelanja keranjang = (KeranjangBelanja) activity;
            holder.linier_ubah_keranjang.setVisibility(View.VISIBLE);
            // getJumlah() is read when the button is clicked, not when the row is bound. With
            // jumlah 1, a tap on minus requests ubahJumlah(item, 0), because no lower bound is
            // applied here.
            holder.btn_kurang.setOnClickListener(v -> keranjang.ubahJumlah(item, item.getJumlah() - 1));
            holder.btn_tambah.setOnClickListener(v -> keranjang.ubahJumlah(item, item.getJumlah() + 1));
            // The item object is passed rather than the position, so the activity must locate it
            // in its own list.
            holder.btn_hapus.setOnClickListener(v -> keranjang.hapus(item));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the four labels, the edit container and its three buttons, found once per card.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView txt_nama_keranjang, txt_varian_keranjang, txt_harga_keranjang, txt_subtotal_keranjang;
        final LinearLayout linier_ubah_keranjang;
        final View btn_kurang, btn_tambah, btn_hapus;

        Holder(View v) {
            super(v);
            txt_nama_keranjang = v.findViewById(R.id.txt_nama_keranjang);
            txt_varian_keranjang = v.findViewById(R.id.txt_varian_keranjang);
            txt_harga_keranjang = v.findViewById(R.id.txt_harga_keranjang);
            txt_subtotal_keranjang = v.findViewById(R.id.txt_subtotal_keranjang);
            linier_ubah_keranjang = v.findViewById(R.id.linier_ubah_keranjang);
            btn_kurang = v.findViewById(R.id.btn_kurang);
            btn_tambah = v.findViewById(R.id.btn_tambah);
            btn_hapus = v.findViewById(R.id.btn_hapus);
        }
    }
}
