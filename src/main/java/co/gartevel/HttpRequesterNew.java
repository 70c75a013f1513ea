/*
 * Sends one multipart POST as soon as it is constructed and hands the response body to an
 * AsyncTaskCompleteListener on the UI thread. The map's "url" entry is the target and is removed.
 * The other entries become form fields, and keys containing "filename" are uploaded as files from
 * their paths. Fixed fields for the user, package and api are appended after them. A network
 * interceptor rewrites response cache headers to 15 minutes. Unless isGet is true, the body is
 * read as JSON and several status values are handled here with toasts, logout or notifications, so
 * the listener only gets ordinary results.
 */
package co.gartevel;

import android.app.Activity;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequesterNew {
    /**
     * Content type given to every file part built from a "filename" key.
     */
    final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
    private final AsyncTaskCompleteListener mAsynclistener;
    private final Activity activity;
    private final Map<String, String> map;
    private final int serviceCode;
    String url;
    /**
     * When true, a successful body goes straight to the listener with none of the JSON status
     * handling.
     */
    private boolean isGet = false;

    /**
     * The request is sent from inside the constructor, so the map must already hold "url" and
     * every field. The caller's map is changed, because "url" is removed from it.
     */
    public HttpRequesterNew(Activity activity, Map<String, String> map, int serviceCode, AsyncTaskCompleteListener asyncTaskCompleteListener) {
        this.map = map;
        this.serviceCode = serviceCode;
        this.activity = activity;
        this.mAsynclistener = asyncTaskCompleteListener;
        buatHttpCall(map.get("url"));
    }

    public HttpRequesterNew(Activity activity, Map<String, String> map, int serviceCode, AsyncTaskCompleteListener asyncTaskCompleteListener, Boolean isGet) {
        this.map = map;
        this.serviceCode = serviceCode;
        this.activity = activity;
        this.mAsynclistener = asyncTaskCompleteListener;
        this.isGet = isGet;
        buatHttpCall(map.get("url"));
    }

    public static void longInfo(String str) {
    }

    /**
     * "url" is removed before the loop so it is not sent as a form field. With a null activity
     * nothing is sent and the listener gets no callback.
     */
    private void buatHttpCall(String url) {
        this.url = url;
        map.remove("url");
        if(activity != null) {
            // A new client is built for each request, sharing a disk cache in the app cache dir of
            // 10 * 1024 * 1024 = 10,485,760 bytes.
            OkHttpClient client = new OkHttpClient.Builder()
                    .cache(new Cache(activity.getCacheDir(), 10 * 1024 * 1024))
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addNetworkInterceptor(new CacheInterceptor())
                    .build();
            MultipartBody.Builder body = new MultipartBody.Builder();
                body.setType(MultipartBody.FORM);
            if (map.size() > 0) {
                for (String key : map.keySet()) {
//                    jika ingin menggunakan fitur upload image set key dimulanya dengan filename
                    if(map.get(key) != null) {
                        // This is a substring match, so a key such as "foto_filename" also becomes
                        // a file part. The part is named after the file, not the key.
                        if (key.contains("filename")) {
                            File sourceFile = new File(map.get(key));
                            body.addFormDataPart(key, sourceFile.getName(),
                                    RequestBody.create(MEDIA_TYPE_IMAGE, sourceFile));
                        } else {
                            body.addFormDataPart(key, map.get(key));
                        }
                    } else {
//                        jika ada variabel yang dikirim berupa null maka proses dihentikan
                        return;
                    }
                }
            }
            // These fields are appended after the caller's, on every request. id_user and token
            // are added only when the stored id is neither "none" nor empty.
            body.addFormDataPart("r", activity.getString(R.string.width_sign_title));
            if(!GueUtils.id_user(activity).equals("none") && !GueUtils.id_user(activity).equals("")) {
                body.addFormDataPart("id_user", GueUtils.id_user(activity));
                body.addFormDataPart("token", GueUtils.token(activity));
            }
            body.addFormDataPart("pkg", activity.getPackageName());
            body.addFormDataPart("api", "66");
            RequestBody requestBody = body.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            // enqueue returns at once and runs both callbacks on a background thread, which is why
            // each one switches to the UI thread before touching views or the listener.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A connection error or timeout closes the progress dialog, shows a
                    // connectivity toast and calls onTimeOut. All of this is skipped if the
                    // activity is finishing.
                    if(!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GueUtils.removeSimpleProgressDialog();
                                Toasty.error(activity, "Pastikan internet anda berjalan dengan baik", Toast.LENGTH_SHORT, true).show();
                                if (mAsynclistener != null) {
                                    mAsynclistener.onTimeOut();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read here on the background thread, because it can be consumed
                    // only once and must not be read on the UI thread.
                    final String res = response.body().string();
                    final Boolean status = response.isSuccessful();
                    if(!activity.isFinishing() && mAsynclistener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GueUtils.removeSimpleProgressDialog();
                                // A non-2xx status only shows a warning toast, and the listener
                                // gets neither callback.
                                if (status) {
                                    if(isGet) {
                                        mAsynclistener.onTaskCompleted(res, serviceCode);
                                    } else {
                                        try {
                                            JSONObject jsonObject = new JSONObject(res);
                                            // The statuses "unauthorized", "server_error",
                                            // "bad_request" and "no_package" are consumed here:
                                            // the first logs the user out and the others show a
                                            // toast. The listener is not called for any of them.
                                            if (jsonObject.optString("status").equals("unauthorized")) {
                                                Toasty.error(activity, "Sesi login anda berubah, silahkan lakukan login ulang.", Toast.LENGTH_LONG, true).show();
                                                GueUtils.logout(activity);
                                            } else if (jsonObject.optString("status").equals("server_error")) {
                                                Toasty.warning(activity, "Maaf, terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                                            } else if (jsonObject.optString("status").equals("bad_request")) {
                                                Toasty.error(activity, "Terjadi kesalahan saat mengirim data, coba lakukan login ulang.", Toast.LENGTH_LONG).show();
                                            } else if (jsonObject.optString("status").equals("no_package")) {
                                                Toasty.error(activity, "Nama package aplikasi berubah, tidak ada data yang diterima", Toast.LENGTH_LONG).show();
                                            } else {
                                                // Notify mode is chosen by the override flag or by
                                                // status "notify". status_notify picks the toast
                                                // type, and other values show nothing. The listener
                                                // runs only if lanjut_callback is true.
                                                if (jsonObject.optBoolean("override_status_respons", false) || jsonObject.optString("status").equals("notify")) {
                                                    if (jsonObject.optString("status_notify").equals("error")) {
                                                        Toasty.error(activity, jsonObject.optString("pesan_notify"), Toast.LENGTH_LONG).show();
                                                    } else if (jsonObject.optString("status_notify").equals("warning")) {
                                                        Toasty.warning(activity, jsonObject.optString("pesan_notify"), Toast.LENGTH_LONG).show();
                                                    } else if (jsonObject.optString("status_notify").equals("info")) {
                                                        Toasty.info(activity, jsonObject.optString("pesan_notify"), Toast.LENGTH_LONG).show();
                                                    }
                                                    if (jsonObject.optBoolean("lanjut_callback", false)) {
                                                        mAsynclistener.onTaskCompleted(res, serviceCode);
                                                    }
                                                } else {
                                                    if (jsonObject.has("url_replace1")) {
                                                        if (jsonObject.has("url_replace2")) {
                                                            mAsynclistener.onTaskCompleted(res.replace(jsonObject.optString("url_replace1"), jsonObject.optString("url_replace2")), serviceCode);
                                                            return;
                                                        }
                                                    }
                                                    mAsynclistener.onTaskCompleted(res, serviceCode);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            // A body that is not valid JSON shows a warning and is
                                            // logged, and the listener is not called.
                                            Toasty.warning(activity, "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();
                                            GueUtils.logTryError(activity, e, "Error Parse okhttpnew");
                                        }
                                    }
                                } else {
                                    Toasty.warning(activity, "Maaf, server kami saat ini sedang mengalami gangguan", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private static class CacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());

            // re-write response header to force use of cache
            CacheControl cacheControl = new CacheControl.Builder()
                    .maxAge(15, TimeUnit.MINUTES)
                    .build();

            return response.newBuilder()
                    .removeHeader("Pragma")
                    .removeHeader("Cache-Control")
                    .header("Cache-Control", cacheControl.toString())
                    .build();
        }
    }
}
