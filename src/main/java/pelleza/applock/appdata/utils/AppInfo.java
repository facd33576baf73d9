/*
 * Resolves a package name through PackageManager once, in the constructor, into the public label
 * and icon fields.
 */
package pelleza.applock.appdata.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/** The label and icon of an installed app; an unknown package shows its name and the default icon. */
public class AppInfo {

    public String label;
    public Drawable icon;

    public AppInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            label = info.loadLabel(packageManager).toString();
            icon = info.loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            label = packageName;
            icon = packageManager.getDefaultActivityIcon();
        }
    }
}
