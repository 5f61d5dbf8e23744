/*
 * Shows the app's preference screen and keeps each listed preference's summary equal to its stored
 * value. The activity only hosts PrefsFragment. The fragment registers a change listener while
 * resumed and drops it when paused. A change to the manual ad server key is copied into the ad
 * server key, and that key's own change event then refreshes its summary too.
 */
package com.qualetia.android.demos;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.qualetia.android.demos.common.Prefs;

public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content puts the fragment in place of any content view, so no
        // layout file is needed.
        getFragmentManager().beginTransaction().replace(
                android.R.id.content, new PrefsFragment()).commit();
    }

    public static class PrefsFragment extends PreferenceFragment {

        private Prefs prefs;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            // Created here so it exists before onResume uses it.
            prefs = Prefs.createPrefs(getActivity());
        }

        @Override
        public void onResume() {
            super.onResume();
            prefs.registerChangeListener(prefChangeListener);
            // Summaries are refreshed on every resume because values may have changed while the
            // listener was unregistered.
            refreshPreference(R.string.ad_server_key);
            refreshPreference(R.string.ad_server_key_manual);
        }

        @Override
        public void onPause() {
            super.onPause();
            prefs.unregisterChangeListener(prefChangeListener);
        }

        /**
         * Kept in a field because SharedPreferences does not hold a strong reference to registered
         * listeners.
         */
        private final SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                    String key) {
                if (key.equals(prefs.getKey(R.string.ad_server_key_manual))) {
                    // Writing the copy fires this listener again for the target key, which then
                    // refreshes that row's summary.
                    syncPrefs(R.string.ad_server_key_manual, R.string.ad_server_key);
                }
                refreshPreference(key);
            }

        };

        /**
         * Copies sourcePrefId's value into targetPrefId, writing synchronously and only when the two
         * differ.
         */
        private void syncPrefs(int sourcePrefId, int targetPrefId) {
            String sourceValue = prefs.getValue(sourcePrefId);
            String targetValue = prefs.getValue(targetPrefId);
            if (!sourceValue.equals(targetValue)) {
                SharedPreferences.Editor editor = prefs.getSharedPrefs().edit();
                editor.putString(prefs.getKey(targetPrefId), sourceValue);
                editor.commit();
            }
        }

        private void refreshPreference(int resId) {
            refreshPreference(prefs.getKey(resId));
        }

        private void refreshPreference(String key) {
            Preference preference = getPreferenceScreen().findPreference(key);
            preference.setSummary(prefs.getValue(key));
        }

    }

}
