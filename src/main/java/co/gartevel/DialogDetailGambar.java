/*
 * Full-screen image viewer that loads the "url" argument through Picasso into a zoomable
 * TouchImageView the first time the dialog starts. Once that image arrives, it adds a row of
 * thumbnails from "url_list", and tapping one swaps the main image. The save button writes
 * whatever bitmap is shown as a JPEG into the Pictures collection. On Android Q and later it goes
 * through MediaStore; on older versions it writes a file and sends a media-scan broadcast, after a
 * storage-permission check whose grant replays the click.
 */
package co.gartevel;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.dmoral.toasty.Toasty;

import id.costum.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class DialogDetailGambar extends DialogFragment {

    TouchImageView iv_content;
    ImageView ic_back;
    Button save_preview;
    LinearLayout linier_preview;
    String url;
    /**
     * Holds strong references to pending Picasso targets, because Picasso keeps a Target only
     * weakly and an unreferenced MyView could be collected before its callback runs; each MyView
     * removes itself once it finishes.
     */
    private Set<Target> targetSet;
    /**
     * Set once the first load is started, so later onStart calls (such as returning from the
     * background) neither reload the image nor reach the empty-url dismiss branch.
     */
    Boolean cek;
    ArrayList<String> url_list;
    /**
     * Read from the "disable_save" argument; when true the save button is hidden and gets no click
     * listener.
     */
    boolean disable_save = false;


    public DialogDetailGambar(){
        cek = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view =  inflater.inflate(R.layout.dialog_detail_gambar, container, false);
        iv_content = view.findViewById(R.id.iv_content);
        ic_back = view.findViewById(R.id.ic_back);
        linier_preview = view.findViewById(R.id.linier_preview);
        save_preview = view.findViewById(R.id.save_preview);

        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // getArguments() must be non-null, so the dialog has to be created with a Bundle;
        // "url_list" and "disable_save" are optional.
        url = getArguments().getString("url");
        url_list = getArguments().getStringArrayList("url_list");
        disable_save = getArguments().getBoolean("disable_save", false);
        targetSet = new HashSet<>();

        if(!disable_save){
            save_preview.setOnClickListener(new View.OnClickListener() {
                @SuppressLint({"WrongThread", "SimpleDateFormat"})
                @Override
                public void onClick(View v) {
                    try {
                        // On older versions a missing permission starts the request and returns
                        // here; onRequestPermissionsResult later re-runs this handler through
                        // performClick.
                        if (!cekPermission(getActivity())) { return; }

                        // Fails if nothing has loaded yet or the drawable is not a BitmapDrawable;
                        // that exception reaches the outer catch and is shown as an error toast.
                        Bitmap bitmap = ((BitmapDrawable) iv_content.getDrawable()).getBitmap();

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            try {
                                ContentResolver resolver = getActivity().getContentResolver();
                                ContentValues contentValues = new ContentValues();
                                // Each name is "Foto_" plus the current epoch milliseconds, so two
                                // saves in the same millisecond would share a display name.
                                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Foto_" + System.currentTimeMillis() + ".jpg");
                                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                                // Places the image under Pictures/<app name>, whereas the pre-Q
                                // branch writes straight into Pictures with only the milliseconds
                                // as the file name.
                                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name));

                                // insert can return null; the requireNonNull on the next line
                                // turns that into an exception that the inner catch reports as a
                                // toast.
                                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                OutputStream fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                Objects.requireNonNull(fos);
                                fos.close();

                                Toast toast = Toasty.success(getActivity(), "Gambar berhasil disimpan ke Gallery", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.TOP, 0, 0);
                                toast.show();
                            } catch (Exception e) {
                                Toasty.error(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            try {
                                File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                                // mkdir creates only this last directory level and its result is
                                // not checked; a failure shows up when the FileOutputStream is
                                // opened.
                                if (!directory.exists()) { directory.mkdir(); }

                                File file = new File(directory, System.currentTimeMillis() + ".jpg");
                                FileOutputStream fos = new FileOutputStream(file);

                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();

                                // Without this scan request, a file written directly to storage
                                // would not appear in gallery apps until the media store next
                                // indexes it.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                                getActivity().sendBroadcast(intent);

                                Toast toast = Toasty.success(getActivity(), "Gambar berhasil disimpan ke Gallery", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.TOP, 0, 0);
                                toast.show();
                            } catch (Exception e) {
                                Toasty.error(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        Toasty.error(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else{
            save_preview.setVisibility(View.GONE);
        }

        return view;
    }

    public Boolean cekPermission(Activity activity) {
        // The MediaStore path used from Q on needs no runtime storage permission, so the check
        // passes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { return true; }

        String[] PERMISSIONS = {
                WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE
        };

        if (GueUtils.lacksPermissions(activity, PERMISSIONS)) {
            // Requested through the fragment, not the activity, so the result is delivered to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(PERMISSIONS, 1);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both grants must be present and granted, in the order they were requested (write, then
        // read), before the save click is replayed.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            save_preview.performClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window over the whole screen; the style set in onCreate alone
            // does not size it.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if(!cek){
            // A null or empty url cannot be loaded, so the user is warned and the dialog closes
            // without showing anything.
            if(url != null && !url.equals("")){
                MyView myView = new MyView();
                targetSet.add(myView);
                // MyView is added to targetSet before the load starts, so it stays referenced
                // until a callback removes it.
                Picasso.with(getActivity()).load(url).into(myView);
                cek = true;
            }else{
                Toasty.warning(getActivity(), "Tidak dapat membuka gambar, silahkan coba kembali").show();
                dismiss();
            }
        }

    }

    /**
     * Picasso target for the first image: on success it shows the bitmap and builds the thumbnail
     * row; on failure it only releases itself, leaving the viewer empty.
     */
    public class MyView implements Target{
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            iv_content.setImageBitmap(bitmap);
            setViewPreview();
            targetSet.remove(this);
        }

        @Override
        public void onBitmapFailed(final Drawable errorDrawable) { targetSet.remove(this); }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {}
    }

    /**
     * Builds thumbnails only when url_list has two or more entries; a null list throws inside the
     * try and is swallowed, so no thumbnails appear.
     */
    private void setViewPreview(){
        try{
            if(url_list.size() > 1){
                // One weight-1.0 LayoutParams instance is shared by all thumbnails, so they split
                // the row's width equally.
                LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

                for(int i = 0; i < url_list.size(); i++){
                    String url_preview = url_list.get(i);
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setLayoutParams(linear);
                    linier_preview.addView(imageView);

                    Picasso.with(getActivity()).load(url_preview).into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Loads straight into iv_content rather than through MyView, so
                            // setViewPreview is not called again and the thumbnail row is not
                            // duplicated.
                            Picasso.with(getActivity()).load(url_preview).placeholder(R.drawable.progress_image).into(iv_content);
                        }
                    });
                }
            }
        }catch (Exception e){}
    }
}
