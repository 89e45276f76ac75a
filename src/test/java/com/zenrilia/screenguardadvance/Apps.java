/*
 * Shared test helper that installs apps into Robolectric's package manager and opens the
 * preference file holding the app's stored choices. install builds a PackageInfo with the given
 * label and system flag, gives it an icon, and registers a MAIN/LAUNCHER activity only for
 * launcher apps.
 */
package com.zenrilia.screenguardadvance;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Installs other apps in Robolectric's package manager and reads the app's stored choices. */
final class Apps {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Tests read and write the "myApp" and "show" keys of this file, so its name has to match
        // the one the screens use.
        return context().getSharedPreferences("com.jsb.screenguardadvancee", Context.MODE_PRIVATE);
    }

    static void install(String pkg, CharSequence label, boolean system, boolean launcher) {
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // A label set as nonLocalizedLabel is returned as given, so a styled CharSequence reaches
        // the screen unchanged.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        pm.installPackage(info);
        pm.setApplicationIcon(pkg, new ColorDrawable(0xFF00FF00));
        // Only these apps resolve through getLaunchIntentForPackage; the tests rely on a.one
        // launching and b.two launching nothing.
        if (launcher) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }
}
