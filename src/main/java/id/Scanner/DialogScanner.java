/*
 * Shows a full-screen dialog that reads a barcode or QR code from the back camera or from a picked
 * gallery image, and hands the decoded text to a JsKontakCallback under the key "hasil_scan".
 * onCreateView checks the camera permission and calls initialize, which builds two detectors. The
 * first draws tracking graphics on the overlay, and the second collects decoded values into
 * list_barcode. Once enough values agree, the text is sent to the callback and the dialog closes.
 * onStart starts the camera preview, onPause stops it, and the close, dismiss and result paths
 * release it. tipe_scan and the callback must be set before the dialog is shown, because they are
 * read during view creation and on the first result.
 */
package id.Scanner;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import co.gartevel.GueUtils;
import co.gartevel.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiDetector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import es.dmoral.toasty.Toasty;

import id.Scanner.plugin.BarcodeTrackerFactory;
import id.Scanner.plugin.CameraSourcePreview;
import id.Scanner.plugin.GraphicOverlay;
import id.webview.JsKontakCallback;

import java.io.IOException;
import java.util.ArrayList;

public class DialogScanner extends DialogFragment {

    /**
     * Drives the overlay graphics and also decodes picked images in onImageReceived; it stays null
     * until initialize runs.
     */
    BarcodeDetector barcodeDetector;
    /**
     * Built only when the detectors are operational. It is set back to null if the preview fails
     * to start, so later start attempts skip it.
     */
    private CameraSource mCameraSource = null;
    private CameraSourcePreview mPreview;
    private GraphicOverlay mGraphicOverlay;
    JsKontakCallback jsKontakCallback;
    ImageView image_scan;
    TextView title_scan;
    /**
     * Holds decoded values from the camera. It grows to four entries before startChecking compares
     * them.
     */
    ArrayList<String> list_barcode = new ArrayList<>();
    /**
     * "qr" and "barcode" narrow the formats and set the title; any other value, including this
     * default, scans all formats.
     */
    String tipe_scan = "all";

