/*
 * Lets a caller pick a phone contact and receive its number through a callback. A constructor
 * registers a result launcher on the given activity or fragment. selectContact then opens the
 * phone picker through that launcher. The picked row's number is read, stripped of separators and
 * handed to JsKontakCallback under the key "hasil_kontak".
 */
package id.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import co.gartevel.GueUtils;

import es.dmoral.toasty.Toasty;

public class JsInterface {

    ActivityResultLauncher<Intent> contactPicker;
    JsKontakCallback jsKontakCallback;

    /**
     * AndroidX only allows registerForActivityResult while the owner is being created, so this
     * object must be built early in the activity's or fragment's lifecycle, not when a pick is
     * requested.
     */
    public JsInterface(AppCompatActivity activity, JsKontakCallback jsKontakCallback)
    {
        this.jsKontakCallback = jsKontakCallback;
        contactPicker = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        onKontakisSelected(result, activity);
                    }
                });
    }
    public JsInterface(Fragment fragment, JsKontakCallback jsKontakCallback)
    {
        this.jsKontakCallback = jsKontakCallback;
        contactPicker = fragment.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // The fragment's context is looked up only when the result arrives and can
                        // be null then; the result handler checks for that.
                        onKontakisSelected(result, fragment.getContext());
                    }
                });
    }
    private void onKontakisSelected(ActivityResult result, Context context)
    {
        // A cancelled pick or any other result code is ignored with no message.
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                Intent data = result.getData();
                if (data != null && context!=null) {

                    Uri contactUri = data.getData();

                    // The URI names a single phone data row because the picker was given the phone
                    // content type, so the NUMBER column exists.
                    Cursor cursor = context.getContentResolver().query(contactUri, null, null, null, null);
                    try {
                        if (cursor.moveToFirst()) {
                            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            // Each run of characters that are neither '+' nor word characters is
                            // removed, so "+62 812-3456" becomes "+628123456".
                            String phoneNo = cursor.getString(phoneIndex).replaceAll("[^\\+\\w]+","");
                            if(this.jsKontakCallback!=null){
                                this.jsKontakCallback.onKontakSelected("hasil_kontak", phoneNo);
                            }else{
                                Toasty.error(context, "Gagal memilih kontak",Toasty.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception ex) {
                        GueUtils.logTryError(null, ex);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }else if(context!=null){
                    // Reached when the picker returned no intent.
                    Toasty.error(context, "Gagal mendapatkan kontak, silahkan input manual", Toasty.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                GueUtils.logTryError(null, ex);
            }
        }
    }
    /**
     * Works only after a constructor has registered contactPicker.
     */
    public void selectContact() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        contactPicker.launch(intent);
    }

}
