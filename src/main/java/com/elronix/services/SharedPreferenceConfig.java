package com.elronix.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's preferences: the Login reply (the user-details JSON that CommonUtilities
 * parses), the login status and the time of each day's punch.
 */
public class SharedPreferenceConfig {

    private static final String FILE = "com.elronix.login";
    private static final String USER_DETAILS = "userDetails";
    private static final String LOGIN_STATUS = "loginStatus";
    private static final String PUNCH = "punch_";

    private final SharedPreferences preferences;

    public SharedPreferenceConfig(Context context) {
        this(context, context.getSharedPreferences(FILE, Context.MODE_PRIVATE));
    }

    public SharedPreferenceConfig(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void writeLoginId(String userDetails) {
        preferences.edit().putString(USER_DETAILS, userDetails).commit();
    }

    public String readUserDetails() {
        return preferences.getString(USER_DETAILS, "");
    }

    public void writeLoginStatus(boolean status) {
        preferences.edit().putBoolean(LOGIN_STATUS, status).commit();
    }

    public boolean readLoginStatus() {
        return preferences.getBoolean(LOGIN_STATUS, false);
    }

    public void setTodaysPunch(String date, String time) {
        preferences.edit().putString(PUNCH + date, time).commit();
    }

    /**
     * The time punched on that date, or "" when there was no punch.
     */
    public String isPunchedToday(String date) {
        return preferences.getString(PUNCH + date, "");
    }
}
