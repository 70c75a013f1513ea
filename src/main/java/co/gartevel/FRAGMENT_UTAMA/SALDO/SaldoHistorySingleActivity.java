/*
 * Shows one kind of balance history as a paged list, chosen by the "tipe" intent extra. onStart
 * sets the title and action button once, and getData sends the first request at offset 0.
 * onTaskCompleted then builds either a Recycler_Saldo or a Recycler_HistorySaldoMember adapter
 * from the JSON rows. Scrolling the NestedScrollView calls onLoadMore through
 * InfiniteScrollRecycle, which appends a null loading row, waits 1.5 seconds and requests the next
 * offset. That reply (request code 2) removes the loading row and appends the new rows, while
 * request code 1 is always the first page.
 */
package co.gartevel.FRAGMENT_UTAMA.SALDO;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.gartevel.AKUN.CHAT.ImageViewerActivity;
import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.DialogKonfirmasiTopup;
import co.gartevel.DialogTopup;
import co.gartevel.FRAGMENT_UTAMA.InfiniteScrollRecycle;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaldoHistorySingleActivity extends AppCompatActivity implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    LinearLayout topup_belum_nodata;
    RecyclerView rv_riwayat_saldo_single;
    ProgressBar progress_topup;
    NestedScrollView nested_history;
    InfiniteScrollRecycle infiniteScrollRecycle;
    Button btn_top;
    /**
     * Row offset sent as the sort parameter. getData resets it to 0 and each sent load-more
     * request raises it by 10, so the requests carry 0, 10, 20 and so on.
     */
    int sort = 0;
    /**
     * The first reply creates at most one of these two adapters, depending on which list had rows.
     * onLoadMore and the page-2 handler test them in this order to find the active one.
     */
    Recycler_Saldo adapter_draw;
    Recycler_HistorySaldoMember adapter_saldo;

    /**
     * Request type from the intent. In onTaskCompleted it also decides which row class each JSON
     * object becomes: catatan_saldo builds list_historysaldomember, and any other value builds
     * list_riwayat_saldo.
     */
    String tipe;
    /**
     * Set on the first onStart, so coming back to the activity later does not reload or
     * reconfigure the list.
     */
    boolean has_load = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_topup);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        topup_belum_nodata = findViewById(R.id.topup_belum_nodata);
        rv_riwayat_saldo_single = findViewById(R.id.rv_topup);
        progress_topup = findViewById(R.id.progress_topup);
        nested_history = findViewById(R.id.nested_history);
        btn_top = findViewById(R.id.btn_top);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!has_load) {
            has_load = true;
            // Without a tipe extra nothing is configured and no request is sent.
            if (getIntent().getStringExtra("tipe") != null) {
                tipe = getIntent().getStringExtra("tipe");
                if (tipe.equals("catatan_saldo")) {
                    btn_top.setVisibility(View.GONE);
                    getSupportActionBar().setTitle("Catatan Saldo");
                } else if (tipe.equals("riwayat_topup")) {
                    btn_top.setText("TopUp " + GueUtils.getNamaSaldo(SaldoHistorySingleActivity.this));
                    getSupportActionBar().setTitle("Riwayat TopUp Saldo");
                    initializeBtnTopup();
                } else if (tipe.equals("withdraw")) {
                    // Withdrawal depends on the allow_wd flag in the settings preferences, which
                    // is false when missing. When it is off the screen closes, and the return
                    // skips getData.
                    boolean allow_wd = getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("allow_wd", false);
                    if (!allow_wd) {
                        Toasty.warning(SaldoHistorySingleActivity.this, "Fitur withdraw sudah tidak tersedia lagi", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    btn_top.setText("Withdrawal / Tarik Dana " + GueUtils.getNamaSaldo(SaldoHistorySingleActivity.this));
                    getSupportActionBar().setTitle("Pencairan Saldo");
                    initializeBtnWithdrawl();
                }
                // Reached for any non-null tipe, including values that match none of the branches
                // above; those keep the button's layout defaults and get no click listener.
                getData();
            }

        }
    }

    /**
     * The choice is made on each click, not at setup. When GueUtils.getStatusTopup is true the
     * confirmation dialog opens; otherwise a DialogTopup opens, preset with a title and the
     * current total.
     */
    public void initializeBtnTopup() {
        btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GueUtils.getStatusTopup(SaldoHistorySingleActivity.this)) {
                    /** Menampilkan Dialog Status Topup **/
                    new DialogKonfirmasiTopup().display(getSupportFragmentManager(), "Topup " + GueUtils.getNamaSaldo(SaldoHistorySingleActivity.this));
                } else {
                    /** Menampilkan halaman Topup **/
                    DialogTopup topup = new DialogTopup();
                    topup.setTitle("Topup " + GueUtils.getNamaSaldo(SaldoHistorySingleActivity.this));
                    topup.setJumlah_sekarang(GueUtils.getTotalSaldo(SaldoHistorySingleActivity.this));
                    topup.show(getSupportFragmentManager(), "example_dialog");
                }
            }
        });
    }

    /**
     * The balance is read at click time. GueUtils.getJumlah of the total is compared as text with
     * "0": zero shows an info toast, and any other value opens the withdrawal dialog with that
     * same formatted amount and a title.
     */
    public void initializeBtnWithdrawl() {
        btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!GueUtils.getJumlah(GueUtils.getTotalSaldo(SaldoHistorySingleActivity.this)).equals("0")) {
                    DialogWithDrawl drawl = new DialogWithDrawl();
                    drawl.setInfo(GueUtils.getJumlah(GueUtils.getTotalSaldo(SaldoHistorySingleActivity.this)), "Tarik Dana " + GueUtils.getNamaSaldo(SaldoHistorySingleActivity.this));
                    drawl.show(getSupportFragmentManager(), "withdraw");
                } else {
                    Toasty.info(SaldoHistorySingleActivity.this, GueUtils.getNamaSaldo(SaldoHistorySingleActivity.this) + " saat ini adalah 0", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void getData() {
        // Each of the three handled tipe values is longer than five characters, so they all pass;
        // a null or shorter tipe sends nothing.
        if (tipe != null && tipe.length() > 5) {
            /** Tipe dari intent diteruskan apa adanya ke server **/
            sort = 0;
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.endpoint) + "akun/saldo/get_riwayat_saldo_single.php");
            params.put("tipe_req", tipe);
            params.put("sort", String.valueOf(sort));

            // The reply arrives in onTaskCompleted with from equal to 1.
            new HttpRequesterNew(SaldoHistorySingleActivity.this, params, 1, this);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home in the action bar closes the screen, and the event is still passed on to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void onTaskCompleted(String response, int from) {
        if (from == 1) {
            try {
                ArrayList<list_riwayat_saldo> list_riwayat = new ArrayList<>();
                ArrayList<list_historysaldomember> list_catatan = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(response);
                // A status other than ok leaves both lists empty, which falls through to the
                // no-data view below.
                if (jsonObject.optString("status").equals("ok")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("list_catatan");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        if (tipe.equals("catatan_saldo")) {
                            // The JSON tanggal goes into the constructor's compact-date slot and
                            // tanggal_full into the full date, and url_gambar becomes the row's
                            // image URL.
                            list_catatan.add(new list_historysaldomember(jo.optString("informasi_catatan"), jo.optInt("jumlah_dana"), jo.optString("tanggal"), jo.optString("catatan_saldo"), jo.optInt("saldo_terakhir"), jo.optString("tipe_jumlah"), jo.optString("tipe_mutasi"), jo.optString("tanggal_full"),jo.optString("url_gambar")));
                        } else {
                            list_riwayat.add(new list_riwayat_saldo(jo.optString("tanggal_topup"), jo.optString("jumlah_topup"), jo.optString("status"), null, jo.optString("foto_topup")));
                        }
                    }
                }
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                // The scroll listener is attached on the first reply even when it has no rows. In
                // that case onLoadMore finds no adapter and sends nothing.
                infiniteScrollRecycle = new InfiniteScrollRecycle(linearLayoutManager, this);
                nested_history.setOnScrollChangeListener(infiniteScrollRecycle);
                rv_riwayat_saldo_single.setLayoutManager(linearLayoutManager);
                // Only one list can have rows, because tipe sends every row to the same list. The
                // first non-empty list picks the adapter; when both are empty the no-data view is
                // shown and the RecyclerView keeps no adapter.
                if (!list_riwayat.isEmpty()) {
                    adapter_draw = new Recycler_Saldo(SaldoHistorySingleActivity.this, list_riwayat);
                    rv_riwayat_saldo_single.setAdapter(adapter_draw);
                } else if (!list_catatan.isEmpty()) {
                    adapter_saldo = new Recycler_HistorySaldoMember(SaldoHistorySingleActivity.this, list_catatan);
                    rv_riwayat_saldo_single.setAdapter(adapter_saldo);
                } else {
                    topup_belum_nodata.setVisibility(View.VISIBLE);
                }
                // Hidden only after parsing succeeds; a JSONException skips this line and shows a
                // retry toast instead.
                progress_topup.setVisibility(View.GONE);

            } catch (JSONException e) {
                Toasty.warning(SaldoHistorySingleActivity.this, "Silahkan coba kembali", Toast.LENGTH_LONG).show();
            }
        } else if (from == 2) {
            try {
                // Drops the null loading row that onLoadMore appended before this request, so it
                // is not left between the old and new rows.
                if (adapter_draw != null) {
                    adapter_draw.removeNull();
                } else if (adapter_saldo != null) {
                    adapter_saldo.removeNull();
                }
                ArrayList<list_riwayat_saldo> list_riwayat = new ArrayList<>();
                ArrayList<list_historysaldomember> list_catatan = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("status").equals("ok")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("list_catatan");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        /**Response array sudah dipisahkan berdasarkan tipe**/
                        if (tipe.equals("catatan_saldo")) {
                            list_catatan.add(new list_historysaldomember(jo.optString("informasi_catatan"), jo.optInt("jumlah_dana"), jo.optString("tanggal"), jo.optString("catatan_saldo"), jo.optInt("saldo_terakhir"), jo.optString("tipe_jumlah"), jo.optString("tipe_mutasi"), jo.optString("tanggal_full"),jo.optString("url_gambar")));
                        } else {
                            list_riwayat.add(new list_riwayat_saldo(jo.optString("tanggal_topup"), jo.optString("jumlah_topup"), jo.optString("status"), null, jo.optString("foto_topup")));
                        }
                    }
                    // New rows are appended. A page with no rows, or a non-ok status, calls
                    // addEndOfRequests on the scroll listener instead.
                    if (!list_riwayat.isEmpty()) {
                        adapter_draw.addData(list_riwayat);
                    } else if (!list_catatan.isEmpty()) {
                        adapter_saldo.addData(list_catatan);
                    } else {
                        infiniteScrollRecycle.addEndOfRequests();
                    }

                } else {
                    infiniteScrollRecycle.addEndOfRequests();
                }
                infiniteScrollRecycle.setLoaded();
            } catch (JSONException e) {
                Toasty.warning(SaldoHistorySingleActivity.this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes each result on to every fragment that is currently visible, because the activity
        // handles no request code itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Posting to the RecyclerView runs the insertion on a later pass of the main thread,
        // outside the scroll callback that called onLoadMore.
        rv_riwayat_saldo_single.post(new Runnable() {
            @Override
            public void run() {
                /**Add data Null, maksudnya ya untuk menambahkan Item Loading**/
                if (adapter_draw != null) {
                    adapter_draw.addNullData();
                } else {
                    if (adapter_saldo != null) {
                        adapter_saldo.addNullData();
                    }
                }
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when the activity is closing or the first reply produced no adapter.
                // Sort is raised only when the request is actually sent, so a skipped call does
                // not move the offset.
                if (!SaldoHistorySingleActivity.this.isFinishing() && (adapter_draw != null || adapter_saldo != null)) {
                    sort += 10;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", getString(R.string.endpoint) + "akun/saldo/get_riwayat_saldo_single.php");
                    params.put("tipe_req", tipe);
                    params.put("sort", String.valueOf(sort));

                    // Request code 2 sends the reply to the append path in onTaskCompleted.
                    new HttpRequesterNew(SaldoHistorySingleActivity.this, params, 2, SaldoHistorySingleActivity.this);
                    /**Request ini hampir sama dengan request = 1*/
                }
            }
        }, 1500);


    }

    /**
     * Keeps the list it was given rather than a copy, so addData and the null placeholder change
     * that same list. Null entries are drawn as loading rows.
     */
    public class Recycler_Saldo extends RecyclerView.Adapter<Recycler_Saldo.ViewHolder> {

        private ArrayList<list_riwayat_saldo> rvData;
        private final Activity activity;

        Recycler_Saldo(Activity activity, ArrayList<list_riwayat_saldo> dataset) {
            this.rvData = dataset;
            this.activity = activity;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // View type 0 becomes a data card and any other type a loading row, matching
            // getItemViewType.
            if (viewType == 0) {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.cardview_saldo, viewGroup, false);
                return new Recycler_Saldo.DataViewHolder(view);
            } else {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_loading, viewGroup, false);
                return new Recycler_Saldo.ProgressViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            if (holder instanceof Recycler_Saldo.DataViewHolder) {
                ((DataViewHolder) holder).status_topup.setText(rvData.get(position).getStatus());
                ((DataViewHolder) holder).tanggal_topup.setText(rvData.get(position).getTanggal_topup());
                ((DataViewHolder) holder).jumlah_topup.setText(GueUtils.getAngkaHarga(rvData.get(position).getJumlah_topup()));
                ((DataViewHolder) holder).card_saldo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the row at click time through getAdapterPosition, because rows can
                        // shift after binding when loading rows are added or removed. The check
                        // rejects both the text null and an empty string before opening the image
                        // viewer with the URL.
                        if (rvData.get(holder.getAdapterPosition()).getFoto().equals("null") || rvData.get(holder.getAdapterPosition()).getFoto().equals("")) {
                            Toasty.info(activity, "Belum ada foto yang diupload", Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(activity, ImageViewerActivity.class);
                            intent.putExtra("url", rvData.get(holder.getAdapterPosition()).getFoto());
                            activity.startActivity(intent);
                        }

                    }
                });
                // Visibility is set on both branches because a recycled holder keeps the state of
                // the row it showed before.
                if (rvData.get(position).getInformasi() != null) {
                    ((DataViewHolder) holder).linier_informasi_saldo.setVisibility(View.VISIBLE);
                    ((DataViewHolder) holder).informasi_catatan_saldo.setText(rvData.get(position).getInformasi());
                    ((DataViewHolder) holder).informasi_catatan_saldo.setVisibility(View.VISIBLE);
                } else {
                    ((DataViewHolder) holder).informasi_catatan_saldo.setVisibility(View.GONE);
                }
                // A status of Saldo Masuk gets a light green card, and every other status is reset
                // to white, which recycled cards need.
                if (rvData.get(position).getStatus().equals("Saldo Masuk")) {
                    ((DataViewHolder) holder).card_saldo.setCardBackgroundColor(Color.parseColor("#EFFAEF"));
                } else {
                    ((DataViewHolder) holder).card_saldo.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            } else if (holder instanceof Recycler_Saldo.ProgressViewHolder) {

            }
        }

        /**
         * A null entry is the loading placeholder and gets type 1; every real row gets 0.
         */
        @Override
        public int getItemViewType(int position) {
            /**Menentukan view mana yang ditampilkan**/
            return rvData.get(position) != null ? 0 : 1;
        }


        /**
         * Digunakan saat Load More, bertujuan untuk menambahkan item yang berupa loading</br>
         */
        public void addNullData() {
            // The placeholder is always appended at the end, which lets removeNull drop the last
            // item.
            rvData.add(null);
            notifyItemInserted(rvData.size() - 1);
        }

        /**
         * Digunakan untuk menghapus item Loading</br>
         */
        public void removeNull() {
            // Assumes the last item is the placeholder. After removal the old last index equals
            // the new size: with 11 items, index 10 is removed, the size becomes 10, and
            // notifyItemRemoved(10) reports that same position.
            rvData.remove(rvData.size() - 1);
            notifyItemRemoved(rvData.size());
        }

        /**
         * Digunakan untuk menambah data dengan notifyDataSetChanged()
         */
        public void addData(ArrayList<list_riwayat_saldo> newData) {
            // Rows are appended after the existing ones, and then the whole list is redrawn rather
            // than only the inserted range.
            rvData.addAll(newData);
            notifyDataSetChanged();
        }


        /**
         * Looks up the card's views once per inflated view, so binding does not search for them
         * again.
         */
        class DataViewHolder extends ViewHolder {
            LinearLayout linier_informasi_saldo;
            TextView tanggal_topup, jumlah_topup, status_topup;
            CardView card_saldo;
            TextView informasi_catatan_saldo;

            DataViewHolder(View view) {
                super(view);
                linier_informasi_saldo = view.findViewById(R.id.linier_informasi_saldo);
                tanggal_topup = view.findViewById(R.id.tanggal_topup);
                jumlah_topup = view.findViewById(R.id.jumlah_topup);
                status_topup = view.findViewById(R.id.status_topup);
                card_saldo = view.findViewById(R.id.cardview_saldo);
                informasi_catatan_saldo = view.findViewById(R.id.informasi_catatan_saldo);
            }

        }

        /**
         * Needs no fields, since the loading layout is shown as inflated.
         */
        class ProgressViewHolder extends ViewHolder {
            ProgressViewHolder(View view) {
                super(view);
            }

        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }


        /**
         * Common base type, so onCreateViewHolder can return either holder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ViewHolder(View v) {
                super(v);
            }
        }

    }
}
