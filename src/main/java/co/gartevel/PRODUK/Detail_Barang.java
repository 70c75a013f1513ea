package co.gartevel.PRODUK;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Detail barang standar (tanpa template HTML): menampilkan id_barang yang diterima; share dari
 * ProdukClass.shareDialogProduk membagikan link produknya sebagai teks.
 */
public class Detail_Barang extends AppCompatActivity {
    /**
     * Null when the extra is missing. It is then shown and shared as the text "null".
     */
    String id_barang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Detail Barang");
        id_barang = getIntent().getStringExtra("id_barang");
        TextView id_barang_txt = new TextView(this);
        id_barang_txt.setText("id_barang: " + id_barang);
        setContentView(id_barang_txt);
    }

    // share teks tidak memerlukan izin penyimpanan
    public void mintaIzin() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The link uses the "produk" type and the id_barang this screen was opened with.
        shareIntent.putExtra(Intent.EXTRA_TEXT, ProdukClass.getUrl(this, "produk", id_barang));
        shareIntent.setType("text/plain");
        // A chooser is always shown, so the user picks the app to share to.
        startActivity(Intent.createChooser(shareIntent, "Share Produk"));
    }
}
