package co.gartevel;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Branding toko dari dashboard/get_pop_branding.php, disimpan di SharedPreferences "branding":
 * kerangka tampilan, navigasi bawah, teks dan icon, gambar header dan akun, onboarding, dan
 * pengaturan branding lain (menu akun, ulasan, poin, override topup/transaksi) sebagai teks JSON.
 */
public class BrandUtls {

    private static SharedPreferences branding(Context context) {
        return context.getSharedPreferences("branding", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent or the stored text is not valid JSON. The "none" default
     * fails to parse, so it also gives null.
     */
    private static JSONObject json(Context context, String kunci) {
        try {
            return new JSONObject(branding(context).getString(kunci, "none"));
        } catch (JSONException e) {
            return null;
        }
    }

    // 0 tampilan biasa, 1 tampilan v2 (slide dan kartu saldo di header)
    public static int getTipeTampilanUtama(Context context) {
        // Before any branding is stored this is 0.
        return branding(context).getInt("tipe_kerangka", 0);
    }

    public static void setTipeTampilanUtama(Context context, int tipe, boolean hideHeader) {
        // The layout type and the hide flag are written in one edit, so they are always saved
        // together.
        branding(context).edit().putInt("tipe_kerangka", tipe).putBoolean("hide_header", hideHeader).apply();
    }

    public static boolean getHideHeader(Context context) {
        return branding(context).getBoolean("hide_header", false);
    }

    // menu navigasi bawah; sebelum ada branding memakai menu bawaan (R.string.default_menu)
    public static JSONObject getNavigasiBawah(Context context) {
        JSONObject navigasi = json(context, "navigasi_bawah");
        // Missing or unreadable branding becomes {"using_default_list": true} rather than null, so
        // callers always get an object.
        if (navigasi == null) {
            navigasi = new JSONObject();
            try {
                navigasi.put("using_default_list", true);
            } catch (JSONException e) {
                GueUtils.logTryError(context, e);
            }
        }
        return navigasi;
    }

    public static void setNavigasiBawah(Context context, String data) {
        branding(context).edit().putString("navigasi_bawah", data).apply();
    }

    // teks dan icon header, null jika belum ada
    public static JSONObject getTeksnIcon(Context context) {
        return json(context, "teks_icon");
    }

    // url gambar pada teks_icon (mis. "img_5": {url, tujuan, id}), null jika tidak ada
    public static String getTeksnIcon(Context context, String kunci) {
        JSONObject teks = getTeksnIcon(context);
        JSONObject gambar = teks == null ? null : teks.optJSONObject(kunci);
        // Also null when the entry exists but has no "url".
        return gambar == null ? null : gambar.optString("url", null);
    }

    public static void setTeksnIcon(Context context, JSONObject data) {
        branding(context).edit().putString("teks_icon", data.toString()).apply();
    }

    public static String getHeaderUrl(Context context) {
        // Returns "none" when no header url has been stored.
        return branding(context).getString("header", "none");
    }

    public static void setHeaderUrl(Context context, String url) {
        branding(context).edit().putString("header", url).apply();
    }

    public static String getAkunUrl(Context context) {
        return branding(context).getString("akun", "none");
    }

    public static void setAkunUrl(Context context, String url) {
        branding(context).edit().putString("akun", url).apply();
    }

    // menu akun kostum (teks JSON), "none" jika tidak aktif
    public static void setListAkun(Context context, String data) {
        branding(context).edit().putString("list_akun", data).apply();
    }

    public static void setUlasan(Context context, String data) {
        branding(context).edit().putString("ulasan", data).apply();
    }

    public static boolean isOnboardLoaded(Context context) {
        return branding(context).getBoolean("onboard_loaded", false);
    }

    public static void setOnboardLoaded(Context context, boolean loaded) {
        branding(context).edit().putBoolean("onboard_loaded", loaded).apply();
    }

    public static void setPoin(Context context, JSONObject data) {
        branding(context).edit().putString("poin", data.toString()).apply();
    }

    // tipe: "override_topup" atau "override_transaksi"
    public static void setWithdraw(Context context, JSONObject data, String tipe) {
        // tipe is used directly as the preference key, so each override lives under its own key.
        branding(context).edit().putString(tipe, data.toString()).apply();
    }
}
