/*
 * Holds a user profile as stored in the database, with a map form for writing and two helpers that
 * describe the device's time zone. uuid is excluded from storage and is set from the database key
 * after a read.
 */
package com.soltador.logomaker.util;

import android.net.Uri;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

@IgnoreExtraProperties
public class User {
    public String username;
    public String avatarUrl;
    public String email;
    public String createdAt;
    public String timeZone;
    @Exclude
    public String uuid;

    public User() {
        // Default constructor required for calls to DataSnapshot.getValue(User.class)
    }

    /**
     * A null avatar leaves avatarUrl null; createdAt and timeZone come from the device clock and
     * zone at the moment of construction.
     */
    public User(String username, String email, Uri avatarUrl) {
        this.username = username;
        this.email = email;
        this.createdAt = new Date().toGMTString();
        this.timeZone = getOffsetString();
        if (avatarUrl != null)
            this.avatarUrl = avatarUrl.toString();
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("username", username);
        result.put("email", email);
        result.put("createdAt", createdAt);
        result.put("timeZone", timeZone);
        result.put("avatarUrl", avatarUrl);

        return result;
    }

    public static String getOffsetString() {
        long offset = TimeZone.getDefault().getRawOffset();
        // The raw offset ignores daylight saving; a zone five and a half hours ahead gives
        // 19800000 ms, written as "5.5".
        return offset / 3600000.0d + "";
    }

    public static String getGMTString() {
        long nowMs = System.currentTimeMillis();
        // Shifts the current time back by the raw offset, but Date.toString still formats the
        // result in the default zone.
        return new Date(nowMs - TimeZone.getDefault().getRawOffset()).toString();
    }
}
