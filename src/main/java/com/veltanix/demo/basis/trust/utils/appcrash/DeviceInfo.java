/*
 * Reads device and app details: build brand, model and OS release, the app's version name, and the
 * country of the current locale. It also parses a string-array resource of comma-separated rows
 * into CountryCode objects. Each Build-based getter and getAppVersion stores its result in the
 * matching public static field before returning it, so the field holds the last value read.
 */
package com.veltanix.demo.basis.trust.utils.appcrash;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.veltanix.demo.basis.R;
import com.veltanix.demo.basis.base.TrustApplication;
import com.veltanix.demo.basis.trust.utils.TrustAppUtils;

import java.util.ArrayList;

public class DeviceInfo {
    public static String appCode;
    public static String sdkVersion;
    public static String release;
    public static String language;
    public static String brand;
    public static String countryName;
    public static String model;
    public static String osVersion;
    public static String countryCode;
    public static String appVersion;

    /**
     * Each resource row must have at least four comma-separated parts, in the order code, country,
     * name, dial code. For example, "a,b,c,d" gives code a, country b, countryName c and dialCode
     * d. A row with fewer parts throws ArrayIndexOutOfBoundsException, and parts after the fourth
     * are ignored.
     */
    public static ArrayList<CountryCode> loadCountryCodes() {
        ArrayList<CountryCode> countries = new ArrayList<>();
        String codes[] = TrustAppUtils.getContext().getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < codes.length; i++) {
            String line[] = codes[i].split(",");
            CountryCode countryCode = new CountryCode(line[0], line[1], line[2], line[3]);
            countries.add(countryCode);
        }
        return countries;
    }

    public static String getBrand(){
        brand = Build.BRAND;
        return brand;
    }

    public static String getModel(){
        model = Build.MODEL;
        return model;
    }

    public static String getOsVersion(){
        osVersion = Build.VERSION.RELEASE;
        return osVersion;
    }

    public static String getAppVersion(){
        try {
            appVersion = TrustAppUtils.getContext().getPackageManager().getPackageInfo(TrustAppUtils.getContext().getPackageName(), 0).versionName;
            // TextUtils.isEmpty is true for both null and "", so a missing versionName is returned
            // as "" rather than null.
            if (TextUtils.isEmpty(appVersion)) {
                return "";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // If the package lookup throws, appVersion keeps its previous value, which is null if no
        // earlier call succeeded.
        return appVersion;
    }

    public static String getCountry2(){
        // From API 24 the first entry of the configuration's LocaleList is used, and older
        // releases read the single locale field. Locale.getCountry returns "" when the locale has
        // no region.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                TrustApplication.Companion.getContext().getResources().getConfiguration().getLocales().get(0).getCountry() :
                TrustApplication.Companion.getContext().getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Immutable holder for one parsed resource row; getCountry3 returns the second column, and
     * toString leaves out the dial code.
     */
    public static class CountryCode
    {
        private String code;
        private String country;
        private String countryName;

        private String dialCode;

        public CountryCode(String code, String country, String countryName, String dialCode)
        {
            this.code = code;
            this.country = country;
            this.countryName = countryName;
            this.dialCode = dialCode;
        }

        public String getDialCode() {
            return dialCode;
        }
        public String getCode()
        {
            return this.code;
        }

        public String getCountry3()
        {
            return this.country;
        }

        @Override
        @NonNull
        public String toString()
        {
            return "code:" + this.code + "|country:" + this.country + "|countryName:" + this.countryName;
        }

        public String getCountryName()
        {
            return this.countryName;
        }

    }
}
