/*
 * Requests the customer's account data with a post holding only the url entry and, when the reply
 * has status "ok" and a data object, copies three fields into "settings". The result is reported
 * once through OnPinChecked, which must be set before the reply arrives to be heard.
 */
package co.gartevel.DASHBOARD;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import co.gartevel.AsyncTaskCompleteListener;
import co.gartevel.GueUtils;
import co.gartevel.HttpRequesterNew;
import co.gartevel.OnPinChecked;
import co.gartevel.R;

/**
 * Menyimpan data akun pelanggan (akun/info_akun.php) ke "settings": nama_user, email dan
 * nomor_telepon. Dipakai halaman akun, dan dashboard saat tidak ada halaman akun. Setelah balasan
 * tiba, OnPinChecked diberi tahu apakah data akun berhasil disimpan.
 */
public class SaveAkunSetting implements AsyncTaskCompleteListener {
    private final Activity activity;
    private OnPinChecked onPinChecked;

    public SaveAkunSetting(Activity activity) {
        this.activity = activity;
    }

    public void saveSetting() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", activity.getString(R.string.endpoint) + "akun/info_akun.php");
        new HttpRequesterNew(activity, postData, 1, this);
    }

    public void setOnPinChecked(OnPinChecked onPinChecked) {
        this.onPinChecked = onPinChecked;
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        // Stays false for a non-ok status, missing data, malformed JSON or a failed commit, so the
        // listener hears false in each case.
        boolean tersimpan = false;
        try {
            JSONObject result = new JSONObject(response);
            JSONObject data = result.optJSONObject("data");
            if (result.optString("status").equals("ok") && data != null) {
                // The server's email_user field is stored under the key email, the same key login
                // writes; optString turns absent fields into empty strings.
                tersimpan = activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                        .putString("nama_user", data.optString("nama_user"))
                        .putString("email", data.optString("email_user"))
                        .putString("nomor_telepon", data.optString("nomor_telepon"))
                        .commit();
            }
        } catch (JSONException e) {
            GueUtils.logTryError(activity, e);
        }
        if (onPinChecked != null) {
            onPinChecked.isPinValid(tersimpan);
        }
    }

    @Override
    public void onTimeOut() {
    }
}
