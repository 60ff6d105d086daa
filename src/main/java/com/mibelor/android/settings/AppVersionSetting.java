/*
 * Provides the read-only settings row that shows the installed app version, taken from the package
 * manager, as both description and value; exec does nothing.
 */
package com.mibelor.android.settings;

import android.content.pm.PackageManager;

import com.mibelor.android.R;
import com.vm.common.activities.ExtendedActivity;

public class AppVersionSetting extends SettingItem {

    public AppVersionSetting(ExtendedActivity activity) {
        title = activity.getString(R.string.version);
        type = INFO_TYPE;

        try {
            // The flag 0 asks for no extra package data; if the lookup fails, description and
            // value stay null and only the stack trace is printed.
            description = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            value = description;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exec() {

    }

}
