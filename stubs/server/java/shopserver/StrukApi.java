package shopserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Part of the shop server replacement: transactions and receipts. The customer's transaction
 * (data "transaksi", keyed by id_user) with its totals counted, the shop icon (a plain circle),
 * the receipt templates (data "template_struk": "bawaan" behind R.string.template_struk_url, the
 * shop's own ones and the auto-detect config behind get_template_struk.php) and the QR images that
 * R.string.qr_api names (?size=WxH&data=text), drawn with zxing.
 */
class StrukApi {
    static void daftar(ShopServer s) throws IOException {
        JSONObject template = s.data.optJSONObject("template_struk");
        String icon = template.optString("icon");
        s.berkas.put(icon, png(lingkaran(200)));

        s.daftar("riwayat_transaksi/get_icon.php", p -> new JSONObject().put("url", s.alamat() + icon));
        s.daftar("template_struk.html", p -> daftarTemplate(template.getJSONArray("bawaan")));
        s.daftar("riwayat_transaksi/get_template_struk.php", p -> daftarTemplate(template.getJSONArray("toko"))
                .put("config", new JSONObject().put("data_template", template.getJSONObject("config").toString())));

        s.daftar("qr/create-qr-code/", p -> {
            int ukuran = Integer.parseInt(p.get("size").split("x")[0]);
            BitMatrix qr = new QRCodeWriter().encode(p.get("data"), BarcodeFormat.QR_CODE, ukuran, ukuran);
            BufferedImage gambar = new BufferedImage(ukuran, ukuran, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < ukuran; y++) {
                for (int x = 0; x < ukuran; x++) {
                    gambar.setRGB(x, y, qr.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            return png(gambar);
        });

        s.daftar("riwayat_transaksi/get_data_pembayaran.php", p -> {
            JSONObject trx = transaksi(s, p);
            if (trx == null) {
                return Permintaan.status("not_found");
            }
            JSONObject hasil = new JSONObject(trx.toString()).put("status", "ok").put("rekening", s.data.getJSONArray("rekening"));
            return hasil.put("total_produk", totalProduk(trx)).put("total_transkasi", total(trx));
        });
    }

    /** The sum of the transaction's products (price x quantity). */
    static int totalProduk(JSONObject trx) throws JSONException {
        int total_produk = 0;
        JSONArray produk = trx.getJSONArray("produk");
        for (int j = 0; j < produk.length(); j++) {
            total_produk += produk.getJSONObject(j).getInt("harga") * produk.getJSONObject(j).getInt("jumlah");
        }
        return total_produk;
    }

    /** What the customer pays: the products, shipping and unique code, less the voucher. */
    static int total(JSONObject trx) throws JSONException {
        return totalProduk(trx) + trx.getInt("ongkir") + trx.getInt("kode_unik") - trx.getInt("voucher");
    }

    /** The customer's transaction with the request's nomor_pembayaran, or null. */
    static JSONObject transaksi(ShopServer s, Permintaan p) throws JSONException {
        JSONArray list = s.data.getJSONObject("transaksi").optJSONArray(p.akun().getString("id_user"));
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).getString("nomor_pembayaran").equals(p.get("nomor_pembayaran"))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    // templates as the app reads them: data_template is the rows as JSON text
    private static JSONObject daftarTemplate(JSONArray list) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = list.getJSONObject(i);
            data.put(new JSONObject().put("id_template", t.getString("id_template")).put("nama_template", t.getString("nama_template"))
                    .put("data_template", t.getJSONArray("data_template").toString()));
        }
        return Permintaan.ok().put("data", data);
    }

    private static BufferedImage lingkaran(int ukuran) {
        BufferedImage gambar = new BufferedImage(ukuran, ukuran, BufferedImage.TYPE_INT_ARGB);
        int r = ukuran / 2;
        for (int y = 0; y < ukuran; y++) {
            for (int x = 0; x < ukuran; x++) {
                gambar.setRGB(x, y, (x - r) * (x - r) + (y - r) * (y - r) < r * r ? 0xFF1E88E5 : 0x00000000);
            }
        }
        return gambar;
    }

    private static byte[] png(BufferedImage gambar) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(gambar, "png", out);
        return out.toByteArray();
    }
}
