/*
 * Each getter reads its key with a fixed default, and each setter writes through apply(). The new
 * value is readable at once, while the disk write happens in the background. The pop-up date is
 * kept as today's yyyy-MM-dd string and compared as text. Privacy acceptance is stored under a
 * separate key for each user id.
 */
package com.lanvitix.android.dld.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvitix.android.dld.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's stored settings and session (SharedPreferences AppConfig.MYPREFERENCES). Java, because
 * callers use both property and setter forms ("isFirst = false" and "setIsFirst(false)").
 * "0" stands for an empty value.
 */
public class MyPreferenceManager {
    /**
     * These names are the stored keys; renaming one loses the values already saved under it.
     */
    private static final String USER_PROFILE = "userProfile";
    private static final String TOKEN = "token";
    private static final String REMEMBER_ME = "rememberMe";
    private static final String GCM_TOKEN = "gcmToken";
    private static final String DEVICE_ID = "deviceId";
    private static final String FIRST = "first";
    private static final String LOGIN_TYPE = "loginType";
    private static final String POPUP = "popup";
    private static final String POPUP_DATE = "popupDate";
    /**
     * Prefix with the user id appended, e.g. "userPrivacy_42".
     */
    private static final String USER_PRIVACY = "userPrivacy_";

    private final SharedPreferences preferences;

    public MyPreferenceManager(Context context) {
        preferences = context.getSharedPreferences(AppConfig.MYPREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * "0" is returned when no profile has been stored.
     */
    public String getUserProfile() { return preferences.getString(USER_PROFILE, "0"); }
    public void setUserProfile(String userProfile) { preferences.edit().putString(USER_PROFILE, userProfile).apply(); }

    public void setToken(String token) { preferences.edit().putString(TOKEN, token).apply(); }

    public void setRememberMe(String rememberMe) { preferences.edit().putString(REMEMBER_ME, rememberMe).apply(); }

    public String getGcmToken() { return preferences.getString(GCM_TOKEN, "0"); }
    public void setGcmToken(String gcmToken) { preferences.edit().putString(GCM_TOKEN, gcmToken).apply(); }

    public String getDeviceId() { return preferences.getString(DEVICE_ID, "0"); }
    public void setDeviceId(String deviceId) { preferences.edit().putString(DEVICE_ID, deviceId).apply(); }

    /**
     * true until setFirst(false) is called.
     */
    public boolean isFirst() { return preferences.getBoolean(FIRST, true); }
    public void setFirst(boolean first) { preferences.edit().putBoolean(FIRST, first).apply(); }
    /**
     * Alias of setFirst.
     */
    public void setIsFirst(boolean first) { setFirst(first); }

    /**
     * Unlike the other strings, the default here is "" rather than "0".
     */
    public String getLoginType() { return preferences.getString(LOGIN_TYPE, ""); }
    public void setLoginType(String loginType) { preferences.edit().putString(LOGIN_TYPE, loginType).apply(); }

    /**
     * true until setIsPopup(false) is called.
     */
    public boolean isPopup() { return preferences.getBoolean(POPUP, true); }
    public void setIsPopup(boolean popup) { preferences.edit().putBoolean(POPUP, popup).apply(); }

    /** Stores today as the day the pop-up was last answered. */
    public void setPopupDate() { preferences.edit().putString(POPUP_DATE, today()).apply(); }
    /**
     * With no stored date the default "" never matches, so the result is false; a date stored on
     * an earlier day also differs.
     */
    public boolean isPopupDateToday() { return today().equals(preferences.getString(POPUP_DATE, "")); }

    /** Marks that this user accepted the privacy policy. */
    public void setUserPrivacy(String userId) { preferences.edit().putBoolean(USER_PRIVACY + userId, true).apply(); }
    public boolean isUserPrivacy(String userId) { return preferences.getBoolean(USER_PRIVACY + userId, false); }

    private static String today() {
        // Locale.US keeps the digits Western whatever the device language, so stored and compared
        // strings match. The format uses the device time zone, so "today" is the local day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
