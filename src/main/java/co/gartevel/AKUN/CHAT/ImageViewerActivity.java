/*
 * Shows one zoomable image loaded with Picasso: from the network when the "url" extra starts with
 * http, and from a local file otherwise. When the intent flags the image as a receipt, the menu
 * gets a print item. That item hands the serialized print data, icon url and template from the
 * intent to DialogPrintStruk.
 */
package co.gartevel.AKUN.CHAT;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.squareup.picasso.Picasso;

import java.io.File;

import co.gartevel.GueUtils;
import co.gartevel.R;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.DataPrinting;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.DialogPrintStruk;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.StrukTemplateFinal;
import id.costum.TouchImageView;

/**
 * Menampilkan satu gambar (extra "url": alamat http(s) atau path file lokal) yang bisa di-zoom.
 * Gambar struk (extra "isstruk") punya menu Print Bluetooth dengan template dan data struk yang sama
 * (extra "template_data", "data_printing", "url_icon").
 */
public class ImageViewerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        String url = getIntent().getStringExtra("url");
        // Falls back to "Gambar" when no "title" extra is given.
        setTitle(getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title") : "Gambar");
        TouchImageView image_viewer = findViewById(R.id.image_viewer);
        // A null url loads nothing and leaves the view empty; any other string not starting with
        // "http" is taken as a file path.
        if (url != null && url.startsWith("http")) {
            Picasso.with(this).load(url).into(image_viewer);
        } else if (url != null) {
            Picasso.with(this).load(new File(url)).into(image_viewer);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().getBooleanExtra("isstruk", false)) {
            // The item uses R.id.print_bluetooth as its id, so onOptionsItemSelected can match it.
            menu.add(Menu.NONE, R.id.print_bluetooth, Menu.NONE, "Print Bluetooth").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every other item, such as the home button, goes to the default handling.
        if (item.getItemId() != R.id.print_bluetooth) {
            return super.onOptionsItemSelected(item);
        }
        // Android 12 ke atas: izin bluetooth diminta dulu, lalu menu ditekan lagi
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && GueUtils.lacksPermissions(this, Manifest.permission.BLUETOOTH_CONNECT)) {
            // Request code 1; the tap then returns without printing, so nothing reaches the
            // printer while the permission is missing.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
            return true;
        }
        DialogPrintStruk dialogPrintStruk = new DialogPrintStruk(this);
        // A non-null extra must be a DataPrinting, and the "template_data" extra a
        // StrukTemplateFinal, or the casts throw ClassCastException. The dialog gets its data and
        // icon before startPrinterBluetooth runs.
        dialogPrintStruk.setDataPrinting(this, (DataPrinting) getIntent().getSerializableExtra("data_printing"));
        dialogPrintStruk.setUrl_icon(getIntent().getStringExtra("url_icon"));
        dialogPrintStruk.startPrinterBluetooth((StrukTemplateFinal) getIntent().getSerializableExtra("template_data"));
        return true;
    }
}
