/*
 * Lists the customer's notifications from get_semua_notif.php and opens one when it is tapped.
 * Both requests report back to onTaskCompleted, which tells them apart by service code. Code 1
 * fills list_notif, which the inner adapter also holds. Code 2 carries a single notification whose
 * destination, title and body are passed to GueUtils.openNotification. A tap marks the row as read
 * locally first, so its "Baru" tag disappears before the server answers.
 */
package co.gartevel.NOTIFIKASI;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;
import es.dmoral.toasty.Toasty;

/**
 * Layar notifikasi: notifikasi pelanggan, terbaru dulu, yang belum dibaca bertanda "Baru". Ketukan
 * mengambil notifikasi itu lewat get_notif_id.php (server menandainya dibaca, badge header ikut
 * turun) lalu membukanya seperti notifikasi push (GueUtils.openNotification).
 */
public class NotifikasiActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    RecyclerView rv_daftar;
    ProgressBar progress_daftar;
    TextView txt_kosong;
    /**
     * The inner adapter reads this same list, so filling it and then notifying the adapter is all
     * the display needs.
     */
    final ArrayList<list_notifikasi> list_notif = new ArrayList<>();
    Recycler_Notifikasi adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar);
        setTitle("Notifikasi");
        rv_daftar = findViewById(R.id.rv_daftar);
        progress_daftar = findViewById(R.id.progress_daftar);
        txt_kosong = findViewById(R.id.txt_kosong);
        txt_kosong.setText("Belum ada notifikasi");

        rv_daftar.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Recycler_Notifikasi(this, list_notif);
        rv_daftar.setAdapter(adapter);

        HashMap<String, String> data = new HashMap<>();
        data.put("url", getString(R.string.endpoint) + "akun/notifikasi/get_semua_notif.php");
        // The full list is requested once, when the screen is created, with service code 1.
        new HttpRequesterNew(this, data, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        try {
            JSONObject hasil = new JSONObject(response);
            if (serviceCode == 1) {
                // The progress bar is hidden only for the list response. A tap's response leaves
                // it alone.
                progress_daftar.setVisibility(View.GONE);
                // When the status is not "ok", nothing is added, and the next line then shows the
                // empty text if the list is still empty.
                if (hasil.optString("status").equals("ok")) {
                    JSONArray data = hasil.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        list_notif.add(new list_notifikasi(object.optString("id_notifikasi"), object.optString("judul_notif"),
                                object.optString("isi_notif"), object.optBoolean("dibaca")));
                    }
                    adapter.notifyDataSetChanged();
                }
                txt_kosong.setVisibility(list_notif.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (serviceCode == 2 && hasil.optString("status").equals("ok")) {
                // sama dengan notifikasi push yang dibuka di Dashboard_New
                JSONObject data = hasil.optJSONObject("data");
                // The notification's destination type and destination are passed along with its
                // title and body, exactly as the response gives them.
                GueUtils.openNotification(this, data.optString("tipe_tujuan"), data.optString("tujuan"), data.optString("judul_notif"), data.optString("isi_notif"));
            }
        } catch (JSONException e) {
            // If the response is not JSON at all, the exception comes from the first parse, before
            // the progress bar is hidden for code 1.
            Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * This is an inner, non-static class, so it can call getString and pass
     * NotifikasiActivity.this as the request listener.
     */
    public class Recycler_Notifikasi extends RecyclerView.Adapter<Recycler_Notifikasi.ViewHolder> {
        private final Activity activity;
        private final ArrayList<list_notifikasi> rvData;

        Recycler_Notifikasi(Activity activity, ArrayList<list_notifikasi> rvData) {
            this.activity = activity;
            this.rvData = rvData;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_daftar_pesan, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final list_notifikasi notif = rvData.get(position);
            holder.txt_judul_pesan.setText(notif.getJudul_notif());
            holder.txt_isi_pesan.setText(notif.getIsi_notif());
            // The text is always "Baru", and only its visibility carries the read state.
            // Visibility is set on every bind because holders are recycled between rows.
            holder.txt_tanda_pesan.setText("Baru");
            holder.txt_tanda_pesan.setVisibility(notif.isDibaca() ? View.GONE : View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is marked read before the request is sent, and it stays read locally
                    // whatever the request returns.
                    notif.setDibaca(true);
                    // The holder's current adapter position is used rather than the bound
                    // position, which can be stale by the time of the tap.
                    notifyItemChanged(holder.getAdapterPosition());
                    HashMap<String, String> data = new HashMap<>();
                    data.put("url", getString(R.string.endpoint) + "akun/notifikasi/get_notif_id.php");
                    data.put("id_notifikasi", notif.getId_notifikasi());
                    // Service code 2 sends the reply to the code-2 branch of onTaskCompleted,
                    // which opens the notification.
                    new HttpRequesterNew(activity, data, 2, NotifikasiActivity.this);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txt_judul_pesan, txt_isi_pesan, txt_tanda_pesan;

            ViewHolder(View view) {
                super(view);
                txt_judul_pesan = view.findViewById(R.id.txt_judul_pesan);
                txt_isi_pesan = view.findViewById(R.id.txt_isi_pesan);
                txt_tanda_pesan = view.findViewById(R.id.txt_tanda_pesan);
            }
        }
    }
}
