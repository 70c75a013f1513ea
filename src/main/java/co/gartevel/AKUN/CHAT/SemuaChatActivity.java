/*
 * Lists each chat of the customer with its latest message and unread count, and opens ChatActivity
 * for a tapped row. The list is fetched from get_semua_chat.php in onResume. That means it is
 * requested on first show and again each time the screen returns to the front. The reply refills
 * list_semua_chat, the same instance the adapter reads, and the empty-state text shows whenever
 * the refilled list has no rows.
 */
package co.gartevel.AKUN.CHAT;

import android.app.Activity;
import android.content.Intent;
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
import co.gartevel.HttpRequesterNew;
import co.gartevel.R;
import es.dmoral.toasty.Toasty;

/**
 * Layar semua chat pelanggan: barang, pesan terakhir dan jumlah belum dibaca; baris membuka
 * ChatActivity. Dimuat ulang setiap tampil, jadi jumlah belum dibaca turun setelah chat dibuka.
 * Dari notifikasi chat admin dibuka dengan extra "admin" = "admin".
 */
public class SemuaChatActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    RecyclerView rv_daftar;
    ProgressBar progress_daftar;
    TextView txt_kosong;
    /**
     * Held by the adapter as the same instance, so it is refilled in place rather than replaced.
     */
    final ArrayList<list_chat> list_semua_chat = new ArrayList<>();
    Recycler_Chat adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar);
        // Comparing from the literal keeps a missing extra (null) from throwing; only the exact
        // value "admin" gives the admin title.
        setTitle("admin".equals(getIntent().getStringExtra("admin")) ? "Chat Admin" : "Semua Chat");
        rv_daftar = findViewById(R.id.rv_daftar);
        progress_daftar = findViewById(R.id.progress_daftar);
        txt_kosong = findViewById(R.id.txt_kosong);
        // This text becomes visible only when onTaskCompleted finds the loaded list empty.
        txt_kosong.setText("Belum ada chat");

        rv_daftar.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Recycler_Chat(this, list_semua_chat);
        rv_daftar.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The progress bar is hidden in onTaskCompleted and not shown again here, so later reloads
        // run without it.
        HashMap<String, String> data = new HashMap<>();
        data.put("url", getString(R.string.endpoint) + "akun/chat/get_semua_chat.php");
        new HttpRequesterNew(this, data, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        // Hidden before parsing, so it also disappears when the reply is not valid JSON.
        progress_daftar.setVisibility(View.GONE);
        try {
            JSONObject hasil = new JSONObject(response);
            // Cleared before the status check, so a reply whose status is not "ok" leaves an empty
            // list and the "Belum ada chat" text instead of stale rows.
            list_semua_chat.clear();
            if (hasil.optString("status").equals("ok")) {
                JSONArray data = hasil.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    // optInt yields 0 when "belum_dibaca" is missing or not a number, which hides
                    // that row's badge.
                    list_semua_chat.add(new list_chat(object.optString("id_barang"), object.optString("nama_barang"),
                            object.optString("pesan_terakhir"), object.optInt("belum_dibaca")));
                }
            }
            adapter.notifyDataSetChanged();
            txt_kosong.setVisibility(list_semua_chat.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTimeOut() {

    }

    public class Recycler_Chat extends RecyclerView.Adapter<Recycler_Chat.ViewHolder> {
        private final Activity activity;
        private final ArrayList<list_chat> rvData;

        Recycler_Chat(Activity activity, ArrayList<list_chat> rvData) {
            this.activity = activity;
            this.rvData = rvData;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_daftar_pesan, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final list_chat chat = rvData.get(position);
            holder.txt_judul_pesan.setText(chat.getNama_barang());
            holder.txt_isi_pesan.setText(chat.getPesan_terakhir());
            holder.txt_tanda_pesan.setText(String.valueOf(chat.getBelum_dibaca()));
            // A count of 0 or below hides the badge; a count of 3 shows "3".
            holder.txt_tanda_pesan.setVisibility(chat.getBelum_dibaca() > 0 ? View.VISIBLE : View.GONE);
            // The listener is set on every bind and captures this row's chat, so a recycled view
            // opens the chat it is currently showing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // sama dengan notifikasi push chat barang
                    Intent intent = new Intent(activity, ChatActivity.class);
                    // ChatActivity uses both extras: the id for its requests, and the name for its
                    // title and the send request.
                    intent.putExtra("id_barang", chat.getId_barang());
                    intent.putExtra("nama_barang", chat.getNama_barang());
                    activity.startActivity(intent);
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
