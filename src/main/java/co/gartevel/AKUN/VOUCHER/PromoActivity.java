package co.gartevel.AKUN.VOUCHER;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Layar promo dan voucher dengan tiga halaman: 0 promo, 1 redeem, 2 voucher saya
 * (extra "halaman": "promo" / "redeem" / "myvoucher").
 */
public class PromoActivity extends AppCompatActivity {
    private static final String[] JUDUL = {"Promo", "Redeem Voucher", "Voucher Saya"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String halaman = getIntent().getStringExtra("halaman");
        if ("redeem".equals(halaman)) {
            changePage(1);
        } else if ("myvoucher".equals(halaman)) {
            changePage(2);
        } else {
            changePage(0);
        }
    }

    public void changePage(int halaman) {
        setTitle(JUDUL[halaman]);
    }

    // voucher hasil redeem masuk ke voucher saya
    public void onVoucherRedeemed() {
        changePage(2);
    }
}
