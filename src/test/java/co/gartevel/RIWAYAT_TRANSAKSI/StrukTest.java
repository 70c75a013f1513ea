package co.gartevel.RIWAYAT_TRANSAKSI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Parcel;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import co.gartevel.AKUN.CHAT.ImageViewerActivity;
import co.gartevel.R;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.DataPrinting;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.DialogPrintStruk;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.ObjectDataTransaksi;
import co.gartevel.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.StrukTemplateFinal;
import co.gartevel.Server;
import co.gartevel.Tunggu;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrukTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Server.mulai();
        Server.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void tearDown() {
        server.berhenti();
    }

    // DetailTransaksi -> Cetak Struk: intent gambar struk yang dibuka
    private String teksDetail;

    private Intent cetakGambar(String nomor) {
        DetailTransaksi detail = Robolectric.buildActivity(DetailTransaksi.class, new Intent().putExtra("nomor_pembayaran", nomor)).setup().get();
        TextView teks = detail.findViewById(R.id.detail_transaksi);
        assertTrue(Tunggu.sampai(() -> teks.getText().toString().startsWith("INV#" + nomor)));
        teksDetail = teks.getText().toString();
        detail.findViewById(R.id.cetak_struk).performClick();
        return tungguLayar(detail);
    }

    private static Intent tungguLayar(Activity activity) {
        Intent[] intent = new Intent[1];
        assertTrue(Tunggu.sampai(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return intent[0];
    }

    private static BluetoothDevice perangkat(String alamat, int kelas) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(alamat);
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(kelas);
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        return device;
    }

    private static ImageViewerActivity printBluetooth(Intent struk) {
        ImageViewerActivity layar = Robolectric.buildActivity(ImageViewerActivity.class, struk).setup().get();
        shadowOf(layar).clickMenuItem(R.id.print_bluetooth);
        return layar;
    }

    @Test
    public void cetakStrukSebagaiGambar() throws Exception {
        Intent struk = cetakGambar("240501001");
        assertEquals(ImageViewerActivity.class.getName(), struk.getComponent().getClassName());
        assertEquals("INV#240501001", struk.getStringExtra("title"));
        // the screen: a line's variant under it, none for a line without one
        assertTrue(teksDetail.contains("2 x Kaos Polos Hitam  Rp150.000\n  + Varian : Hitam, L\n1 x Topi Baseball  Rp50.000\n\nTotal"));
        // dua produk: template standar pertama (ikon, nama toko, transaksi, catatan, QR)
        assertEquals("bawaan_0", ((StrukTemplateFinal) struk.getSerializableExtra("template_data")).getIdTemplate());
        Bitmap gambar = BitmapFactory.decodeStream(new FileInputStream(struk.getStringExtra("url")));
        assertEquals(1080, gambar.getWidth());
        // ikon lingkaran biru di tengah atas
        assertTrue(Color.blue(gambar.getPixel(540, 150)) > 200 && Color.red(gambar.getPixel(540, 150)) < 80);
        assertEquals(2, ((DataPrinting) struk.getSerializableExtra("data_printing")).getObjectDataTransaksis().size());

        // QR berisi "#<nomor>" (opsi 1): terkirim utuh ke layanan QR
        synchronized (server) {
            server.data.getJSONObject("template_struk").getJSONArray("bawaan").getJSONObject(0).getJSONArray("data_template").getJSONObject(6).put("opsi", 1);
        }
        gambar = BitmapFactory.decodeStream(new FileInputStream(cetakGambar("240501001").getStringExtra("url")));
        int[] piksel = new int[gambar.getWidth() * gambar.getHeight()];
        gambar.getPixels(piksel, 0, gambar.getWidth(), 0, 0, gambar.getWidth(), gambar.getHeight());
        assertEquals("#240501001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(gambar.getWidth(), gambar.getHeight(), piksel)))).getText());
    }

    @Test
    public void printBluetoothKePrinterTerpasang() throws Exception {
        BluetoothDevice printer = perangkat("00:11:22:33:44:55", 0x0680);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(perangkat("00:11:22:33:44:66", 0x0404), printer)));
        PipedInputStream diterima = new PipedInputStream(1 << 20);
        shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(new PipedOutputStream(diterima));

        printBluetooth(cetakGambar("240501001"));
        assertTrue(Tunggu.sampai(() -> "Struk berhasil dicetak".equals(ShadowToast.getTextOfLatestToast())));
        byte[] isi = new byte[diterima.available()];
        diterima.read(isi);
        String struk = new String(isi, StandardCharsets.ISO_8859_1);
        assertTrue(struk.startsWith("\u001b@"));
        assertTrue(struk.contains("\u001ba\u0001Gartevel\n"));
        assertTrue(struk.contains("No. Transaksi: \u001d!\u0000#240501001\u001d!\u0000"));
        assertTrue(struk.contains("2x \u001bE\u0001Kaos Polos Hitam\u001bE\u0000\n\u001ba\u0000  + Varian : Hitam, L\n"));
        assertTrue(struk.contains("Total : \u001bE\u0001Rp202.123\u001bE\u0000"));
        // ikon dan QR sebagai gambar raster selebar 384 titik paling lebar
        assertEquals(2, struk.split("\u001dv0\u0000", -1).length - 1);
    }

    @Test
    public void tanpaPrinterTerpasangMunculPesanError() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(perangkat("00:11:22:33:44:66", 0x0404)));
        ImageViewerActivity layar = printBluetooth(cetakGambar("240502002"));
        assertTrue(Tunggu.sampai(() -> "Printer bluetooth tidak ditemukan, pasangkan printer terlebih dahulu".equals(ShadowToast.getTextOfLatestToast())));
        // dialog yang ditampilkan pemanggilnya tertutup setelah cetak selesai
        DialogPrintStruk dialog = new DialogPrintStruk(layar);
        dialog.setDataPrinting(layar, (DataPrinting) layar.getIntent().getSerializableExtra("data_printing"));
        dialog.setUrl_icon(layar.getIntent().getStringExtra("url_icon"));
        dialog.show();
        dialog.startPrinterBluetooth((StrukTemplateFinal) layar.getIntent().getSerializableExtra("template_data"));
        assertTrue(Tunggu.sampai(() -> !dialog.isShowing()));
    }

    @Test
    public void tiapJenisStrukMemilihTemplatenya() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // config server: other 0, voucher id 21, pln 2, pulsa 3, pascabayar id 22
        String[][] kasus = {{"Kaos Polos", "bawaan_0"}, {"Voucher Free Fire 100 Diamond", "21"}, {"Token PLN 50.000", "bawaan_2"},
                {"Paket Data XL 5GB", "bawaan_3"}, {"BPJS Kesehatan", "22"}};
        for (String[] k : kasus) {
            ArrayList<ObjectDataTransaksi> produk = new ArrayList<>(Collections.singletonList(
                    new ObjectDataTransaksi(k[0], 1, "-", "-", "-", 50000, "{\"nama\":\"Budi\",\"periode\":\"Mei 2024\"}")));
            DialogPrintStruk dialog = new DialogPrintStruk(activity);
            dialog.setDataPrinting(activity, new DataPrinting(produk, "Gartevel", "7", "2024-05-01", "Rp50.000", "Rp0", "", "-Rp0", "Rp50.000", ""));
            dialog.startPrinting();
            assertEquals(k[0], k[1], ((StrukTemplateFinal) tungguLayar(activity).getSerializableExtra("template_data")).getIdTemplate());
        }
    }
}
