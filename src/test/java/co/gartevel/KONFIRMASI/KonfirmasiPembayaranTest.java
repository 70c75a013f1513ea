/*
 * Tests the payment confirmation form against the local shop server: its account list, the order
 * of its field checks, taking the proof with the camera, uploading it, and the success screen.
 * Each test starts and stops a server and logs in. Camera and storage permissions are granted up
 * front for the image picker. Results are checked on screen and in the server's
 * konfirmasi_pembayaran data.
 */
package co.gartevel.KONFIRMASI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import co.gartevel.R;
import co.gartevel.Server;
import co.gartevel.Tunggu;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class KonfirmasiPembayaranTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Server.mulai();
        Server.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.berhenti();
    }

    /**
     * Opens the form for payment number INV-001 with namaBank as the nama_bank extra. The two
     * tests show it decides whether any accounts come back.
     */
    private KonfirmasiPembayaran buka(String namaBank) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KonfirmasiPembayaran.class)
                .putExtra("nomor_pembayaran", "INV-001").putExtra("nama_bank", namaBank);
        return Robolectric.buildActivity(KonfirmasiPembayaran.class, intent).setup().get();
    }

    // pilih Camera di pemilih gambar, lalu kamera mengembalikan hasil (bitmap di extra "data" atau tidak ada)
    private void fotoKamera(KonfirmasiPembayaran a, Bitmap foto) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The first picker item must start an image-capture intent for a result. The reply carries
        // the bitmap in the data extra.
        ShadowActivity.IntentForResult kamera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, kamera.intent.getAction());
        shadowOf(a).receiveResult(kamera.intent, Activity.RESULT_OK, new Intent().putExtra("data", foto));
    }

    @Test
    public void confirmPaymentEndsOnSuccessScreen() throws Exception {
        KonfirmasiPembayaran a = buka("");
        Spinner rek = a.findViewById(R.id.spinner2);
        // The account spinner is filled with four entries.
        assertTrue(Tunggu.sampai(() -> rek.getCount() == 4));
        assertEquals("#INV-001", ((TextView) a.findViewById(R.id.nomor_pembayaran_txt)).getText().toString());
        EditText nama = a.findViewById(R.id.nama_pengirim);
        EditText tanggal = a.findViewById(R.id.tanggal);
        Button kirim = a.findViewById(R.id.button4);

        // Sending checks the fields in order: first the sender name, then the date, whose failure
        // leaves a date picker as the latest dialog, then the proof image.
        kirim.performClick();
        assertEquals("Silahkan isi nama pengirim", nama.getError());
        nama.setText("Budi Santoso");
        kirim.performClick();
        assertEquals("Silahkan isi tanggal kirim", tanggal.getError());
        DatePickerDialog pilihTanggal = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's months are zero-based, so month index 2 appears as 03 in the field.
        pilihTanggal.updateDate(2024, 2, 5);
        pilihTanggal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-03-05", tanggal.getText().toString());

        kirim.performClick();
        assertEquals("Silahkan pilih bukti pembayaran terlebih dulu", ShadowToast.getTextOfLatestToast());
        // The camera bitmap is saved as a file whose .jpg name appears on the picker button.
        fotoKamera(a, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        assertTrue(((Button) a.findViewById(R.id.pilih_gambar)).getText().toString().endsWith(".jpg"));

        // Entry 3 is sent as the target bank, as the stored bank_tujuan shows.
        rek.setSelection(3);
        kirim.performClick();
        // The upload runs in the background, so the test waits until an activity has been started.
        assertTrue(Tunggu.sampai(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent berhasil = shadowOf(a).getNextStartedActivity();
        assertEquals(KonfirmasiBerhasil.class.getName(), berhasil.getComponent().getClassName());
        JSONObject simpan = server.data.getJSONObject("konfirmasi_pembayaran").getJSONObject("INV-001");
        assertEquals("Budi Santoso", simpan.getString("nama_pengirim"));
        assertEquals("BRI", simpan.getString("bank_tujuan"));
        assertEquals("2024-03-05", simpan.getString("tanggal"));
        // The proof is stored under the server's upload path, and the image folder in the cache is
        // empty after sending.
        assertTrue(simpan.getString("url_path").startsWith(server.alamat() + "upload/"));
        assertEquals(0, new File(a.getCacheDir(), "image").listFiles().length);

        // The success screen sets its title and shows the payment number with a leading #.
        KonfirmasiBerhasil layar = Robolectric.buildActivity(KonfirmasiBerhasil.class, berhasil).setup().get();
        assertEquals("Konfirmasi Berhasil", layar.getTitle().toString());
        TextView pesan = (TextView) ((ViewGroup) layar.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(pesan.getText().toString().contains("#INV-001"));
    }

    @Test
    public void noBankAccountShowsMessageAndCloses() {
        // For this bank name no account is returned, so the form shows a message and finishes.
        KonfirmasiPembayaran a = buka("BNI");
        assertTrue(Tunggu.sampai(a::isFinishing));
        assertEquals("Saat ini tidak ada nomor rekening yang tersedia", ShadowToast.getTextOfLatestToast());
    }
}
