/*
 * Adapter for the items of one home row, given the activity, the row's item list, its orientation
 * and its widget type. The widget type picks the layout in onCreateViewHolder: the icon layout for
 * types 2 and 4, the product card otherwise. onBindViewHolder picks the binding by the item's
 * class. ListKategori opens KategoriActivity, ListKostum opens KostumPage, and anything else is
 * cast to ListUnggulan and opens the product screen. A product card also shows an add-to-cart or
 * add-to-favourite button when the item is a list_data_barang_utama whose action setting asks for
 * one.
 */
package co.gartevel.FRAGMENT_UTAMA;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.gartevel.DATA_OBJEK.list_data_barang_utama;
import co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN.ListKategori;
import co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN.ListKostum;
import co.gartevel.FRAGMENT_UTAMA.DATA_TAMPILAN.ListUnggulan;
import co.gartevel.GueUtils;
import co.gartevel.KategoriActivity;
import co.gartevel.KostumPage;
import co.gartevel.PRODUK.ProdukClass;
import co.gartevel.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Isi satu baris beranda: kategori (2), menu kostum (4) sebagai ikon bernama; unggulan (3), flash
 * sale (8) dan produk (6) sebagai kartu produk. Orientasi 1 = grid, lainnya baris mendatar.
 */
public class RecyclerUmum extends RecyclerView.Adapter<RecyclerUmum.ViewHolder> {
    private final Activity activity;
    /**
     * The element classes must match tipe_tampilan, since binding casts any item that is neither a
     * category nor a custom menu to ListUnggulan.
     */
    private final ArrayList rvData;
    private final int orientasi;
    private final int tipe_tampilan;

    public RecyclerUmum(Activity activity, ArrayList rvData, int orientasi, int tipe_tampilan) {
        this.activity = activity;
        this.rvData = rvData;
        this.orientasi = orientasi;
        this.tipe_tampilan = tipe_tampilan;
    }

    public ArrayList getRvData() {
        return rvData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // For example, a category row (2) with orientation 0 gets icon items 80dp wide, while a
        // flash sale row (8) with orientation 1 gets product cards sized by the grid.
        boolean ikon = tipe_tampilan == 2 || tipe_tampilan == 4;
        View view = LayoutInflater.from(activity).inflate(ikon ? R.layout.item_umum_ikon : R.layout.item_umum_produk, parent, false);
        // baris mendatar: lebar tetap supaya beberapa item terlihat sekaligus
        if (orientasi != 1) {
            // density converts dp to pixels, so 140dp on a density-2.0 screen gives 280px. This
            // relies on layout params existing, which inflating with the parent and attach set to
            // false provides.
            view.getLayoutParams().width = (int) (activity.getResources().getDisplayMetrics().density * (ikon ? 80 : 140));
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Views are recycled, so the product branch sets the button's visibility in both cases to
        // clear state left from an earlier item.
        Object item = rvData.get(position);
        if (item instanceof ListKategori) {
            final ListKategori kategori = (ListKategori) item;
            holder.txt_judul.setText(kategori.getNama_kategori());
            muatGambar(kategori.getGambar_kategori(), holder.img_item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, KategoriActivity.class);
                    intent.putExtra("id_kategori", kategori.getId_kategori());
                    activity.startActivity(intent);
                }
            });
        } else if (item instanceof ListKostum) {
            final ListKostum kostum = (ListKostum) item;
            holder.txt_judul.setText(kostum.getNama_page());
            muatGambar(kostum.getIcon_page(), holder.img_item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, KostumPage.class);
                    intent.putExtra("id_page", kostum.getId_page());
                    activity.startActivity(intent);
                }
            });
        } else {
            // Any other class throws ClassCastException here, so rows of types 3, 6 and 8 must
            // hold ListUnggulan or its subclasses.
            final ListUnggulan produk = (ListUnggulan) item;
            holder.txt_judul.setText(produk.getNama_barang());
            holder.txt_harga.setText(GueUtils.getAngkaHarga(produk.getHarga_barang()));
            muatGambar(produk.getUrl_gambar_barang(), holder.img_item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = GueUtils.getIntentProduk(activity);
                    intent.putExtra("id_barang", produk.getId_barang());
                    activity.startActivity(intent);
                }
            });
            // tombol aksi kartu produk sesuai pengaturan toko, sama dengan link ?aksi=cart|favorit
            final String aksi = produk instanceof list_data_barang_utama ? ((list_data_barang_utama) produk).getSetting_aksi() : "";
            // Plain ListUnggulan items get the empty action and take the else branch, so their
            // button is hidden. The action is captured as final for use in the click listener.
            if (aksi.equals("cart") || aksi.equals("favorit")) {
                holder.btn_aksi.setVisibility(View.VISIBLE);
                holder.btn_aksi.setText(aksi.equals("cart") ? "+ Keranjang" : "+ Favorit");
                holder.btn_aksi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same test as the button label, so the text and the action
                        // always agree.
                        if (aksi.equals("cart")) {
                            ProdukClass.addToKeranjang(activity, produk.getId_barang());
                        } else {
                            ProdukClass.addToFavorite(activity, produk.getId_barang());
                        }
                    }
                });
            } else {
                holder.btn_aksi.setVisibility(View.GONE);
            }
        }
    }

    private void muatGambar(String url, ImageView imageView) {
        // Empty or null URLs skip the load and leave the ImageView unchanged.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(activity).load(url).into(imageView);
        }
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    /**
     * Looks up all four views whichever layout was inflated. findViewById returns null for any
     * view that a layout lacks.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_item;
        TextView txt_judul;
        TextView txt_harga;
        Button btn_aksi;

        ViewHolder(View view) {
            super(view);
            img_item = view.findViewById(R.id.img_item_umum);
            txt_judul = view.findViewById(R.id.txt_item_umum);
            txt_harga = view.findViewById(R.id.txt_harga_item_umum);
            btn_aksi = view.findViewById(R.id.btn_aksi_item_umum);
        }
    }
}
