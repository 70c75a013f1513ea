package shopserver;

import org.json.JSONObject;

/**
 * Part of the shop server replacement: the picture upload that R.string.upload_api points at.
 * The file is kept in memory and served back at the path the reply gives.
 */
class UploadApi {
    static void daftar(ShopServer s) {
        ShopServer.Endpoint simpan = p -> {
            p.akun();
            if (!p.berkas.containsKey("filename")) {
                return Permintaan.status("no_image");
            }
            String nama = "upload/" + (s.berkas.size() + 1) + "_" + p.namaBerkas.get("filename");
            s.berkas.put(nama, p.berkas.get("filename"));
            return new JSONObject().put("status", "ok").put("path", s.alamat() + nama);
        };
        s.daftar("upload_api/add_userimage.php", simpan);
        s.daftar("upload_api/add_fotoprofil.php", simpan);
    }
}
