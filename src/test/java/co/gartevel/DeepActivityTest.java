/*
 * Checks how DeepActivity routes VIEW links. Each link is first resolved through the package
 * manager to prove that the manifest filter sends it to DeepActivity. DeepActivity is then built
 * with the link, and its next started intent is inspected. tujuan=home and a produk slug with no
 * number lead to Dashboard_New. A kategori or produk slug ending in a number opens
 * KategoriActivity or the GueUtils product screen with that number. A kategori slug without a
 * number starts nothing and shows a toast.
 */
package co.gartevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.gartevel.DASHBOARD.Dashboard_New;

@RunWith(RobolectricTestRunner.class)
public class DeepActivityTest {
    /**
     * Every routed intent is expected to carry exactly these flags, so the target replaces the
     * existing task.
     */
    private static final int TUGAS_BARU = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    private DeepActivity deep;

    // tautan dibuka lewat filter VIEW di manifest
    private Intent buka(String tautan) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(tautan));
        // Clearing the component keeps the intent implicit, so resolveActivity must match it
        // through the manifest intent filter.
        view.setComponent(null);
        assertEquals(DeepActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        deep = Robolectric.buildActivity(DeepActivity.class, view).setup().get();
        // Null when DeepActivity started no activity.
        return shadowOf(deep).getNextStartedActivity();
    }

    @Test
    public void tujuanHomeMembukaDashboard() {
        Intent dashboard = buka("https://toko.gartevel.example/?tujuan=home");
        assertEquals(Dashboard_New.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(TUGAS_BARU, dashboard.getFlags());
    }

    @Test
    public void kategoriMembukaKategoriAtauPesan() {
        Intent kategori = buka("https://toko.gartevel.example/?kategori=sepatu-sandal-2");
        assertEquals(KategoriActivity.class.getName(), kategori.getComponent().getClassName());
        // The id is the trailing number of the slug: 2 from sepatu-sandal-2, and likewise 13 (not
        // 250) from kopi-arabika-250-g-13 below.
        assertEquals("2", kategori.getStringExtra("id_kategori"));
        assertEquals(TUGAS_BARU, kategori.getFlags());

        assertNull(buka("https://toko.gartevel.example/?kategori=sepatu-sandal"));
        assertEquals("Gagal mendapatkan link kategori", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void produkMembukaProdukAtauDashboard() {
        Intent produk = buka("https://toko.gartevel.example/produk?produk=kopi-arabika-250-g-13");
        assertEquals(GueUtils.getIntentProduk(deep).getComponent(), produk.getComponent());
        assertEquals("13", produk.getStringExtra("id_barang"));
        assertEquals(TUGAS_BARU, produk.getFlags());

        Intent dashboard = buka("https://toko.gartevel.example/?produk=kopi-arabika");
        assertEquals(Dashboard_New.class.getName(), dashboard.getComponent().getClassName());
    }
}
