/*
 * Checks DatabaseHelper's HTML rows keyed by tipe. An absent tipe gives null HTML and version 0. A
 * second updateData on the same tipe replaces both the HTML and the version, while another tipe
 * keeps its own row.
 */
package co.gartevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    @Test
    public void upsertByTipeAndMissingRows() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertNull(db.getDataHtml("data_html_saldo"));
        assertEquals(Integer.valueOf(0), db.getVersiHtml("data_html_saldo"));

        db.updateData("<p>satu</p>", "data_html_saldo", 3);
        db.updateData("<p>dua</p>", "data_html_saldo", 4);
        db.updateData("<p>rek</p>", "data_html_rek", 1);
        assertEquals("<p>dua</p>", db.getDataHtml("data_html_saldo"));
        assertEquals(Integer.valueOf(4), db.getVersiHtml("data_html_saldo"));
        assertEquals("<p>rek</p>", db.getDataHtml("data_html_rek"));
    }
}
