/*
 * Offers two ways to check for a newer build. CheckUpdateFromStore asks Google Play's in-app
 * update API and, when a flexible update is allowed, downloads it in the background and installs
 * it once it is downloaded. checkUpdateAPK instead asks the app's own server through
 * HttpRequesterNew with request code 1 and this object as listener, so the reply arrives in
 * onTaskCompleted. That method compares the server's version code with the installed one and may
 * open a download dialog. Meanwhile a probe of the Play Store listing decides which link that
 * dialog's button opens.
 */
package co.gartevel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CheckUpdateAPK implements AsyncTaskCompleteListener {
    /**
     * Kept as a field because the state listener registered later calls completeUpdate on this
     * same manager.
     */
    AppUpdateManager appUpdateManager;
    Activity activity;
    /**
     * The download button reads this at click time, so it holds whichever value was written last:
     * the website link or the Play Store link set by the probe callback.
     */
    String url_download;

    public CheckUpdateAPK(Activity activity) {
        this.activity = activity;
    }

    public void CheckUpdateFromStore() {
        try {
            appUpdateManager = AppUpdateManagerFactory.create(activity);
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(final AppUpdateInfo appUpdateInfo) {
                    // An update already downloaded in an earlier session is installed at once
                    // instead of starting a new flow.
                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        appUpdateManager.completeUpdate();
                    } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        // Reached only when an update is available and the flexible type is
                        // allowed; in any other case this callback does nothing.
                        try {
                            // The listener is registered before the flow starts so no status
                            // change is missed; DOWNLOADED triggers completeUpdate, while
                            // INSTALLING and FAILED only show toasts.
                            appUpdateManager.registerListener(new InstallStateUpdatedListener() {
                                @Override
                                public void onStateUpdate(@NonNull InstallState state) {
                                    if (state.installStatus() == InstallStatus.INSTALLING) {
                                        Toasty.success(activity, "Download Selesai, Menginstall update...", Toast.LENGTH_LONG).show();
                                    } else if (state.installStatus() == InstallStatus.FAILED) {
                                        Toasty.error(activity, "Download gagal, cek update di playstore", Toast.LENGTH_LONG).show();
                                    } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
                                        appUpdateManager.completeUpdate();
                                    }
                                }
                            });
                            // Request code 5 is the code under which the result of the Play update
                            // dialog comes back to the activity; asset packs are kept during the
                            // update.
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    activity,
                                    AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).setAllowAssetPackDeletion(false).build(),
                                    5);

                        } catch (Exception e) {
                            GueUtils.logTryError(activity, e);
                            Toasty.error(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown while creating the manager or attaching the listener;
            // the info task itself has no failure listener.
            GueUtils.logTryError(activity, e);
        }
    }

    public void checkUpdateAPK() {
        HashMap<String, String> postparam = new HashMap<>();
        postparam.put("url", activity.getString(R.string.endpoint) + "aplikasi/cek_update.php");
        // The server's reply is delivered to onTaskCompleted with request code 1.
        new HttpRequesterNew(activity, postparam, 1, this);
        // The default link points at the website's download page; the Play Store probe below can
        // replace it.
        url_download = new GetDomainName(activity).getUrlWebsite() + "download";
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url("https://play.google.com/store/apps/details?id=" + activity.getPackageName())
                .build();
        // The request only tests whether this package's Play Store listing answers with a success
        // status. If it does, the link switches to that listing; otherwise the website link stays.
        // It runs separately from the server check, so pressing download before it finishes opens
        // the website link.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on a worker thread; toasts must be shown on the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasty.error(activity, "Pastikan internet anda berjalan dengan baik", Toast.LENGTH_SHORT, true).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    url_download = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
                }
                // Closing releases the connection; the body is never read.
                response.close();
            }
        });

        GueUtils.showSimpleProgressDialog(activity, "", "Memeriksa update aplikasi", false);
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        // Only replies to the update-check request with code 1 are handled; other codes are
        // ignored.
        if (requestCode == 1) {
            try {
                JSONObject jObject = new JSONObject(response);
                if (jObject.optString("status").equals("ok")) {
                    // org.json's optString gives "null" for an explicit JSON null, meaning no
                    // active version. A missing key gives "" instead, so optInt below yields 0 and
                    // the up-to-date toast is shown.
                    if (!jObject.optString("versi_aktif").equals("null")) {
                        int localCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                        int serverCode = jObject.optInt("versi_aktif");
                        // For example, a server versi_aktif of 12 against an installed versionCode
                        // of 10 opens the dialog; equal or lower codes show the up-to-date toast.
                        if (serverCode > localCode) {
                            final Dialog dialog = new Dialog(activity);
                            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            View convertView = activity.getLayoutInflater().inflate(R.layout.dialog_newupdate, null);

                            TextView text = convertView.findViewById(R.id.txt_info_update);
                            text.setText("Update aplikasi " + activity.getString(R.string.toko_name) + " telah tersedia.\nSilahkan tekan tombol download dibawah untuk mengupdate aplikasi.");
                            Button download = convertView.findViewById(R.id.download_update);
                            download.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // ACTION_VIEW on the URL lets the system choose a browser
                                        // or the Play Store app; if starting it fails, the
                                        // exception is silently ignored.
                                        intent.setData(Uri.parse(url_download));
                                        activity.startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            });

                            Button tutup = convertView.findViewById(R.id.download_tutup);

                            tutup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            TextView txt_catatan_rilis = convertView.findViewById(R.id.txt_catatan_rilis);
                            // Release notes are shown only when the field is present, non-empty
                            // and not JSON null; otherwise the view keeps the visibility set in
                            // the layout.
                            if (!jObject.optString("catatan_rilis").equals("") && !jObject.optString("catatan_rilis").equals("null")) {
                                txt_catatan_rilis.setVisibility(View.VISIBLE);
                                txt_catatan_rilis.setText(jObject.optString("catatan_rilis"));
                            }
                            dialog.setContentView(convertView);
                            // A transparent window background means only the inflated layout's own
                            // background is visible, not the default dialog frame.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        } else {
                            Toasty.success(activity, "Anda telah menggunakan aplikasi " + activity.getString(R.string.app_name) + " versi terbaru", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toasty.success(activity, "Anda telah menggunakan aplikasi " + activity.getString(R.string.app_name) + " versi terbaru", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toasty.success(activity, "Anda telah menggunakan aplikasi " + activity.getString(R.string.app_name) + " versi terbaru", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any failure, such as unparseable JSON or missing package info, falls back to the
                // same up-to-date message, so the user is told no update exists rather than shown
                // an error.
                Toasty.success(activity, "Anda telah menggunakan aplikasi " + activity.getString(R.string.app_name) + " versi terbaru", Toast.LENGTH_LONG).show();
            }
        }
    }
}
