/*
 * Tests CheckUpdateAPK's two paths. checkUpdateAPK compares the app against the server's version
 * and reports by toast and dialog. CheckUpdateFromStore asks the AppUpdateManager from
 * AppUpdateManagerFactory.create, whose setUpdateTersedia and kabarkanStatus let the test choose
 * whether an update exists and which install status to report.
 */
package co.gartevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.InstallStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateAPKTest {
    /**
     * The two toast texts the version check can show, matched exactly by ShadowToast.showedToast.
     */
    private static final String TERBARU = "Anda telah menggunakan aplikasi Gartevel versi terbaru";
    private static final String TANPA_INTERNET = "Pastikan internet anda berjalan dengan baik";
    private ShopServer server;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Server.mulai();
        // no test reaches another host (Server.mulai): the store page probe goes to a closed local port and fails
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.berhenti();
    }

    @Test
    public void sameVersionSaysLatest() {
        // Both toasts must appear: the version matches the server's, and the store probe fails.
        new CheckUpdateAPK(activity).checkUpdateAPK();
        assertTrue(Tunggu.sampai(() -> ShadowToast.showedToast(TERBARU) && ShadowToast.showedToast(TANPA_INTERNET)));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.download_update));
    }

    @Test
    public void storeAnswersNoUpdate() {
        new CheckUpdateAPK(activity).CheckUpdateFromStore();
        // Idling delivers the store's answer, which is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // no update: no install listener was registered, so the store's states reach nobody
        AppUpdateManagerFactory.create(activity).kabarkanStatus(InstallStatus.FAILED);
        // No toast and no started screen: the status reached no listener.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void installStatesReachTheListenerWhenTheStoreHasAnUpdate() {
        // setUpdateTersedia is called on a manager from the same factory before the check, so
        // CheckUpdateFromStore sees an update and registers its listener.
        AppUpdateManager toko = AppUpdateManagerFactory.create(activity);
        toko.setUpdateTersedia(true);
        new CheckUpdateAPK(activity).CheckUpdateFromStore();
        // Once idled, the listener is registered and later statuses reach it directly.
        shadowOf(Looper.getMainLooper()).idle();
        toko.kabarkanStatus(InstallStatus.FAILED);
        // A failed download is reported to the user and points to the store.
        assertEquals("Download gagal, cek update di playstore", ShadowToast.getTextOfLatestToast());
        // downloaded: the app completes the update, and the store reports it installing
        toko.kabarkanStatus(InstallStatus.DOWNLOADED);
        // DOWNLOADED brings the completion toast.
        assertEquals("Download Selesai, Menginstall update...", ShadowToast.getTextOfLatestToast());
    }
}
