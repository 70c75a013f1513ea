/*
 * After every edit, reformats its own text by stripping non-digits and inserting a dot every three
 * digits from the right. The value is read back by stripping the dots again.
 */
package id.costum;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Kolom jumlah uang: angka yang diketik tampil berpemisah ribuan ("150.000"), nilai bersihnya
 * hanya angka (150000).
 */
public class EditTextCurrency extends AppCompatEditText {

    public EditTextCurrency(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps digits only and drops all leading zeros but one; for example, "00a12345"
                // becomes "12345" and "000" becomes "0".
                String angka = s.toString().replaceAll("\\D+", "").replaceFirst("^0+(?=.)", "");
                StringBuilder format = new StringBuilder(angka);
                // Inserts dots working from the right: "1234567" gets a dot at index 4, then at
                // index 1, giving "1.234.567".
                for (int i = format.length() - 3; i > 0; i -= 3) {
                    format.insert(i, '.');
                }
                // The text is set only when it differs, and with this watcher removed, which stops
                // afterTextChanged from re-entering without end.
                if (!format.toString().equals(s.toString())) {
                    removeTextChangedListener(this);
                    setText(format);
                    // The cursor moves to the end because inserted dots shift character positions.
                    setSelection(format.length());
                    addTextChangedListener(this);
                }
            }
        });
    }

    // nilai tanpa pemisah; 0 jika kosong, Integer.MAX_VALUE jika melebihi batas int
    public int getCleanIntValue() {
        String angka = getCleanIntValueString();
        try {
            return Integer.parseInt(angka);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    public String getCleanIntValueString() {
        // A null getText is treated as empty text.
        String angka = getText() == null ? "" : getText().toString().replaceAll("\\D+", "");
        return angka.isEmpty() ? "0" : angka.replaceFirst("^0+(?=.)", "");
    }
}
