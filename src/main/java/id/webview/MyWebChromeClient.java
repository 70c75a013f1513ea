/*
 * Backs a WebView's file inputs with a chooser that offers gallery files, a photo capture and
 * sometimes a video capture. Camera output goes to temp files whose "file:" paths are kept in
 * fields. onShowFileChooser keeps the page's callback and starts the chooser with request code
 * 100. The host must pass that result to setOnActivityResult, which builds the URIs, delivers them
 * once and clears the callback. It also logs page console output and grants or denies page
 * permission requests by origin.
 */
package id.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.gartevel.GetDomainName;
import co.gartevel.GueUtils;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class MyWebChromeClient extends WebChromeClient {


    /**
     * True from the moment the chooser is started until setOnActivityResult runs.
     */
    boolean iRequestFileChoser = false;
    String asw_vcam_message;
    String asw_pcam_message;
    private static final int file_perm = 2;

    private ValueCallback<Uri[]> asw_file_path;
    Activity activity;
    public MyWebChromeClient(Activity activity){
        this.activity = activity;
    }
    @Override
    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams){ // capture video and take image
        // Both camera and file access are needed; if either is missing the page callback is not
        // stored, so after granting the user has to open the file input again.
        if(!this.check_permission(2) || !this.check_permission(1)){
            this.request_permission();
            return false;
        }

        try {

            asw_file_path = filePathCallback;
            boolean _image = false;
            boolean _video = false;
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            out:for(String str : acceptTypes) {
                String[] types = str.split(", ?+");
                for(String type : types){
                    switch(type){
                        case "image/capture":
                            _image = true;
                            break;
                        case "*/*":
                            _video = true;
                            break out;
                        case "video/*":
                            _video = true;
                            break;
                        default:
                            break;
                    }
                }
            }
            if(fileChooserParams.getAcceptTypes().length ==0){
                _video = false;
            }

            boolean bVideoRequest = false;


            Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if(pictureIntent.resolveActivity(activity.getPackageManager()) != null){
                // The name gets a random suffix from 0 to 998.
                File imageFile = GueUtils.createTempImageFile(activity, "webview_image"+(new Random()).nextInt(999));
                if (imageFile != null) {
                    pictureIntent.putExtra("PhotoPath", asw_pcam_message);
                    // Saved so setOnActivityResult can find the photo when the camera returns no
                    // data.
                    asw_pcam_message = "file:" + imageFile.getAbsolutePath();
                    pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                }else{
                    // A null picture intent is left out of the initial intents below.
                    pictureIntent = null;
                }
            }
            Intent takeVideoIntent = null;
            if(_video){
                takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                if (takeVideoIntent.resolveActivity(activity.getPackageManager()) != null) {
                    File video_file = GueUtils.createTempImageFile(activity, "webview_videp"+(new Random()).nextInt(999), ".mp4");
                    if (video_file == null) {
                        Log.e("error", "Video file creation failed");
                    } else {
                        // Saved so setOnActivityResult can fall back to the video when the photo
                        // file is empty.
                        asw_vcam_message = "file:" + video_file.getAbsolutePath();
                        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(video_file));
                        bVideoRequest = true;
                    }
                } else {
                    bVideoRequest = false;
                }
            }
            Intent intentFileChoser = new Intent(Intent.ACTION_GET_CONTENT);
            intentFileChoser.addCategory(Intent.CATEGORY_OPENABLE);
            // Only an "image/capture" request leaves the content intent without a type.
            if(!_image){
                intentFileChoser.setType("*/*");
            }


            Intent[] intentArray;
            // The capture intents appear next to the file picker. Possible arrays are photo and
            // video, video only, photo only or empty.
            if(bVideoRequest){
                intentArray = pictureIntent == null ? new Intent[]{ takeVideoIntent } : new Intent[]{ pictureIntent, takeVideoIntent };
            }else{
                intentArray = pictureIntent == null ? new Intent[0] : new Intent[]{ pictureIntent };
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, intentFileChoser);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Pilih file");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            iRequestFileChoser = true;
            // The result reaches the activity's onActivityResult under code 100 and must be
            // forwarded to setOnActivityResult.
            activity.startActivityForResult(chooserIntent, 100);
            return true;
        } catch (Exception e) {
            GueUtils.logTryError(activity, e);
            Toasty.error(activity, e.getMessage(), Toasty.LENGTH_LONG).show();
        }
        // the chooser did not open: false lets the WebView cancel the file input
        return false;
    }
    public boolean isiRequestFileChoser() {
        return iRequestFileChoser;
    }
    public void request_permission()
    {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Copies the list into an array, so ps holds one entry on API 33+ and three below it.
        String[] ps = new String[permissions.size()];
        for (int i=0; i < permissions.size(); i++) {
            ps[i] = permissions.get(i);
        }
        // If exactly one group is granted, only the missing group is requested. If neither is, ps
        // is requested. If both are granted, nothing is requested.
        if(this.check_permission(1) || this.check_permission(2)){
            if(!this.check_permission(1)){
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, file_perm);
            }else if(!this.check_permission(2)){
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, file_perm);
            }
        }else{
            ActivityCompat.requestPermissions(activity, ps,  file_perm);
        }
    }
    private boolean check_permission(int permission_type){
        switch (permission_type) {
            case 1: // file
                // From API 29 on, file access counts as granted without any check.
                return Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q?true:ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED;
            case 2: // camera
                return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED;
            default:
                return false;
        }
    }
    public ValueCallback<Uri[]> getAsw_file_path() {
        return asw_file_path;
    }

    public void setOnActivityResult(int resultCode, Intent intent) {
        Uri[] results = null;
        // The flag is cleared before any early return, so a finished chooser never stays marked as
        // pending.
        iRequestFileChoser = false;
        if (resultCode == Activity.RESULT_CANCELED) {
            asw_file_path.onReceiveValue(null);
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if(null == asw_file_path){
                return;
            }

            ClipData clipData;
            String stringData;
            try {
                clipData = intent.getClipData();
                stringData = intent.getDataString();
            }catch (Exception e){
                GueUtils.logTryError(activity, e);
                clipData = null;
                stringData = null;
            }

            // No ClipData and no data string, but a camera path is saved, means a camera app wrote
            // into one of the temp files.
            if (clipData == null && stringData == null && (asw_pcam_message != null || asw_vcam_message != null)) {
                // the photo file stays empty when the camera recorded a video
                boolean fotoKosong = null == asw_pcam_message || new File(Uri.parse(asw_pcam_message).getPath()).length() == 0;
                // A photo file of 0 bytes plus a saved video path picks the video URI; otherwise
                // the photo path is used.
                results = new Uri[]{Uri.parse(fotoKosong && asw_vcam_message != null ? asw_vcam_message : asw_pcam_message)};
            }
            else{
                if(clipData != null){ // checking if multiple files selected or not
                    // A multi-selection arrives as ClipData with one URI per item.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                }else{
                    try{
                        // Fallback for a camera that returns only a thumbnail in the "data" extra.
                        // insertImage stores it in MediaStore and returns the new content URI as a
                        // string.
                        Bitmap photo = (Bitmap) intent.getExtras().get("data");
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        stringData = MediaStore.Images.Media.insertImage(activity.getContentResolver(), photo, null, null);
                    }catch (Exception e){
                        GueUtils.logTryError(activity, e);
                    }
                    // Uses either the returned data string or the URI from insertImage.
                    results = new Uri[]{Uri.parse(stringData)};
                }
            }
        }
        // Result codes other than OK and CANCELED deliver null. Clearing the callback afterwards
        // means a later OK result returns early at the null check above.
        asw_file_path.onReceiveValue(results);
        asw_file_path = null;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cmsg) {
        // Returning true marks the console message as handled after logging it.
        Log.d("MyApplication", cmsg.message() + " -- From line "
                + cmsg.lineNumber() + " of "
                + cmsg.sourceId() );
        return true;
    }
    // Grants the resources a page of the shop's own website requests, e.g. the camera; other sites are denied
    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        // PermissionRequest origins and resources are read only from API 21 on; older versions
        // fall back to the default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // When the origin passes the check, every requested resource is granted together.
            if (new GetDomainName(activity).isWebsiteValid(request.getOrigin().toString())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        } else{
            super.onPermissionRequest(request);
        }
    }
}
