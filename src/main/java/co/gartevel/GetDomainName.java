/*
 * Works out the app's base website URL from the "settings" SharedPreferences and tests whether a
 * given URL belongs to it. The int "website" picks one of four fixed hosts built from the package
 * name, while mode 5, or a "website_new" value of "kostum", uses the stored "kostum_url" instead.
 * In mode 5, initializeIfCostum must fetch and store that value before getUrlWebsite or
 * isWebsiteValid can return a real host. Every getter reads the preferences afresh, so a stored
 * change takes effect on the next call.
 */
package co.gartevel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetDomainName {
    Context context;

    public GetDomainName(Context context) {
        this.context = context;
    }

    /**
     * The context must be an Activity, since it is cast for the request and the finishing check.
     * The fetch runs only while "kostum_url" is still "none", and a failed or non-"ok" reply
     * leaves it that way, so the next call tries again.
     */
    public void initializeIfCostum() {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        if (getWebsiteInteger() == 5 && settings.getString("kostum_url", "none").equals("none")) {
            Map<String, String> maps = new HashMap<>();
            maps.put("url", context.getString(R.string.endpoint) + "/dashboard/get_domain.php");
            new HttpRequesterNew((Activity) context, maps, 5, new AsyncTaskCompleteListener() {
                @Override
                public void onTaskCompleted(String response, int serviceCode) {
                    // The reply comes back asynchronously, so the activity may have finished by
                    // then; writing preferences is skipped in that case.
                    if (context == null || ((Activity) context).isFinishing()) {
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.optString("status").equals("ok")) {
                            SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // A reply with status "ok" but no "domain" stores "none", which keeps
                            // the fetch condition true for later calls.
                            editor.putString("kostum_url", object.optString("domain", "none"));
                            editor.apply();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onTimeOut() {
                }
            });
        }
    }

    private String getKostumWebUrl() {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String url = settings.getString("kostum_url", "none");
        if (!url.startsWith("https://")) {
            url = "https://" + url;
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    public String getUrlWebsite() {
        if (getWebsiteInteger() == 5 || context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("website_new", "").equals("kostum")) {
            return getKostumWebUrl();
        } else {
            return getWebsiteString();
        }
    }

    public boolean isWebsiteValid(String checkUrl) {
        if (getWebsiteInteger() == 5 || context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("website_new", "").equals("kostum")) {
            return checkUrl.startsWith(getKostumWebUrl());
        } else {
            // The "website_new" host has no trailing slash, so one is added here before the prefix
            // test. The fixed host from getWebsiteString already ends in a slash.
            return checkUrl.startsWith(getWebsiteNewString() + "/") || checkUrl.startsWith(getWebsiteString());
        }
    }

    private int getWebsiteInteger() {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return settings.getInt("website", 0);
    }

    private String getWebsiteNewString() {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String domain = settings.getString("website_new", "olshopku.com");
        return "https://" + context.getPackageName().substring(4) + "." + domain;
    }

    /**
     * Values 1 to 4 map to fixed hosts, each ending in a slash. Any other value, including 0 and
     * 5, returns the literal "none".
     */
    private String getWebsiteString() {
        int urlnumber = getWebsiteInteger();
        if (urlnumber != 0) {
            String pack = context.getPackageName().substring(4);
            if (urlnumber == 1) {
                return "https://" + pack + ".bukaolshop.site/";
            } else if (urlnumber == 2) {
                return "https://" + pack + ".tokowebku.com/";
            } else if (urlnumber == 3) {
                return "https://" + pack + ".jualan.me/";
            } else if (urlnumber == 4) {
                return "https://" + pack + ".webtoko.net/";
            }
        }
        return "none";
    }

}
