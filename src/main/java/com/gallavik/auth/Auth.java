package com.gallavik.auth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gallavik.ad.AdUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;

import java.util.List;
import java.util.Locale;

/**
 * Compliance helpers: the country and city the shielded-area and real-name checks read, the
 * anti-addiction tips and the real-name dialog.
 */
public class Auth {

    private static final String TAG = "Auth.";
    /**
     * Written only after a successful lookup, so readers see "" until one has succeeded.
     */
    private static final String KEY_CITY = "AS_CITY";
    /**
     * Set when the real-name dialog is filled in; nothing here clears it.
     */
    private static final String KEY_AUTH_DONE = "auth_done";

    /**
     * The city lookup finishes later on another thread. A getCurCity right after init can still
     * return the earlier stored value or "".
     */
    public static void init(Context context) {
        // The anti-addiction tips are for domestic channels only.
        SPUtils.put("SHOW_ANTI_ADDICTION_TIPS", !AdUtils.isOutChannel());
        String country = getCountry(context);
        LogUtils.d(TAG + "init,country=" + country);
        SPUtils.put("AS_COUNTRY", country);
        saveCurCity(context);
    }

    /**
     * Network country first, then the SIM's, then the locale's; stored upper-case.
     */
    private static String getCountry(Context context) {
        String country = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getNetworkCountryIso();
            if (country == null || country.isEmpty()) {
                country = tm.getSimCountryIso();
            }
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.ROOT keeps the case change independent of the device language, e.g. "us" becomes
        // "US". The locale country can be empty, so the result can be "".
        return country.toUpperCase(Locale.ROOT);
    }

    /**
     * Looks up the city of the last known location. Without a location permission or a known
     * location nothing is stored. The geocoder may go to the network, so it runs on its own thread.
     */
    private static void saveCurCity(Context context) {
        // Either location permission is enough. Context.checkSelfPermission needs API 23.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogUtils.d(TAG + "no location permission");
            return;
        }
        new Thread(() -> {
            try {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location location = null;
                // Only enabled providers are used, in the order the manager returns them. The
                // first cached fix wins; no new fix is requested.
                for (String provider : lm.getProviders(true)) {
                    location = lm.getLastKnownLocation(provider);
                    if (location != null) {
                        break;
                    }
                }
                if (location == null) {
                    LogUtils.d(TAG + "no last known location");
                    return;
                }
                // Only one address is asked for, and its locality is taken as the city.
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses == null || addresses.isEmpty() || addresses.get(0).getLocality() == null) {
                    LogUtils.d(TAG + "no city");
                    return;
                }
                String city = addresses.get(0).getLocality();
                LogUtils.d(TAG + "city=" + city);
                SPUtils.put(KEY_CITY, city);
            } catch (Exception e) {
                LogUtils.e(TAG + "get city error,e=" + e);
            }
        }).start();
    }

    /**
     * The value is persisted, so it lasts across starts.
     */
    public static String getCurCity() {
        return SPUtils.getString(KEY_CITY, "");
    }

    /**
     * Shown on every call; no flag is stored for it.
     */
    public static void showAntiAddictionTips(Activity activity) {
        LogUtils.d(TAG + "showAntiAddictionTips");
        new AlertDialog.Builder(activity)
                .setTitle("健康游戏忠告")
                .setMessage("抵制不良游戏，拒绝盗版游戏。\n注意自我保护，谨防受骗上当。\n"
                        + "适度游戏益脑，沉迷游戏伤身。\n合理安排时间，享受健康生活。")
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * Real-name dialog, shown until it has been filled in once. An empty city list means every
     * city; otherwise the current city must be one of the comma-separated entries.
     */
    public static void showAuthenticationDialog(Activity activity, String cities) {
        // cities must not be null.
        if (SPUtils.getBoolean(KEY_AUTH_DONE, false)) {
            LogUtils.d(TAG + "showAuthenticationDialog,already done");
            return;
        }
        // A city that was never found is "", which matches no non-empty entry, so the dialog is
        // skipped until a later call.
        if (!cities.isEmpty()) {
            String curCity = getCurCity();
            boolean inCities = false;
            for (String city : cities.split(",")) {
                // Spaces are removed before comparing, as the shielded-area check does.
                if (curCity.equalsIgnoreCase(city.replace(" ", ""))) {
                    inCities = true;
                    break;
                }
            }
            if (!inCities) {
                LogUtils.d(TAG + "showAuthenticationDialog,city not in list,curCity=" + curCity);
                return;
            }
        }

        LogUtils.d(TAG + "showAuthenticationDialog");
        int padding = SizeUtils.dp2px(16);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, 0, padding, 0);
        EditText nameEt = new EditText(activity);
        nameEt.setHint("请输入真实姓名");
        nameEt.setSingleLine(true);
        layout.addView(nameEt);
        EditText idEt = new EditText(activity);
        idEt.setHint("请输入身份证号码");
        idEt.setSingleLine(true);
        layout.addView(idEt);

        // Not cancelable and with no negative button, so back and outside taps leave it open.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("实名认证")
                .setMessage("根据国家相关规定，游戏用户需要进行实名认证。")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("确认", null)
                .create();
        dialog.show();
        // The button's own listener is replaced after show, so an empty field keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener((v) -> {
            String name = nameEt.getText().toString().trim();
            String idNumber = idEt.getText().toString().trim();
            // Only emptiness is checked; any non-empty name and number complete it.
            if (name.isEmpty() || idNumber.isEmpty()) {
                Toast.makeText(activity, "请输入姓名和身份证号码", Toast.LENGTH_SHORT).show();
                return;
            }
            LogUtils.d(TAG + "authentication done");
            // Stored before dismiss, so later calls return at once.
            SPUtils.put(KEY_AUTH_DONE, true);
            dialog.dismiss();
        });
    }
}
