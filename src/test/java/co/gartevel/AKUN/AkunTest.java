/*
 * Robolectric tests for the account screens, run against a ShopServer from Server.mulai, with a
 * login done in setUp. Each test adjusts server.data or shared preferences before building its
 * activity. It then checks what the screen shows, which activity it starts with which extras and
 * request code, and what the server holds afterwards. Assertions that depend on a server reply are
 * wrapped in Tunggu.sampai.
 */
package co.gartevel.AKUN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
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

import co.gartevel.PRODUK.KostumDetailProduk;
import co.gartevel.R;
import co.gartevel.Server;
import co.gartevel.Tunggu;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AkunTest {
    private ShopServer server;

    /**
     * Login runs after the server has started, so every test begins logged in.
     */
    @Before
    public void setUp() throws Exception {
        server = Server.mulai();
        Server.login();
    }

    /**
     * Stops the server after each test, whether the test passed or failed.
     */
    @After
    public void tearDown() {
        server.berhenti();
    }

    /**
     * The view must be a TextView or a subclass such as EditText; otherwise the cast fails.
     */
    private static String teks(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns only once the list holds exactly jumlah row views; otherwise the assertion fails.
     */
    private static RecyclerView daftar(Activity a, int id, int jumlah) {
        RecyclerView rv = a.findViewById(id);
        assertTrue(Tunggu.sampai(() -> rv.getChildCount() == jumlah));
        return rv;
    }

    @Test
    public void alamatDitampilkanDanTambahAlamatDibuka() {
        AlamatSaya a = Robolectric.buildActivity(AlamatSaya.class).setup().get();
        // Expects two addresses, with only the first marked as the main one.
        RecyclerView rv = daftar(a, R.id.rv_alamat_saya, 2);
        assertEquals("Budi Santoso (081234567890)", teks(rv.getChildAt(0), R.id.txt_penerima));
        assertEquals("Coblong, Bandung, Provinsi Jawa Barat, pos 40132", teks(rv.getChildAt(0), R.id.txt_alamat_simpel));
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.txt_alamat_utama).getVisibility());
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.txt_alamat_utama).getVisibility());

        // From the plain list, the add button opens TambahAlamat with "dari" set to "alamatsaya"
        // and request code 400.
        a.findViewById(R.id.fab_add_alamat).performClick();
        ShadowActivity.IntentForResult buka = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TambahAlamat.class.getName(), buka.intent.getComponent().getClassName());
        assertEquals("alamatsaya", buka.intent.getStringExtra("dari"));
        assertEquals(400, buka.requestCode);
        assertEquals("Tambah Alamat", Robolectric.buildActivity(TambahAlamat.class, buka.intent).setup().get().getTitle());
    }

    @Test
    public void alamatKosongDanModeKonfirmasiHanyaSelesaiSetelahAlamatDisimpan() throws Exception {
        // Empties the address list stored under key "1" before the screen loads it, so the no-data
        // view shows and the list container is hidden.
        server.data.getJSONObject("alamat").put("1", new JSONArray());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlamatSaya.class).putExtra("dari", "konfirmasi");
        AlamatSaya a = Robolectric.buildActivity(AlamatSaya.class, intent).setup().get();
        assertTrue(Tunggu.sampai(() -> a.findViewById(R.id.alamat_nodata).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.alsy).getVisibility());

        a.findViewById(R.id.fab_add_alamat).performClick();
        ShadowActivity.IntentForResult buka = shadowOf(a).getNextStartedActivityForResult();
        // In konfirmasi mode, the request code is 200 rather than 400.
        assertEquals(200, buka.requestCode);
        // A cancelled add leaves the screen open; only an OK result finishes it, with RESULT_OK.
        shadowOf(a).receiveResult(buka.intent, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(buka.intent, Activity.RESULT_OK, new Intent());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void favoritDitampilkanDanBarisMembukaProduk() throws Exception {
        // produk tanpa varian: varian dikirim null
        server.data.getJSONArray("produk").getJSONObject(0).put("varian", JSONObject.NULL);
        FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        RecyclerView rv = daftar(a, R.id.rv_fav, 2);
        assertEquals("Kaos Polos Hitam", teks(rv.getChildAt(0), R.id.txt_nama_fav));
        // The price is shown with the Rp prefix and a dot as the thousands separator.
        assertEquals("Rp85.000", teks(rv.getChildAt(1), R.id.txt_harga_fav));

        // Tapping the second row opens the product page, with the product id passed as a string
        // extra.
        rv.getChildAt(1).performClick();
        Intent produk = shadowOf(a).getNextStartedActivity();
        assertEquals(KostumDetailProduk.class.getName(), produk.getComponent().getClassName());
        assertEquals("10", produk.getStringExtra("id_barang"));
    }

    @Test
    public void favoritYangProduknyaSudahTidakAdaDilewati() throws Exception {
        // With no products at all, every saved favorite is skipped, so the empty view shows and
        // the list has no rows.
        server.data.put("produk", new JSONArray());
        FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertTrue(Tunggu.sampai(() -> a.findViewById(R.id.no_fav).getVisibility() == View.VISIBLE));
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rv_fav)).getChildCount());
    }

    private InformasiUser bukaProfil() {
        InformasiUser a = Robolectric.buildActivity(InformasiUser.class).setup().get();
        // progressBar2 turning GONE marks the profile as loaded.
        assertTrue(Tunggu.sampai(() -> a.findViewById(R.id.progressBar2).getVisibility() == View.GONE));
        return a;
    }

    @Test
    public void profilDilihatDanDisimpan() throws Exception {
        // With verif_hp set to true, the phone number field is disabled; commit writes the value
        // synchronously, before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("verif_hp", true).commit();
        InformasiUser a = bukaProfil();
        assertEquals("Budi Santoso", teks(a.getWindow().getDecorView(), R.id.i_nama));
        assertEquals("budi@gartevel.example", teks(a.getWindow().getDecorView(), R.id.i_email));
        // The profile has no birth date, so its field shows empty.
        assertEquals("", teks(a.getWindow().getDecorView(), R.id.i_tanggal_lahir));
        assertFalse(a.findViewById(R.id.i_nomor_telepon).isEnabled());

        ((EditText) a.findViewById(R.id.i_nama)).setText("");
        ((EditText) a.findViewById(R.id.i_tanggal_lahir)).setText("1990-05-17");
        a.findViewById(R.id.simpan_info).performClick();
        // An empty name is rejected locally with this toast.
        assertEquals("Semua data harus diisi", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.i_nama)).setText("Budi S");
        a.findViewById(R.id.simpan_info).performClick();
        assertTrue(Tunggu.sampai(() -> "Perubahan berhasil disimpan".equals(ShadowToast.getTextOfLatestToast())));
        // After saving, the server record for account "1" holds the new name and birth date; the
        // gender checked here is never edited in this test.
        assertEquals("Budi S", server.akunById("1").getString("nama_user"));
        assertEquals("1990-05-17", server.akunById("1").getString("tanggal_lahir"));
        assertEquals("Perempuan", server.akunById("1").getString("jenis_kelamin"));
    }

    @Test
    public void fotoProfilDiganti() throws Exception {
        // Grants camera and storage permissions before the photo is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        InformasiUser a = bukaProfil();
        a.findViewById(R.id.i_foto_user).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult kamera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2, kamera.requestCode);
        // The result carries a 40 by 40 bitmap in the "data" extra.
        Intent hasil = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // gambar tidak bisa disimpan: folder gambar terhalang berkas
        File halang = new File(a.getCacheDir(), "image");
        // A file named "image" in the cache directory takes the place of the folder the picked
        // image would be saved to; createNewFile must succeed for this setup to hold.
        assertTrue(halang.createNewFile());
        shadowOf(a).receiveResult(kamera.intent, Activity.RESULT_OK, hasil);
        assertEquals("Gambar gagal dipilih", ShadowToast.getTextOfLatestToast());
        // Removing the file lets the same result be saved on the second attempt.
        halang.delete();
        shadowOf(a).receiveResult(kamera.intent, Activity.RESULT_OK, hasil);
        assertEquals("Gambar berhasil dipilih", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.i_tanggal_lahir)).setText("1990-05-17");
        a.findViewById(R.id.simpan_info).performClick();
        // Saving with a new photo shows this toast instead of the plain success message.
        assertTrue(Tunggu.sampai(() -> "Buka ulang aplikasi untuk melihat perubahan".equals(ShadowToast.getTextOfLatestToast())));
        // The stored photo address points to the server's upload path.
        assertTrue(server.akunById("1").optString("foto_profil").startsWith(server.alamat() + "upload/"));
        // The cached image is gone once the upload has finished.
        assertEquals(0, new File(a.getCacheDir(), "image").listFiles().length);
    }

    @Test
    public void hapusAkunMembukaKonfirmasiDiWebsite() throws Exception {
        // The website preference and the custom domain together decide the address of the
        // confirmation page opened later.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putInt("website", 5).putString("kostum_url", "toko.gartevel.example").commit();
        InformasiUser a = bukaProfil();
        a.findViewById(R.id.btn_hapus_user).performClick();
        assertTrue(Tunggu.sampai(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation message must contain the amount checked here.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Rp175.000"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits until an activity has been started, since that only happens after a server reply.
        assertTrue(Tunggu.sampai(() -> shadowOf(a).peekNextStartedActivity() != null));
        String url = shadowOf(a).getNextStartedActivity().getDataString();
        // akun baru dihapus setelah dikonfirmasi di website
        assertEquals("https://toko.gartevel.example/akun/confirm-deletion?token=" + server.akunById("1").getString("token_hapus"), url);
    }
}
