package co.gartevel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import co.gartevel.AUTH.LoginActivity;

/**
 * Helper statis aplikasi: sesi user dan dialog progress. Semua nilai disimpan di
 * SharedPreferences "settings".
 */
public class GueUtils {
    private static ProgressDialog progressDialog;

    private static SharedPreferences setting(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static String id_user(Context context) {
        return setting(context).getString("id_user", "none");
    }

    public static String token(Context context) {
        return setting(context).getString("token", "none");
    }

    // buka layar login; tutup = layar pemanggil ikut ditutup, setelah login aplikasi dibuka ulang
    public static void redirectToLogin(Activity activity, boolean tutup) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("tutup", tutup);
        activity.startActivity(intent);
        if (tutup) {
            activity.finish();
        }
    }

    public static void redirectToLogin(Activity activity, boolean kostumLogin, boolean tutup) {
        redirectToLogin(activity, tutup);
    }

    // true jika user sudah login, jika belum buka layar login
    public static boolean onStatusAkunCheck(Activity activity) {
        if (id_user(activity).equals("none") || token(activity).equals("none")) {
            redirectToLogin(activity, false);
            return false;
        }
        return true;
    }

    // hapus sesi user lalu buka ulang aplikasi dari layar utamanya
    public static void logout(Activity activity) {
        setting(activity).edit().remove("id_user").remove("token").remove("email").commit();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    public static void logTryError(Context context, Exception e) {
        logTryError(context, e, "");
    }

    public static void logTryError(Context context, Exception e, String pesan) {
        Log.e("GueUtils", pesan, e);
    }

    public static void showSimpleProgressDialog(Activity activity) {
        showSimpleProgressDialog(activity, "Silahkan tunggu", "Memuat data...", false);
    }

    public static void showSimpleProgressDialog(Activity activity, String title, String message, boolean cancelable) {
        removeSimpleProgressDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        progressDialog = ProgressDialog.show(activity, title, message);
        progressDialog.setCancelable(cancelable);
    }

    public static void removeSimpleProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("GueUtils", "dismiss", e);
        }
        progressDialog = null;
    }
}
