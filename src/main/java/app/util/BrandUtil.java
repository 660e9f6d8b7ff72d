/*
 * Gives the lower-cased brand string that brand checks compare against.
 */
package app.util;

import android.os.Build;

import java.util.Locale;

/**
 * The device's brand, as BackgroundSettingActivity matches it.
 */
public class BrandUtil {

    /**
     * Build.BRAND in lower case, e.g. "huawei" or "xiaomi"; an empty string when the brand is
     * unset, so a switch on it never meets null.
     */
    public static String getBrandName() {
        String brand = Build.BRAND;
        // Locale.ROOT keeps the lowering the same in every locale, so an "I" never becomes a
        // dotless i.
        return brand == null ? "" : brand.toLowerCase(Locale.ROOT);
    }
}
