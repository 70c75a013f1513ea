/*
 * Shows a member's balance mutation history in a RecyclerView, drawing every entry from a list the
 * caller owns and changes through addData, addNullData and removeNull. getItemViewType sorts each
 * position into a data card, a "nodata" placeholder or a null loading footer, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills only data cards:
 * getInfoMutasi builds the mutation label, getPerhitunganPerubahan builds the before-and-after
 * balance line, and tipe_jumlah picks green or red styling. A footer must be added with
 * addNullData before removeNull is called, because removeNull drops whatever entry sits last.
 */
package co.gartevel.FRAGMENT_UTAMA.SALDO;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.gartevel.GueUtils;
import co.gartevel.R;

import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Recycler_HistorySaldoMember extends RecyclerView.Adapter<Recycler_HistorySaldoMember.ViewHolder>  {

    /**
     * The adapter keeps the caller's list reference rather than its own copy, so addData and
     * addNullData append to the same list the caller passed in. Any change the caller makes to it
     * directly still needs a notify call.
     */
    ArrayList<list_historysaldomember> list_historysaldomember;
    Context context;
    /**
     * The German locale groups thousands with a dot, so 1500000 formats as 1.500.000.
     * getPerhitunganPerubahan uses it for the previous-balance and amount figures.
     */
    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.GERMAN);


    public Recycler_HistorySaldoMember(Context context, ArrayList<list_historysaldomember> list_historysaldomember) {
        this.context = context;

        this.list_historysaldomember = list_historysaldomember;
    }


    /**
     * The base holder carries no views. Both ProgressViewHolder and DataViewHolder extend it, so
     * onCreateViewHolder can return either one under the adapter's single holder type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets a data card, a "nodata" entry (type 1) the empty-history row and the
        // null footer (type 2) the loading layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_saldo_mutasi, parent, false);
            return new DataViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saldo_nodata, parent, false);
            return new ProgressViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    /**
     * A null entry is the loading footer (2). An entry whose informasi_catatan is exactly "nodata"
     * is the empty-history placeholder (1). Anything else is a data card (0). These codes must
     * stay in step with the branches in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (getListFromPosition(position) != null) {
            if (getListFromPosition(position).getInformasi_catatan().equals("nodata")) {
                return 1;
            } else {
                return 0;
            }
        } else
            return 2;
    }

    @Override
    public int getItemCount() {
        return list_historysaldomember.size();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Placeholder and footer holders have no views to fill, so only data cards are bound.
        if (holder instanceof DataViewHolder) {
            final DataViewHolder dataViewHolder = (DataViewHolder) holder;

            // An empty URL skips the Picasso load and clears the image a recycled holder showed.
            if (!getListFromPosition(position).loadUrl().equals("")) {
                Picasso.with(context)
                        .load(getListFromPosition(position).loadUrl())
                        .placeholder(R.drawable.progress_image)
                        .into(dataViewHolder.img_historysaldo);
            } else {
                Picasso.with(context).cancelRequest(dataViewHolder.img_historysaldo);
                dataViewHolder.img_historysaldo.setImageDrawable(null);
            }

            dataViewHolder.txt_historysaldo_tipemutasi.setText(capitalize(getListFromPosition(position).getTipe_mutasi()));

            dataViewHolder.txt_historysaldo_tanggal.setText(getListFromPosition(position).getTanggal_compact());

            // The literal text "null" marks an entry with no admin note. Any other value is
            // appended on a second line under the mutation label.
            if (getListFromPosition(position).getCatatan_saldo().equals("null")) {
                dataViewHolder.txt_historysaldo_infomutasi.setText(
                        getInfoMutasi(getListFromPosition(position).getTipe_jumlah(), getListFromPosition(position).getTipe_mutasi())
                );
            } else {
                dataViewHolder.txt_historysaldo_infomutasi.setText(
                        getInfoMutasi(getListFromPosition(position).getTipe_jumlah(), getListFromPosition(position).getTipe_mutasi()) + "\n" +
                                getListFromPosition(position).getCatatan_saldo()
                );
            }

            // Only "tambah" counts as a credit. Any other tipe_jumlah is styled as a debit, with a
            // minus sign and red colours. Both branches set the text colour and the background
            // tint, so a recycled holder never keeps the previous entry's colours.
            if (getListFromPosition(position).getTipe_jumlah().equals("tambah")) {
                dataViewHolder.txt_historysaldo_dana.setText("+ " + GueUtils.getAngkaHarga(getListFromPosition(position).getJumlah_dana()));
                dataViewHolder.txt_historysaldo_dana.setTextColor(Color.parseColor("#1FAA80"));
                dataViewHolder.txt_historysaldo_tipemutasi.setTextColor(Color.parseColor("#38b08c"));
                dataViewHolder.txt_historysaldo_tipemutasi.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorhistorygreen));
            } else {
                dataViewHolder.txt_historysaldo_dana.setText("- " + GueUtils.getAngkaHarga(getListFromPosition(position).getJumlah_dana()));
                dataViewHolder.txt_historysaldo_dana.setTextColor(Color.parseColor("#D65046"));
                dataViewHolder.txt_historysaldo_tipemutasi.setTextColor(Color.parseColor("#db4b6a"));
                dataViewHolder.txt_historysaldo_tipemutasi.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorhistoryred));
            }

            dataViewHolder.txt_historysaldo_perubahansaldo.setText(
                    getPerhitunganPerubahan(getListFromPosition(position).getJumlah_dana(),
                            getListFromPosition(position).getSaldo_terakhir(),
                            getListFromPosition(position).getTipe_jumlah())
            );
            // Panel detail tertutup lagi, holder bisa membawa panel entri sebelumnya
            dataViewHolder.linier_riwyatsaldo_more.setVisibility(View.GONE);

            // The detail texts are filled only when the panel opens. They read the entry at the
            // holder's adapter position at click time rather than the position it was bound with,
            // so the details match the entry the holder shows at that moment.
            dataViewHolder.btn_more_riwayatsaldo.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    if (dataViewHolder.linier_riwyatsaldo_more.getVisibility() == View.VISIBLE) {
                        dataViewHolder.linier_riwyatsaldo_more.setVisibility(View.GONE);
                    } else {
                        dataViewHolder.linier_riwyatsaldo_more.setVisibility(View.VISIBLE);
                        if (!getListFromPosition(holder.getAdapterPosition()).getCatatan_saldo().equals("null")) {
                            dataViewHolder.txt_historysaldo_next_catatanadmin.setText(getListFromPosition(holder.getAdapterPosition()).getCatatan_saldo());
                        } else {
                            dataViewHolder.txt_historysaldo_next_catatanadmin.setText("-");
                        }
                        dataViewHolder.txt_historysaldo_next_catatan.setText(getListFromPosition(holder.getAdapterPosition()).getInformasi_catatan());
                        dataViewHolder.txt_historysaldo_next_tanggal.setText(getListFromPosition(holder.getAdapterPosition()).getTanggal());

                    }
                }
            });
        }
    }

    /**
     * Rebuilds the arithmetic from the balance after the mutation: a credit subtracts the amount
     * to get the previous balance, and a debit adds it back. Example: "tambah" with saldo_terakhir
     * 150000 and jumlah_dana 50000 gives 100000, shown as "100.000 + 50.000 = " followed by
     * GueUtils.getAngkaHarga(150000). A saldo_terakhir of 0 is treated as unrecorded and yields
     * "Belum terdata" instead.
     */
    private String getPerhitunganPerubahan(int jumlah_dana,int saldo_terakhir,String tipe_jumlah) {
        if(saldo_terakhir==0)
        {
            return "Belum terdata";
        }
        else {
            if (tipe_jumlah.equals("tambah")) {
                int saldo_sebelumnya=saldo_terakhir-jumlah_dana;
                String terakhir=GueUtils.getAngkaHarga(saldo_terakhir);


                return formatter.format(saldo_sebelumnya) + " + " + formatter.format(jumlah_dana) + " = " + terakhir;
            } else {
                int saldo_sebelumnya=saldo_terakhir+jumlah_dana;
                String terakhir=GueUtils.getAngkaHarga(saldo_terakhir);

                return formatter.format(saldo_sebelumnya) + " - " + formatter.format(jumlah_dana) + " = " + terakhir;
            }
        }

    }

    /**
     * Maps tipe_mutasi to a label, with one table for credits ("tambah") and one for debits. The
     * same key, such as "manual" or "transaksi", reads differently in each direction. An unknown
     * key gives an empty label.
     */
    private String getInfoMutasi(String tipe_jumlah, String tipe_mutasi) {
        if (tipe_jumlah.equals("tambah")) {
            switch (tipe_mutasi) {
                case "poin":
                    return "Convert Poin ke Saldo";
                case "referral":
                    return "Komisi Referral";
                case "topup":
                    return "TopUp dikonfirmasi";
                case "manual":
                    return "Penambahan Saldo";
                case "transaksi":
                    return "Transaksi gagal/dibatalkan";
                default:
                    return "";
            }
        } else {
            switch (tipe_mutasi) {
                case "transaksi":
                    return "Transaksi dengan saldo";
                case "withdraw":
                    return "Pencairan Dana";
                case "manual":
                    return "Pengurangan Saldo";
                default:
                    return "";
            }
        }
    }


    /**
     * Appends a null entry at the end, which getItemViewType turns into the loading footer (type
     * 2).
     */
    public void addNullData() {
        list_historysaldomember.add(null);
        notifyItemInserted(list_historysaldomember.size() - 1);
    }

    /**
     * Removes the last entry, which is expected to be the footer from addNullData. After removal,
     * size() equals the index that was removed, which is why notifyItemRemoved gets size() and not
     * size() - 1.
     */
    public void removeNull() {
        list_historysaldomember.remove(list_historysaldomember.size() - 1);
        notifyItemRemoved(list_historysaldomember.size());
    }

    /**
     * Appends a page of entries and redraws every row. A footer still in the list would end up
     * between the old and new entries, so removeNull has to run first.
     */
    public void addData(ArrayList<list_historysaldomember> list_historysaldomembers) {
        list_historysaldomember.addAll(list_historysaldomembers);
        notifyDataSetChanged();
    }

    class ProgressViewHolder extends ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Upper-cases only the first character, so "topup" becomes "Topup" and the rest stays as it
     * is.
     */
    private String capitalize(String capString) {
        return capString.substring(0, 1).toUpperCase() + capString.substring(1);
    }

    /**
     * Looks up every view once when the holder is created, so each later bind reuses the same
     * references.
     */
    class DataViewHolder extends ViewHolder {
        TextView txt_historysaldo_tanggal;
        ImageView img_historysaldo;
        TextView txt_historysaldo_infomutasi;
        TextView txt_historysaldo_tipemutasi;
        TextView txt_historysaldo_dana;
        TextView txt_historysaldo_perubahansaldo;
        TextView btn_more_riwayatsaldo;
        LinearLayout linier_riwyatsaldo_more;
        TextView txt_historysaldo_next_catatanadmin;
        TextView txt_historysaldo_next_catatan;
        TextView txt_historysaldo_next_tanggal;

        public DataViewHolder(View itemView) {
            super(itemView);

            txt_historysaldo_tanggal = itemView.findViewById(R.id.txt_historysaldo_tanggal);
            txt_historysaldo_tipemutasi = itemView.findViewById(R.id.txt_historysaldo_tipemutasi);
            txt_historysaldo_infomutasi = itemView.findViewById(R.id.txt_historysaldo_infomutasi);
            txt_historysaldo_dana = itemView.findViewById(R.id.txt_historysaldo_dana);
            img_historysaldo = itemView.findViewById(R.id.img_historysaldo);
            txt_historysaldo_perubahansaldo = itemView.findViewById(R.id.txt_historysaldo_perubahansaldo);
            btn_more_riwayatsaldo = itemView.findViewById(R.id.btn_more_riwayatsaldo);
            linier_riwyatsaldo_more = itemView.findViewById(R.id.linier_riwyatsaldo_more);
            txt_historysaldo_next_catatanadmin = itemView.findViewById(R.id.txt_historysaldo_next_catatanadmin);
            txt_historysaldo_next_catatan = itemView.findViewById(R.id.txt_historysaldo_next_catatan);
            txt_historysaldo_next_tanggal = itemView.findViewById(R.id.txt_historysaldo_next_tanggal);

        }
    }

    /**
     * Returns the raw entry, which is null for the loading footer; the callers above either check
     * for null or run only for data cards.
     */
    private list_historysaldomember getListFromPosition(int pos) {
        return list_historysaldomember.get(pos);
    }
}