    public DialogScanner() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view=inflater.inflate(R.layout.dialog_camera_qr, container, false);
        mPreview =  view.findViewById(R.id.preview);
        mGraphicOverlay =  view.findViewById(R.id.faceOverlay);
        ImageView button_close = view.findViewById(R.id.button_close);
        image_scan = view.findViewById(R.id.image_scan);
        title_scan = view.findViewById(R.id.title_scan);
        // Releases the preview only if a camera source was built, because without one the preview
        // was never started.
        button_close.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {
            if(mCameraSource!=null)mPreview.release();
            dismiss();
        }});

        // Without the camera permission the preview stays in its layout state and the detectors
        // are not built until the permission result arrives with code 402.
        if(getActivity()!=null && !getActivity().isFinishing()){
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)!=PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 402);
            }else{
                mPreview.setVisibility(View.VISIBLE);
                initialize();
            }
        }

        image_scan.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View view) {
            // Stops the live preview before opening the image picker so the camera is not decoding
            // while the picker is open; onStart starts it again afterwards.
            if(isVisible()){
                mPreview.stop();
                showPictureDialog();
            }
        }});
        return view;
    }

    public void setTipe_scan(String tipe_scan) {
        this.tipe_scan = tipe_scan;
    }

    /**
     * Builds both detectors with the same format set chosen from tipe_scan and joins them in a
     * MultiDetector, so every camera frame reaches both. The camera source is created only when
     * the native detector module is operational.
     */
    private void initialize() {
        if(tipe_scan.equals("qr")){
            barcodeDetector = new BarcodeDetector.Builder(getActivity())
                    .setBarcodeFormats(Barcode.QR_CODE)
                    .build();
        }else if(tipe_scan.equals("barcode")){
            barcodeDetector = new BarcodeDetector.Builder(getActivity())
                    .setBarcodeFormats(1575)
                    .build();
        }else{
            barcodeDetector = new BarcodeDetector.Builder(getActivity())
                    .setBarcodeFormats(Barcode.ALL_FORMATS)
                    .build();
        }

        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(mGraphicOverlay);
        // Keeps a barcode's overlay graphic through up to 8 frames without a detection before it
        // is dropped.
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).setMaxGapFrames(8).build());


        BarcodeDetector resultDetector = null;
        if(tipe_scan.equals("qr")){
            resultDetector = new BarcodeDetector.Builder(getActivity())
                    .setBarcodeFormats(Barcode.QR_CODE)
                    .build();
        }else if(tipe_scan.equals("barcode")){
            resultDetector = new BarcodeDetector.Builder(getActivity())
                    .setBarcodeFormats(1575)
                    .build();
        }else{
            resultDetector = new BarcodeDetector.Builder(getActivity())
                    .setBarcodeFormats(Barcode.ALL_FORMATS)
                    .build();
        }
        // Adds only the first detected item of each frame. With sizes 0 through 3 it appends, so
        // after four readings the next frame with any barcode calls startChecking instead.
        resultDetector.setProcessor(new Detector.Processor<Barcode>(){
            @Override public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if(barcodes.size()!=0){
                    if(list_barcode.size()>3){
                        startChecking();
                    }else{
                        list_barcode.add(barcodes.valueAt(0).displayValue);
                    }
                }

            }

            @Override public void release() {
                 }
        });

        MultiDetector multiDetector = new MultiDetector.Builder()
                .add(barcodeDetector)
                .add(resultDetector).build();


        // When the module is not yet available, shows an explanatory alert after 500 ms instead,
        // and its button closes the scanner.
        if(multiDetector.isOperational()){
            // Requests the back camera at 1920x1080, 16 fps, with autofocus. These are requested
            // values, and the device may choose the closest it supports.
            mCameraSource = new CameraSource.Builder(getActivity(), multiDetector)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setRequestedPreviewSize(1920, 1080)
                    .setRequestedFps(16.0f)
                    .setAutoFocusEnabled(true)
                    .build();
        }else{
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Modul scanner belum terdownload")
                            .setMessage("Aplikasi "+getActivity().getString(R.string.app_name)+" memerlukan Google Play Service versi terbaru untuk mendownload modul yang diperlukan, pastikan anda menggunakan aplikasi ini diperangkat asli (bukan emulator).\n\n- Pastikan sistem operasi android anda sudah terupdate\n- Pastikan anda sudah login ke akun google di android.\n\nCoba tutup dan buka kembali halaman scanner ini.")
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialogInterface, int i) {dismiss();}})
                            .show();
                }
            }, 500);
        }
    }

    /**
     * Runs on the detector's thread. It accepts a value only when all four collected readings
     * match the first, for example "A","A","A","A" returns "A". A mix such as "A","B","A","A"
     * shows a warning and clears the list so collection restarts. When the dialog is not visible
     * nothing changes.
     */
    private void startChecking() {
        if(isVisible()){

            //cek if all array same
            boolean isAllSame = true;
            String first_data = list_barcode.get(0);
            for(String barcode : list_barcode){
                if(!barcode.equals(first_data)){
                    isAllSame = false;
                    break;
                }
            }

            if(isAllSame){
                returnToCallback(first_data);
            }else{
                // The toast is posted to the UI thread because detections arrive on a background
                // thread.
                getActivity().runOnUiThread(new Runnable() {@Override public void run() {
                        Toasty.warning(getActivity(), "Stabilkan kamera anda", Toast.LENGTH_SHORT).show();
                }});

                list_barcode.clear();
            }
        }
    }

    /**
     * Waits 800 ms on the UI thread, then rechecks that the dialog is still attached and visible
     * before calling the callback and dismissing. Matching readings in later frames can schedule
     * further calls, and after the first dismissal the visibility check stops them.
     */
    private void returnToCallback(final String barcodeData)
    {
        getActivity().runOnUiThread(new Runnable() {@Override public void run() {
            new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        if(getActivity()!=null && isVisible()){
                            getActivity().runOnUiThread(new Runnable() {@Override public void run() {
                                jsKontakCallback.onKontakSelected("hasil_scan",barcodeData);
                                if(mCameraSource!=null)mPreview.release();
                            }});
                            dismiss();
                        }
                    }
            }, 800);
        }});
    }

    @Override public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Releases the camera however the dialog was dismissed, including back press and the alert
        // buttons.
        if(mCameraSource!=null && mPreview!=null)mPreview.release();
    }

    /**
     * From Android 10 onward the picker is opened without asking for storage permissions. Below
     * that, read and write access are requested first with code 401, and the picker opens on the
     * grant.
     */
    private void showPictureDialog(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pictureActionIntent, 300);
        }else{
            String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (GueUtils.lacksPermissions(getActivity(), PERMISSIONS)) {
                ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, 401);
            }else{
                Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pictureActionIntent, 300);
            }
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries data is treated as a picked image. A failed bitmap decode is
        // only logged, and the dialog stays open.
        if(getActivity()!=null && isVisible() && data!=null){
            Uri contentURI = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                if (bitmap != null)onImageReceived(bitmap);
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen dialog theme before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);     }
    public void setJsKontakCallback(JsKontakCallback jsKontakCallback) {
        this.jsKontakCallback = jsKontakCallback;
    }

    /**
     * Decodes the image synchronously with detect(), which returns results directly rather than
     * passing them to the tracking processor. It accepts the first barcode found without the
     * four-reading agreement used for camera frames.
     */
    public void onImageReceived(Bitmap bitmap) {
        Frame frame = new Frame.Builder().setBitmap(bitmap).build();
        if (barcodeDetector == null) initialize(); // izin kamera ditolak: detector belum dibuat
        // A missing module shows an alert whose button closes the scanner, rather than a not-found
        // message.
        if (barcodeDetector.isOperational()) {
            SparseArray<Barcode> detectedBarcodes = barcodeDetector.detect(frame);
            if(detectedBarcodes.size()!=0){
                Barcode barcode = detectedBarcodes.valueAt(0);
                String barcodeData = barcode.displayValue;
                jsKontakCallback.onKontakSelected("hasil_scan", barcodeData);
                if(mCameraSource!=null)mPreview.release();
                dismiss();
            }else {
                Toasty.warning(getActivity(), "Barcode tidak ditemukan", Toast.LENGTH_LONG).show();
            }
        } else {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Aplikasi "+getActivity().getString(R.string.app_name)+ " memerlukan Google Play Service versi terbaru untuk mendownload modul yang diperlukan, pastikan anda menggunakan aplikasi ini diperangkat asli (bukan emulator). Pastikan sistem operasi android anda sudah terupdate.")
                    .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialogInterface, int i) {dismiss();}})
                    .show();
        }
    }

    /**
     * Sizes the window to fill the screen and starts the preview each time the dialog becomes
     * visible. The default "all" keeps the layout's own title.
     */
    @Override public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            initialiseDetectorsAndSources();

            if(tipe_scan.equals("barcode")){
                title_scan.setText("Scan Barcode");
            }else if(tipe_scan.equals("qr")){
                title_scan.setText("Scan QR Code");
            }
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Paired with onStart: the preview is stopped here and started again there.
        mPreview.stop();
    }

    /**
     * The Play Services alert does not stop execution, so the camera start is still attempted
     * afterwards. The preview starts only with the camera permission and a built camera source.
     */
    private void initialiseDetectorsAndSources() {
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity().getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Aplikasi "+getActivity().getString(R.string.app_name)+" memerlukan Google Play Service untuk mendownload modul yang diperlukan, pastikan anda menggunakan aplikasi ini diperangkat asli (bukan emulator).")
                    .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialogInterface, int i) {dismiss();}})
                    .show();
        }

        if(getActivity()!=null && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)==PERMISSION_GRANTED){
            if (mCameraSource != null) {
                try {
                    mPreview.start(mCameraSource, mGraphicOverlay);
                } catch (IOException e) {
                    // A start failure is shown to the user, and the source is discarded so it is
                    // not reused.
                    Toasty.error(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    mCameraSource.release();
                    mCameraSource = null;
                }
            }
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(getActivity()!=null ){
            if(isVisible() && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Code 402 is the camera request from onCreateView, so the grant builds the
                // detectors and starts the preview at once. Code 401 is the storage request from
                // showPictureDialog, so the grant retries opening the picker.
                if(requestCode==402){
                    mPreview.setVisibility(View.VISIBLE);
                    initialize();
                    initialiseDetectorsAndSources();
                }else if(requestCode==401){
                    showPictureDialog();
                }
            }else{
                Toasty.warning(getActivity(),"Izin aplikasi diperlukan", Toast.LENGTH_LONG).show();
            }
        }
    }
}
