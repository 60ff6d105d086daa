/*
 * Provides a boolean settings row backed by the keep-screen-on preference: the constructor reads
 * the stored flag into value, and each exec flips the stored flag and reloads value from storage.
 */
package com.mibelor.android.settings;

import com.mibelor.android.R;
import com.vm.common.activities.ExtendedActivity;

public class KeepScreenOnSetting extends SettingItem {

    private SettingPreferencesHelper mSettingPreferencesHelper;

    public KeepScreenOnSetting(ExtendedActivity activity) {
        mSettingPreferencesHelper = new SettingPreferencesHelper(activity);

        title = activity.getString(R.string.switch_screen_off);
        description = activity.getString(R.string.switch_screen_off_desc);
        type = BOOLEAN_TYPE;
        value = mSettingPreferencesHelper.isKeepScreenOnRecipeView();
    }

    @Override
    public void exec() {
        toggleKeepScreenOn();
    }

    private void toggleKeepScreenOn(){
        mSettingPreferencesHelper.setKeepScreenOnRecipeView(!mSettingPreferencesHelper.isKeepScreenOnRecipeView());
        // The value is read back from storage after writing, so the row shows what is actually
        // stored.
        value = mSettingPreferencesHelper.isKeepScreenOnRecipeView();
    }

}
