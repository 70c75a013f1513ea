/*
 * Shows the messages of one chat and sends new ones, both through HttpRequesterNew, with replies
 * handled in onTaskCompleted. onCreate requests get_chat.php under code 1, and the send button
 * posts to kirim_chat.php under code 2. Either successful reply carries the full message list.
 * That list replaces list_isi_chat, the same instance Recycler_Pesan reads, and the view then
 * scrolls to the last entry. The item id and name are read again from the intent extras on every
 * request.
 */
package co.gartevel.AKUN.CHAT;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
 * Layar chat tentang satu barang (extra "id_barang", "nama_barang"; "admin" untuk chat dengan
 * toko): pesannya (membukanya menandai pesan toko dibaca) dan kotak untuk mengirim pesan.
 */
public class ChatActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    RecyclerView rv_chat;
    EditText isi_chat;
    Button kirim_chat;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    final ArrayList<list_pesan> list_isi_chat = new ArrayList<>();
    Recycler_Pesan adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setTitle("Chat: " + getIntent().getStringExtra("nama_barang"));
        rv_chat = findViewById(R.id.rv_chat);
        isi_chat = findViewById(R.id.isi_chat);
        kirim_chat = findViewById(R.id.kirim_chat);

        rv_chat.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Recycler_Pesan(list_isi_chat);
        rv_chat.setAdapter(adapter);

        kirim_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input such as "   " is not sent, but a non-blank message is sent
                // untrimmed, with its surrounding spaces.
                if (!TextUtils.isEmpty(isi_chat.getText().toString().trim())) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("url", getString(R.string.endpoint) + "akun/chat/kirim_chat.php");
                    data.put("id_barang", getIntent().getStringExtra("id_barang"));
                    data.put("nama_barang", getIntent().getStringExtra("nama_barang"));
                    data.put("pesan", isi_chat.getText().toString());
                    new HttpRequesterNew(ChatActivity.this, data, 2, ChatActivity.this);
                }
            }
        });

        HashMap<String, String> data = new HashMap<>();
        data.put("url", getString(R.string.endpoint) + "akun/chat/get_chat.php");
        data.put("id_barang", getIntent().getStringExtra("id_barang"));
        // This is the initial load under code 1; the list stays empty until its reply arrives.
        new HttpRequesterNew(this, data, 1, this);
    }

    // 1: pesan chat; 2: pesan terkirim, balasannya pesan chat terbaru
    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        try {
            JSONObject hasil = new JSONObject(response);
            if (hasil.optString("status").equals("ok")) {
                // The input box is cleared only after a successful send, so a failed send leaves
                // the typed text in place for another try.
                if (serviceCode == 2) {
                    isi_chat.setText("");
                }
                // Both codes rebuild the whole list from the reply, so messages are never appended
                // one by one and cannot pile up as duplicates.
                list_isi_chat.clear();
                JSONArray data = hasil.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    list_isi_chat.add(new list_pesan(data.getJSONObject(i).optString("dari"), data.getJSONObject(i).optString("isi")));
                }
                adapter.notifyDataSetChanged();
                // The guard is needed because position size - 1 would be -1 on an empty list.
                if (!list_isi_chat.isEmpty()) {
                    rv_chat.scrollToPosition(list_isi_chat.size() - 1);
                }
            } else {
                Toasty.warning(this, "Pesan gagal dikirim", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTimeOut() {

    }

    public class Recycler_Pesan extends RecyclerView.Adapter<Recycler_Pesan.ViewHolder> {
        private final ArrayList<list_pesan> rvData;

        Recycler_Pesan(ArrayList<list_pesan> rvData) {
            this.rvData = rvData;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // pesan pelanggan sendiri di kanan, pesan toko di kiri
            holder.txt_isi_chat.setText(rvData.get(position).getIsi());
            // Only the exact value "saya" aligns to the end; any other sender, including an empty
            // string from optString, aligns to the start.
            holder.txt_isi_chat.setGravity(rvData.get(position).getDari().equals("saya") ? Gravity.END : Gravity.START);
        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txt_isi_chat;

            ViewHolder(View view) {
                super(view);
                txt_isi_chat = view.findViewById(R.id.txt_isi_chat);
            }
        }
    }
}
