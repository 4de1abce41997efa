package com.lanvitix.android.dld.data.repository;

import com.google.gson.Gson;
import com.lanvitix.android.dld.data.local.MyPreferenceManager;
import com.lanvitix.android.dld.data.model.ProfileH;

/**
 * The signed-in user's session over MyPreferenceManager: the profile (stored as JSON, "0" when
 * nobody is signed in) with its token, and the device and pop-up settings. Java, because callers
 * use both property and getter forms.
 */
public class CommonRepository {
    private final MyPreferenceManager myPreferenceManager;
    private final Gson gson;

    public CommonRepository(MyPreferenceManager myPreferenceManager, Gson gson) {
        this.myPreferenceManager = myPreferenceManager;
        this.gson = gson;
    }

    public ProfileH.Profile getUserProfile() {
        String json = myPreferenceManager.getUserProfile();
        // A missing entry and the "0" written by clearUserData both mean nobody is signed in. Both
        // return null before Gson sees them.
        if (json == null || json.equals("0")) return null;
        return gson.fromJson(json, ProfileH.Profile.class);
    }

    public void setUserProfile(ProfileH.Profile profile) {
        myPreferenceManager.setUserProfile(gson.toJson(profile));
    }

    /** The token sent in the "token" header: the stored profile's (a guest's is the guest token). */
    public String getToken() {
        ProfileH.Profile profile = getUserProfile();
        // When nobody is signed in, the token is "", not null.
        return profile == null ? "" : profile.getToken();
    }

    public void clearUserData() {
        // "0" is the exact value getUserProfile treats as signed out. Any other value written here
        // would be handed to Gson as JSON.
        myPreferenceManager.setUserProfile("0");
        myPreferenceManager.setToken("0");
        myPreferenceManager.setRememberMe("0");
    }

    public String getDeviceId() { return myPreferenceManager.getDeviceId(); }
    public void setDeviceId(String deviceId) { myPreferenceManager.setDeviceId(deviceId); }

    public String getGcmToken() { return myPreferenceManager.getGcmToken(); }

    /** True unless "don't show again today" was ticked today. */
    public boolean isPopup() { return myPreferenceManager.isPopup() || !myPreferenceManager.isPopupDateToday(); }
    public void setIsPopup(boolean popup) { myPreferenceManager.setIsPopup(popup); }

    public String getLoginType() { return myPreferenceManager.getLoginType(); }
    public void setLoginType(String loginType) { myPreferenceManager.setLoginType(loginType); }
}
