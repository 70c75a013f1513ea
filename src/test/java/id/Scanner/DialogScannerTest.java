/*
 * Tests the scanner dialog under Robolectric by showing it over a bare AppCompatActivity, feeding
 * generated QR and EAN-13 images through its gallery button, and checking what reaches the
 * callback, which toast appears, and whether the fragment tagged "scan" is still attached. buka
 * shows the dialog with a mode and camera choice. pilihGambar saves a bitmap as a PNG, clicks the
 * gallery button and answers the picker with that file. hasil collects each callback as
 * "name=number". The GambarAsli shadow makes MediaStore decode the real file, so the generated
 * codes are actually readable.
 */
package id.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import co.gartevel.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DialogScannerTest.GambarAsli.class)
public class DialogScannerTest {
    /** Robolectric's MediaStore gives a blank 100x100 bitmap; this decodes the picked file as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class GambarAsli {
        /**
         * Opens the picked Uri through the resolver and decodes its bytes, so the dialog sees the
         * PNG that pilihGambar wrote. BitmapFactory returns null for data it cannot decode, and
         * try-with-resources closes the stream either way.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private AppCompatActivity activity;
    /**
     * JUnit makes a new instance for each test, so the list starts empty per test but collects
     * every callback across the several dialogs one test opens.
     */
    private final List<String> hasil = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() runs the host through create, start and resume, so its fragment manager can
        // commit the dialog.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private DialogScanner buka(String tipe, boolean izinKamera) {
        if (izinKamera) {
            // The grant has to come before show so the dialog's permission check sees it. With
            // false nothing is granted, and the denied path runs.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        DialogScanner scanner = new DialogScanner();
        scanner.setTipe_scan(tipe);
        scanner.setJsKontakCallback((nama, nomor) -> hasil.add(nama + "=" + nomor));
        scanner.show(activity.getSupportFragmentManager(), "scan");
        // Idling commits the show transaction, so getView() is non-null when callers read it.
        shadowOf(Looper.getMainLooper()).idle();
        return scanner;
    }

    // tombol galeri, lalu picker mengembalikan gambar itu sebagai file PNG
    private void pilihGambar(DialogScanner scanner, Bitmap gambar) throws Exception {
        File file = new File(activity.getCacheDir(), "scan.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and the decoded pixels match
            // the bitmap.
            gambar.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scanner.getView().findViewById(R.id.image_scan).performClick();
        // This is the intent the gallery button started. receiveResult answers it with RESULT_OK
        // and the file Uri, as if the user had picked that image.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap kode(String isi, BarcodeFormat format, int lebar, int tinggi) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(isi, format, lebar, tinggi);
        int[] piksel = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Row-major index: with a width of 300, the module at x=5, y=2 goes to 2*300+5 =
                // 605. Set modules are black and the rest white.
                piksel[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // The size comes from the matrix rather than lebar/tinggi, so the pixel array always
        // matches the dimensions passed here.
        return Bitmap.createBitmap(piksel, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
    }

    private boolean terbuka() {
        // The dialog counts as open while its tag is in the manager, and it stops counting once a
        // dismissal commits.
        return activity.getSupportFragmentManager().findFragmentByTag("scan") != null;
    }

    @Test
    public void opensInEachMode() {
        String[][] mode = {{"barcode", "Scan Barcode"}, {"qr", "Scan QR Code"}, {"all", "Scan Barcode / QR Code"}};
        for (String[] m : mode) {
            DialogScanner scanner = buka(m[0], true);
            assertEquals(m[1], ((TextView) scanner.getView().findViewById(R.id.title_scan)).getText().toString());
            assertEquals(View.VISIBLE, scanner.getView().findViewById(R.id.preview).getVisibility());
            scanner.getView().findViewById(R.id.button_close).performClick();
            // Idling lets the dismissal commit before terbuka() is checked, and before the next
            // loop pass reuses the same tag.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(terbuka());
        }
    }

    @Test
    public void qrImageFromGalleryReachesCallbackAndCloses() throws Exception {
        pilihGambar(buka("qr", true), kode("https://toko.gartevel.example/produk?kaos-12", BarcodeFormat.QR_CODE, 300, 300));
        // The callback gets the fixed name "hasil_scan" and the decoded text unchanged.
        assertEquals(List.of("hasil_scan=https://toko.gartevel.example/produk?kaos-12"), hasil);
        assertFalse(terbuka());
    }

    @Test
    public void imageWithoutCodeOfTheModeIsNotFound() throws Exception {
        Bitmap kosong = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        kosong.eraseColor(Color.WHITE);
        DialogScanner scanner = buka("all", true);
        pilihGambar(scanner, kosong);
        // A plain white image yields this toast, and the dialog stays open for another try.
        assertEquals("Barcode tidak ditemukan", ShadowToast.getTextOfLatestToast());
        assertTrue(terbuka());
        // The dialog is dismissed before the next one opens, because each one is shown under the
        // same "scan" tag.
        scanner.dismiss();

        // an EAN-13 is not a QR code, but barcode mode reads it
        Bitmap ean = kode("5901234123457", BarcodeFormat.EAN_13, 400, 160);
        scanner = buka("qr", true);
        pilihGambar(scanner, ean);
        // QR mode finds nothing in an EAN-13, and the list is still empty because the blank image
        // gave no result either.
        assertTrue(hasil.isEmpty());
        scanner.dismiss();
        pilihGambar(buka("barcode", true), ean);
        assertEquals(List.of("hasil_scan=5901234123457"), hasil);
    }

    @Test
    public void cameraDeniedShowsMessageAndGalleryStillReads() throws Exception {
        DialogScanner scanner = buka("all", false);
        // The dialog requests the camera itself with request code 402. The same code is passed
        // back in by hand below.
        assertEquals(402, shadowOf(activity).getLastRequestedPermission().requestCode);
        // the host passes the answer on to its fragments (Dashboard_New does)
        scanner.onRequestPermissionsResult(402, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Izin aplikasi diperlukan", ShadowToast.getTextOfLatestToast());
        // After a denial the camera preview is hidden, but the dialog remains open.
        assertEquals(View.GONE, scanner.getView().findViewById(R.id.preview).getVisibility());

        // The gallery path works without camera permission, and a read result still closes the
        // dialog.
        pilihGambar(scanner, kode("ABC-123", BarcodeFormat.QR_CODE, 200, 200));
        assertEquals(List.of("hasil_scan=ABC-123"), hasil);
        assertFalse(terbuka());
    }
}
