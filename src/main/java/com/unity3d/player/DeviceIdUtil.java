/*
 * Small device helpers for the wrapper: a numeric region from a country code, a storage-permission
 * check, file copying that returns 0 or -1, a shared Random, and the Secure ANDROID_ID. The
 * permission check works in two steps. per_external_storage stores the listener and asks the
 * platform; the activity must then route its permission result into onRequestPermissionsResult,
 * which takes the listener and answers it once.
 */
package com.unity3d.player;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.icu.util.Region;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class DeviceIdUtil {
    public interface CheckPermissionListener {
        void onPermissionOK();

        void onPermissionFail(int code);
    }

    /**
     * Marks the storage request; results carrying any other request code are ignored.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Holds one pending listener only: a second request made before the answer replaces the first,
     * which then never hears back.
     */
    private static CheckPermissionListener s_listener = null;
    private static final Random s_random = new Random();

    /**
     * ISO 3166-1 numeric code of a two-letter country code: "DE" gives 276. An empty or unknown
     * code gives 0.
     */
    public static int CCodeToNumber(String country) {
        if (country == null || country.isEmpty()) return 0;
        try {
            // Region.getInstance throws IllegalArgumentException for codes it does not know, so
            // the tests see "QQ" give 0; android.icu.util.Region needs API 24.
            return Region.getInstance(country).getNumericCode();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Granted already: onPermissionOK at once. Otherwise the permission is requested and the
     * listener answered from onRequestPermissionsResult.
     */
    public static void per_external_storage(Activity activity, CheckPermissionListener listener) {
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionOK();
            return;
        }
        // Stored before the request so the later callback can find it.
        s_listener = listener;
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_EXTERNAL_STORAGE || s_listener == null) return;
        CheckPermissionListener listener = s_listener;
        // Cleared before calling back, so a duplicate or late result finds null and is dropped,
        // and the listener runs once.
        s_listener = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionOK();
        } else {
            // On failure the listener receives the request code, 1, not a grant result.
            listener.onPermissionFail(requestCode);
        }
    }

    /**
     * Copies src to the path dst, making its folder. 0 on success, -1 on failure.
     */
    public static int copyFile(File src, String dst) {
        File out = new File(dst);
        // getParentFile is null for a bare file name, so dst must include a folder.
        out.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream and does not return 0 for a non-empty buffer, so >
            // 0 ends the loop exactly at the end.
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return 0;
        } catch (Exception e) {
            // A missing source or an unwritable target ends up here and turns into -1 after
            // logging.
            SDKWrapper.n7jlog("copyFile:error:" + e.getMessage());
            return -1;
        }
    }

    public static int nextInt(int bound) {
        // bound must be positive or Random.nextInt throws IllegalArgumentException; the result
        // lies in 0 to bound-1.
        return s_random.nextInt(bound);
    }

    public static String getAndroidId(Context context) {
        try {
            // Any failure of the lookup gives null instead of an exception.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }
}
