package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

/**
 * Part of the shop server replacement: the customer's balance (saldo) history, top-up requests and
 * their confirmation. State: data "saldo" {id_user: {total, catatan:[...], topup:[...]}} (newest
 * first), the shop's accounts "rekening" and "pengaturan_topup" {override}.
 * A top-up is "Menunggu Transfer" from set_topup until save_topup makes it "Menunggu Verifikasi";
 * the shop admin then credits it ("Saldo Masuk") outside the app. A withdrawal (withdraw.php) waits for
 * the customer's PIN, then takes its amount from the balance and is "Menunggu Pencairan" until the admin pays it.
 */
class SaldoApi {
    static final String MENUNGGU_TRANSFER = "Menunggu Transfer";
    static final String MENUNGGU_VERIFIKASI = "Menunggu Verifikasi";
    static final String MENUNGGU_PENCAIRAN = "Menunggu Pencairan";
    static final int PER_HALAMAN = 10;

    static void daftar(ShopServer s) {
        s.daftar("akun/saldo/get_riwayat_saldo.php", p -> {
            JSONObject saldo = saldo(s, p.akun());
            JSONArray topup = saldo.getJSONArray("topup");
            JSONArray catatan = saldo.getJSONArray("catatan");
            return new JSONObject()
                    .put("status_topup", topup.length() > 0 ? "ok" : "none").put("list_topup", topup)
                    .put("status_catatan", catatan.length() > 0 ? "ok" : "none").put("list_catatan", catatan);
        });
        // satu jenis riwayat (catatan_saldo / riwayat_topup / withdraw), 10 per halaman mulai dari sort
        s.daftar("akun/saldo/get_riwayat_saldo_single.php", p -> {
            JSONObject saldo = saldo(s, p.akun());
            String tipe = p.get("tipe_req");
            JSONArray semua = new JSONArray();
            if (tipe.equals("catatan_saldo")) {
                semua = saldo.getJSONArray("catatan");
            } else if (tipe.equals("riwayat_topup") || tipe.equals("withdraw")) {
                JSONArray topup = saldo.getJSONArray("topup");
                for (int i = 0; i < topup.length(); i++) {
                    boolean tarik = topup.getJSONObject(i).getString("tipe_saldo").equals("withdraw");
                    if (tarik == tipe.equals("withdraw")) {
                        semua.put(topup.getJSONObject(i));
                    }
                }
            }
            JSONArray halaman = new JSONArray();
            for (int i = Math.max(0, p.getInt("sort", 0)); i < semua.length() && halaman.length() < PER_HALAMAN; i++) {
                halaman.put(semua.get(i));
            }
            return new JSONObject().put("status", halaman.length() > 0 ? "ok" : "none").put("list_catatan", halaman);
        });
        // topup yang menunggu transfer (ok), menunggu verifikasi admin (blocked), atau tidak ada (none)
        s.daftar("akun/saldo/get_konfirmasi_topup.php", p -> {
            JSONObject saldo = saldo(s, p.akun());
            JSONObject balasan = new JSONObject().put("override", s.data.getJSONObject("pengaturan_topup").optInt("override", 0));
            if (cari(saldo, MENUNGGU_VERIFIKASI) >= 0) {
                return balasan.put("status", "blocked");
            }
            int i = cari(saldo, MENUNGGU_TRANSFER);
            if (i < 0) {
                return balasan.put("status", "none");
            }
            JSONObject topup = saldo.getJSONArray("topup").getJSONObject(i);
            return balasan.put("status", "ok").put("jumlah_topup", topup.getInt("jumlah_topup"))
                    .put("kode_unik", topup.getInt("kode_unik")).put("rekening", s.data.getJSONArray("rekening"));
        });
        // dengan jumlah_topup: buat topup baru dengan kode unik; tanpa field: batalkan topup yang menunggu transfer
        s.daftar("akun/saldo/set_topup.php", p -> {
            JSONObject saldo = saldo(s, p.akun());
            JSONArray topup = saldo.getJSONArray("topup");
            int lama = cari(saldo, MENUNGGU_TRANSFER);
            if (!p.field.containsKey("jumlah_topup")) {
                if (lama >= 0) {
                    topup.remove(lama);
                }
                return Permintaan.ok();
            }
            if (cari(saldo, MENUNGGU_VERIFIKASI) >= 0) {
                return Permintaan.status("blocked");
            }
            int jumlah = p.getInt("jumlah_topup", 0);
            if (jumlah <= 0) {
                return Permintaan.status("gagal");
            }
            if (lama >= 0) {
                topup.remove(lama);
            }
            JSONObject baru = new JSONObject().put("tipe_saldo", "topup").put("tanggal_topup", sekarang())
                    .put("jumlah_topup", jumlah).put("kode_unik", kodeUnik(s)).put("status", MENUNGGU_TRANSFER)
                    .put("foto_topup", "null");
            sisipkan(topup, baru);
            return new JSONObject().put("status", "ok").put("jumlah_topup", jumlah).put("kode_unik", baru.getInt("kode_unik"));
        });
        // konfirmasi transfer: pengirim wajib, bukti (url_topup) dan bank tujuan bila dikirim
        s.daftar("akun/saldo/save_topup.php", p -> {
            JSONObject saldo = saldo(s, p.akun());
            int i = cari(saldo, MENUNGGU_TRANSFER);
            if (i < 0) {
                return Permintaan.status("none");
            }
            if (p.get("pengirim").trim().isEmpty()) {
                return Permintaan.status("gagal");
            }
            JSONObject topup = saldo.getJSONArray("topup").getJSONObject(i);
            topup.put("status", MENUNGGU_VERIFIKASI).put("pengirim", p.get("pengirim"))
                    .put("foto_topup", p.field.containsKey("url_topup") ? p.get("url_topup") : "null");
            if (p.field.containsKey("nama_bank_tujuan")) {
                topup.put("nama_bank_tujuan", p.get("nama_bank_tujuan"));
            }
            return Permintaan.ok();
        });
        // penarikan (jumlah tidak melebihi saldo, bank dan nomor rekening tujuan) menunggu PIN:
        // validate_pin.php dengan token_trans = token mengurangi saldo dan mencatatnya (topup + catatan)
        s.daftar("akun/saldo/withdraw.php", p -> {
            JSONObject akun = p.akun();
            int jumlah = p.getInt("jumlah", 0);
            String bank = p.get("nama_bank").trim(), rekening = p.get("nomor_rekening").trim();
            if (jumlah <= 0 || jumlah > saldo(s, akun).getInt("total") || bank.isEmpty() || rekening.isEmpty()) {
                return Permintaan.status("gagal");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            s.menungguPin.put(token, pin -> {
                JSONObject saldo = saldo(s, akun);
                sisipkan(saldo.getJSONArray("topup"), new JSONObject().put("tipe_saldo", "withdraw")
                        .put("tanggal_topup", sekarang()).put("jumlah_topup", jumlah).put("status", MENUNGGU_PENCAIRAN)
                        .put("foto_topup", "null").put("nama_bank", bank).put("nomor_rekening", rekening));
                mutasi(saldo, "Penarikan ke " + bank + " " + rekening, -jumlah, "withdraw");
                return Permintaan.ok();
            });
            return Permintaan.ok().put("token", token);
        });
    }

    /** The customer's balance state, made empty on first use. */
    static JSONObject saldo(ShopServer s, JSONObject akun) throws Exception {
        JSONObject semua = s.data.getJSONObject("saldo");
        String id = akun.getString("id_user");
        if (!semua.has(id)) {
            semua.put(id, new JSONObject().put("total", 0).put("catatan", new JSONArray()).put("topup", new JSONArray()));
        }
        return semua.getJSONObject(id);
    }

    private static int cari(JSONObject saldo, String status) throws Exception {
        JSONArray topup = saldo.getJSONArray("topup");
        for (int i = 0; i < topup.length(); i++) {
            JSONObject t = topup.getJSONObject(i);
            if (t.getString("tipe_saldo").equals("topup") && t.getString("status").equals(status)) {
                return i;
            }
        }
        return -1;
    }

    /** The smallest 3-digit code no top-up of any customer awaiting transfer or verification uses. */
    private static int kodeUnik(ShopServer s) throws Exception {
        JSONObject semua = s.data.getJSONObject("saldo");
        int kode = 101;
        for (boolean dipakai = true; dipakai; ) {
            dipakai = false;
            for (Iterator<String> id = semua.keys(); id.hasNext(); ) {
                JSONArray topup = semua.getJSONObject(id.next()).getJSONArray("topup");
                for (int i = 0; i < topup.length(); i++) {
                    JSONObject t = topup.getJSONObject(i);
                    boolean menunggu = t.getString("status").equals(MENUNGGU_TRANSFER) || t.getString("status").equals(MENUNGGU_VERIFIKASI);
                    if (menunggu && t.optInt("kode_unik") == kode) {
                        dipakai = true;
                    }
                }
            }
            if (dipakai) {
                kode++;
            }
        }
        return kode;
    }

    /** Moves the balance by jumlah (negative: down) and records it newest first in Mutasi. */
    static void mutasi(JSONObject saldo, String informasi, int jumlah, String tipe) throws Exception {
        int sisa = saldo.getInt("total") + jumlah;
        Locale id = new Locale("id", "ID");
        Date kini = new Date();
        saldo.put("total", sisa);
        sisipkan(saldo.getJSONArray("catatan"), new JSONObject().put("informasi_catatan", informasi)
                .put("jumlah_dana", Math.abs(jumlah)).put("tanggal", new SimpleDateFormat("dd MMM yyyy", id).format(kini))
                .put("catatan_saldo", "null").put("saldo_terakhir", sisa).put("tipe_jumlah", jumlah < 0 ? "kurang" : "tambah")
                .put("tipe_mutasi", tipe).put("tanggal_full", new SimpleDateFormat("dd MMMM yyyy HH:mm", id).format(kini))
                .put("url_gambar", ""));
    }

    private static void sisipkan(JSONArray daftar, JSONObject baru) throws Exception {
        for (int i = daftar.length(); i > 0; i--) {
            daftar.put(i, daftar.get(i - 1));
        }
        daftar.put(0, baru);
    }

    private static String sekarang() {
        return new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("id", "ID")).format(new Date());
    }
}
