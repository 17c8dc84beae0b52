package com.c2s.quickconnectcore.preferences;

import android.content.Context;
import android.preference.Preference;

/**
 * Read-only entry of the settings screen showing one user profile value.
 */
public class CustomUserProfilePreference extends Preference
{
    public CustomUserProfilePreference(Context context)
    {
        super(context);
        setPersistent(false);
        setSelectable(false);
    }
}
