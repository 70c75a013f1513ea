package co.gartevel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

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

    // hapus sesi user lalu buka ulang aplikasi dari layar utamanya
    public static void logout(Activity activity) {
        setting(activity).edit().remove("id_user").remove("token").commit();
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
