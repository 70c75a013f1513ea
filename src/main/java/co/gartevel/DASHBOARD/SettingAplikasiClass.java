/*
 * Parses the settings object once with setTextSetting, keeping typed copies of some fields and the
 * whole object for the generic getters; saveAllSetting then mirrors every field into preferences
 * by its JSON type. setTextSetting must succeed first: until then data is an empty object, so
 * saveAllSetting writes only the libur flag and the getters return defaults.
 */
package co.gartevel.DASHBOARD;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import co.gartevel.GueUtils;

/**
 * Isi "data" dari dashboard/get_setting.php: pengaturan toko, dan saat login saldo (total_saldo),
 * poin (jumlah_poin) serta status PIN (pin_status) pelanggan. saveAllSetting menyimpan setiap field ke
 * SharedPreferences "settings" dengan nama field-nya, yang dibaca getter GueUtils.
 */
public class SettingAplikasiClass {
    private JSONObject data = new JSONObject();
    private boolean wajib_login;
    private boolean kostum_login;
    private boolean status_saldo;
    private String nama_saldo;
    private String total_saldo;
    private String status_premium;
    private String versi_tampilan;
    private int jenkins;
    private int status_verified;

    // false jika data tidak lengkap: pengaturan ini tidak dipakai sama sekali
    public boolean setTextSetting(JSONObject data) {
        try {
            // getBoolean and getString throw when wajib_login, status_saldo, nama_saldo,
            // status_premium or versi_tampilan is missing or unconvertible, while the opt fields
            // fall back to defaults; a throw leaves earlier members set but data unchanged.
            wajib_login = data.getBoolean("wajib_login");
            kostum_login = data.optBoolean("kostum_login", false);
            status_saldo = data.getBoolean("status_saldo");
            nama_saldo = data.getString("nama_saldo");
            total_saldo = data.optString("total_saldo", "0");
            status_premium = data.getString("status_premium");
            versi_tampilan = data.getString("versi_tampilan");
            jenkins = data.optInt("jenkins", 0);
            status_verified = data.optInt("status_verified", 0);
            // data is replaced only after every required field parsed, so a failed parse keeps the
            // previous object.
            this.data = data;
            return true;
        } catch (JSONException e) {
            GueUtils.logTryError(null, e, "get_setting tidak lengkap");
            return false;
        }
    }

    // libur: toko sedang tutup (GueUtils.getLibur); keluar: belum login, data akun lama dihapus
    public boolean saveAllSetting(Activity activity, boolean libur, boolean keluar) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        Iterator<String> kunci = data.keys();
        while (kunci.hasNext()) {
            String nama = kunci.next();
            Object nilai = data.opt(nama);
            if (nama.equals("versi_popup")) {
                // disimpan dashboard setelah popup diambil ulang (GueUtils.setVersiPopup)
                continue;
            } else if (nilai instanceof Boolean) {
                editor.putBoolean(nama, (Boolean) nilai);
            } else if (nilai instanceof Integer) {
                // For example 5 is stored with putInt, while 5.5 reaches the last branch and is
                // stored as the string "5.5".
                editor.putInt(nama, (Integer) nilai);
            } else if (nilai == null || nilai == JSONObject.NULL) {
                // JSON null removes the key so an old value does not linger.
                editor.remove(nama);
            } else {
                // teks, angka lain, dan objek JSON (disimpan sebagai teks JSON)
                editor.putString(nama, nilai.toString());
            }
        }
        if (data.has("total_saldo")) {
            // Overwrites the raw text the loop just wrote with the GueUtils.getJumlah form of
            // total_saldo.
            editor.putString("total_saldo", GueUtils.getJumlah(total_saldo));
        }
        if (keluar) {
            // Runs after the loop, so on logout these account values are dropped even if the reply
            // included them.
            editor.remove("total_saldo").remove("pin_status").remove("jumlah_poin");
        }
        editor.putBoolean("libur", libur);
        // commit() is synchronous and reports whether the write reached storage.
        return editor.commit();
    }

    public boolean getStatusWajibLogin() {
        return wajib_login;
    }

    public boolean getStatusKostumLogin() {
        return kostum_login;
    }

    public boolean getStatusSaldo() {
        return status_saldo;
    }

    public String getNamaSaldo() {
        return nama_saldo;
    }

    public String getJumlahSaldo() {
        return total_saldo;
    }

    public String getStatusPremium() {
        return status_premium;
    }

    public String getVersiTampilan() {
        return versi_tampilan;
    }

    public int getJenkins() {
        return jenkins;
    }

    public Integer getVerifiedStatus() {
        // Autoboxes the int, so it is never null.
        return status_verified;
    }

    public boolean getBool(String nama) {
        return data.optBoolean(nama);
    }

    public boolean getBool(String nama, boolean bawaan) {
        return data.optBoolean(nama, bawaan);
    }

    public boolean has(String nama) {
        return data.has(nama);
    }

    public String getString(String nama) {
        return data.optString(nama);
    }

    public String getString(String nama, String bawaan) {
        return data.optString(nama, bawaan);
    }

    public JSONObject getJsonObject(String nama) {
        return data.optJSONObject(nama);
    }
}
