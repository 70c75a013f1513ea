/*
 * Checks how GetDomainName builds the shop's base URL from the "settings" preferences. It reads
 * the "website" mode together with the "kostum_url" and "website_new" strings. The tests also
 * check which page URLs are then accepted as the shop's own.
 */
package co.gartevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetDomainNameTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

    /**
     * Commit writes the mode before a fresh GetDomainName reads it.
     */
    private String url(int mode) {
        settings.edit().putInt("website", mode).commit();
        return new GetDomainName(context).getUrlWebsite();
    }

    @Test
    public void websiteModes() {
        // The expected subdomain is the package name minus its first four characters.
        String pack = context.getPackageName().substring(4);
        assertEquals("none", url(0));
        assertEquals("https://" + pack + ".bukaolshop.site/", url(1));
        assertEquals("https://" + pack + ".tokowebku.com/", url(2));
        assertEquals("https://" + pack + ".jualan.me/", url(3));
        assertEquals("https://" + pack + ".webtoko.net/", url(4));
        // Both 0 and an unknown mode such as 6 give "none"; mode 5 takes kostum_url and adds the
        // scheme and a trailing slash.
        assertEquals("none", url(6));
        settings.edit().putString("kostum_url", "toko.example").commit();
        assertEquals("https://toko.example/", url(5));
    }

    @Test
    public void customDomainByWebsiteNewAndValidity() {
        // website_new "kostum" overrides mode 1, and a kostum_url that already holds a scheme does
        // not get a second one.
        settings.edit().putInt("website", 1).putString("website_new", "kostum")
                .putString("kostum_url", "https://toko.example").commit();
        GetDomainName domain = new GetDomainName(context);
        assertEquals("https://toko.example/", domain.getUrlWebsite());
        assertTrue(domain.isWebsiteValid("https://toko.example/produk/a-1"));
        assertFalse(domain.isWebsiteValid("https://lain.example/"));

        settings.edit().putString("website_new", "olshopku.com").commit();
        String pack = context.getPackageName().substring(4);
        assertTrue(domain.isWebsiteValid("https://" + pack + ".olshopku.com/page"));
        // The website_new suffix must end the host, and the mode-1 domain is still accepted while
        // the custom URL no longer is.
        assertFalse(domain.isWebsiteValid("https://" + pack + ".olshopku.com.lain.example/page"));
        assertTrue(domain.isWebsiteValid("https://" + pack + ".bukaolshop.site/x"));
        assertFalse(domain.isWebsiteValid("https://toko.example/"));
    }
}
