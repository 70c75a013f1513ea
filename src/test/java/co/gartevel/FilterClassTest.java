/*
 * Opens the filter dialog on a bare activity and checks choices through the button text colours:
 * picks inside a group replace each other. It then checks that the minimum price is shown as
 * formatted rupiah once focus leaves it.
 */
package co.gartevel;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterClassTest {

    private static int warna(View v, int id) {
        return ((Button) v.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void choicesToggleAndMinimumPriceIsFormatted() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FilterClass filter = new FilterClass();
        filter.showNow(a.getSupportFragmentManager(), FilterClass.TAG);
        View v = filter.getView();

        v.findViewById(R.id.btn_kondisi_baru).performClick();
        assertEquals(Color.YELLOW, warna(v, R.id.btn_kondisi_baru));
        v.findViewById(R.id.btn_kondisi_bekas).performClick();
        assertEquals(Color.WHITE, warna(v, R.id.btn_kondisi_baru));
        assertEquals(Color.YELLOW, warna(v, R.id.btn_kondisi_bekas));

        // Promo then ongkir: only the last pick in the discount/promo/shipping group stays yellow.
        v.findViewById(R.id.btn_promo).performClick();
        v.findViewById(R.id.btn_ongkir).performClick();
        assertEquals(Color.WHITE, warna(v, R.id.btn_diskon));
        assertEquals(Color.WHITE, warna(v, R.id.btn_promo));
        assertEquals(Color.YELLOW, warna(v, R.id.btn_ongkir));

        EditText minimal = v.findViewById(R.id.minimal);
        EditText maksimal = v.findViewById(R.id.maksimal);
        // Minimal is focused first so that moving focus to maksimal makes it lose focus; the test
        // expects only the unfocused field to be formatted, 150000 becoming Rp150.000, while
        // maksimal keeps its raw digits.
        minimal.requestFocus();
        minimal.setText("150000");
        maksimal.setText("250000");
        maksimal.requestFocus();
        assertEquals("Rp150.000", minimal.getText().toString());
        assertEquals("250000", maksimal.getText().toString());
    }
}
