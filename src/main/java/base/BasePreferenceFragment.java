package base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

/**
 * Base of the settings screens: loads the preferences, refreshes their summaries and listens to
 * preference changes while the screen is shown.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment implements
    SharedPreferences.OnSharedPreferenceChangeListener
{
    /** Adds the preferences of the screen. */
    protected abstract void addPreferences();

    /** Called when the screen comes to the front. */
    protected abstract void onSetup();

    /** Called when the screen leaves the front. */
    protected abstract void onTeardown();

    /** @return Summary shown for the preference, defaultSummary when none is computed. */
    protected abstract String getPreferenceSummary(Preference preference, String defaultSummary);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferences();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateSummaries(getPreferenceScreen());
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        onSetup();
    }

    @Override
    public void onPause()
    {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        onTeardown();
        super.onPause();
    }

    private void updateSummaries(PreferenceGroup group)
    {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                updateSummaries((PreferenceGroup) preference);
            }
            else {
                CharSequence summary = preference.getSummary();
                preference.setSummary(getPreferenceSummary(preference,
                    summary != null ? summary.toString() : null));
            }
        }
    }
}
