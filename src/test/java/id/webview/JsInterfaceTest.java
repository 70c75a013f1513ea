/*
 * Tests contact picking through JsInterface. A fake provider registered under the contacts
 * authority answers any query with one formatted phone number. pilih calls selectContact, checks
 * that the picker asks for phone numbers, and answers it with the given result. The callback
 * should receive "hasil_kontak" and the number with spaces and dashes removed. A null callback and
 * null result data should each show their own toast.
 */
package id.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsInterfaceTest {
    /** The phone's contacts: one number, as the contacts app stores it. */
    public static class Kontak extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] kolom, String pilih, String[] arg, String urut) {
            // The query ignores the Uri, projection, selection and order, and always returns this
            // single row with only the NUMBER column.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER});
            cursor.addRow(new Object[]{"+62 812-3456-7890"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String pilih, String[] arg) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String pilih, String[] arg) {
            return 0;
        }
    }

    private final List<String> hasil = new ArrayList<>();

    // buka picker kontak lewat JsInterface dan kembalikan hasilnya
    private void pilih(JsKontakCallback callback, Intent data) {
        // Each call registers the provider again, so the second pilih in a test still finds it.
        Robolectric.setupContentProvider(Kontak.class, ContactsContract.AUTHORITY);
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).create();
        // JsInterface is made while the activity is only created, and start and resume follow
        // before selectContact runs.
        JsInterface js = new JsInterface(c.get(), callback);
        c.start().resume();
        js.selectContact();
        ShadowActivity.IntentForResult picker = shadowOf(c.get()).getNextStartedActivityForResult();
        // Phone.CONTENT_TYPE limits the picker to phone-number entries, which matches the
        // Phone.CONTENT_URI data the tests send back.
        assertEquals(Phone.CONTENT_TYPE, picker.intent.getType());
        // The data may be null, which stands for a picker that returned no contact.
        shadowOf(c.get()).receiveResult(picker.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedContactNumberReachesCallback() {
        pilih((nama, nomor) -> hasil.add(nama + "=" + nomor), new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
        // "+62 812-3456-7890" has its spaces and dashes stripped, which gives "+6281234567890".
        assertEquals(List.of("hasil_kontak=+6281234567890"), hasil);
    }

    @Test
    public void noCallbackOrNoDataShowsMessage() {
        // With valid data but no callback, the result cannot be delivered, and this toast appears
        // instead.
        pilih(null, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
        assertEquals("Gagal memilih kontak", ShadowToast.getTextOfLatestToast());
        // With null data the lambda is never called, so hasil stays empty and only the
        // manual-input toast appears.
        pilih((nama, nomor) -> hasil.add(nomor), null);
        assertEquals("Gagal mendapatkan kontak, silahkan input manual", ShadowToast.getTextOfLatestToast());
        assertTrue(hasil.isEmpty());
    }
}
