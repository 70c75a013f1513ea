/*
 * Checks how GueUtils.aksiKlik turns a destination code and value into a screen start on a plain
 * Activity: 7 opens a category, 6 a product, 11 search, 10 the value as a URI, and 5 depends on
 * login. Each start is read back with berikut. It also checks that openNotification with an empty
 * destination shows its text in a dialog.
 */
package co.gartevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.gartevel.AUTH.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class AksiKlikTest {
    /**
     * Pops the oldest intent not yet read, so each call matches the aksiKlik call just made.
     */
    private Intent berikut(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void destinationCodesAndNotificationTypesOpenTheirScreens() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        GueUtils.aksiKlik(7, "3", a);
        assertEquals("3", berikut(a).getStringExtra("id_kategori"));
        GueUtils.aksiKlik(6, "9", a);
        Intent produk = berikut(a);
        assertEquals("co.gartevel.PRODUK.KostumDetailProduk", produk.getComponent().getClassName());
        assertEquals("9", produk.getStringExtra("id_barang"));
        GueUtils.aksiKlik(11, "kaos", a);
        assertEquals(CariActivity.class.getName(), berikut(a).getComponent().getClassName());
        // For code 10 the value itself becomes the intent data.
        GueUtils.aksiKlik(10, "https://toko.gartevel.example/promo", a);
        assertEquals(Uri.parse("https://toko.gartevel.example/promo"), berikut(a).getData());

        // layar akun: belum login ke login dulu
        GueUtils.aksiKlik(5, "", a);
        assertEquals(LoginActivity.class.getName(), berikut(a).getComponent().getClassName());
        // After login the same code 5 opens the cart instead of the login screen.
        Server.login();
        GueUtils.aksiKlik(5, "", a);
        assertEquals("co.gartevel.KONFIRMASI.KeranjangBelanja", berikut(a).getComponent().getClassName());

        // notifikasi tanpa tujuan: judul dan isinya ditampilkan
        GueUtils.openNotification(a, "info", "", "Selamat datang", "Terima kasih");
        // The dialog's message is the notification body.
        assertEquals("Terima kasih", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
