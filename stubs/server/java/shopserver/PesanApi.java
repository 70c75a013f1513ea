package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the shop server replacement: the customer's notifications and chats. State per id_user:
 * "notifikasi" [{id_notifikasi, tipe_tujuan, tujuan, judul_notif, isi_notif, dibaca}], newest
 * last, and "chat" [{id_barang, nama_barang, pesan:[{dari:"saya"|"toko", isi, dibaca}]}]; the
 * shop's messages are unread until the customer opens the chat.
 */
class PesanApi {
    static void daftar(ShopServer s) {
        // terbaru dulu
        s.daftar("akun/notifikasi/get_semua_notif.php", p -> {
            JSONArray notifikasi = AkunApi.milik(s, "notifikasi", p.akun());
            JSONArray data = new JSONArray();
            for (int i = notifikasi.length() - 1; i >= 0; i--) {
                data.put(notifikasi.getJSONObject(i));
            }
            return data.length() == 0 ? Permintaan.status("none") : Permintaan.ok().put("data", data);
        });

        s.daftar("akun/chat/get_semua_chat.php", p -> {
            JSONArray chat = AkunApi.milik(s, "chat", p.akun());
            JSONArray data = new JSONArray();
            for (int i = 0; i < chat.length(); i++) {
                JSONObject c = chat.getJSONObject(i);
                JSONArray pesan = c.getJSONArray("pesan");
                data.put(new JSONObject().put("id_barang", c.getString("id_barang")).put("nama_barang", c.getString("nama_barang"))
                        .put("pesan_terakhir", pesan.length() > 0 ? pesan.getJSONObject(pesan.length() - 1).getString("isi") : "")
                        .put("belum_dibaca", belumDibaca(c)));
            }
            return data.length() == 0 ? Permintaan.status("none") : Permintaan.ok().put("data", data);
        });

        // pesan satu chat; pesan toko kini terbaca
        s.daftar("akun/chat/get_chat.php", p -> {
            JSONObject chat = chat(s, p.akun(), p.get("id_barang"));
            JSONArray pesan = chat == null ? new JSONArray() : chat.getJSONArray("pesan");
            for (int i = 0; i < pesan.length(); i++) {
                if (pesan.getJSONObject(i).has("dibaca")) {
                    pesan.getJSONObject(i).put("dibaca", true);
                }
            }
            return Permintaan.ok().put("data", pesan);
        });

        // chat yang belum ada dibuat dengan nama barang yang dikirim
        s.daftar("akun/chat/kirim_chat.php", p -> {
            JSONObject akun = p.akun();
            JSONObject chat = chat(s, akun, p.get("id_barang"));
            if (chat == null) {
                chat = new JSONObject().put("id_barang", p.get("id_barang")).put("nama_barang", p.get("nama_barang"))
                        .put("pesan", new JSONArray());
                AkunApi.milik(s, "chat", akun).put(chat);
            }
            chat.getJSONArray("pesan").put(new JSONObject().put("dari", "saya").put("isi", p.get("pesan")));
            return Permintaan.ok().put("data", chat.getJSONArray("pesan"));
        });
    }

    /** Unread messages of all the customer's chats: the header's chat badge. */
    static int chatBelumDibaca(ShopServer s, String idUser) throws JSONException {
        JSONObject semua = s.data.optJSONObject("chat");
        JSONArray chat = semua == null ? null : semua.optJSONArray(idUser);
        int jumlah = 0;
        for (int i = 0; chat != null && i < chat.length(); i++) {
            jumlah += belumDibaca(chat.getJSONObject(i));
        }
        return jumlah;
    }

    private static int belumDibaca(JSONObject chat) throws JSONException {
        JSONArray pesan = chat.getJSONArray("pesan");
        int jumlah = 0;
        for (int i = 0; i < pesan.length(); i++) {
            if (!pesan.getJSONObject(i).optBoolean("dibaca", true)) {
                jumlah++;
            }
        }
        return jumlah;
    }

    private static JSONObject chat(ShopServer s, JSONObject akun, String idBarang) throws JSONException {
        JSONArray chat = AkunApi.milik(s, "chat", akun);
        for (int i = 0; i < chat.length(); i++) {
            if (chat.getJSONObject(i).getString("id_barang").equals(idBarang)) {
                return chat.getJSONObject(i);
            }
        }
        return null;
    }
}
