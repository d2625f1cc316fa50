/*
 * Holds one shared logo record as stored in the database, with its files, URLs, origin, approval
 * flag and counters. The fields marked Exclude (user, key, isLiked) live only on the client and
 * are filled after reading, while toMap gives the stored fields as a map for writing.
 */
package com.soltador.logomaker.util;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.soltador.logomaker.AppConstants;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class LogoShare {
    public String imageFile;
    public String imageUrl;
    public String zipFile;
    public String zipUrl;
    public String platform;
    public String version;
    public String store;
    public String uuid;
    public boolean approved;
    public long downloadCount;
    public long likes;
    public long viewCount;
    public long timeStamp;
    public boolean isPremium;
    @Exclude
    public User user;
    @Exclude
    public String key;
    @Exclude
    public boolean isLiked;

    public LogoShare() {
        // Default constructor required for calls to DataSnapshot.getValue(LogoShare.class)
    }

    /**
     * Sets platform, version and store to fixed values and stamps the creation time in
     * milliseconds; approved starts false, the counts start at zero, the URLs stay null and
     * isPremium is false.
     */
    public LogoShare(String imageFile, String zipFile, String uuid) {
        this.imageFile = imageFile;
        this.zipFile = zipFile;
        this.platform = "Android";
        this.version = "v2.5.11";
        this.store = AppConstants.PLATFORM.name();
        this.uuid = uuid;
        timeStamp = System.currentTimeMillis();

    }
    /**
     * Works like the three-argument form but also sets isPremium.
     */
    public LogoShare(String imageFile, String zipFile, String uuid, boolean isPremium) {
        this.imageFile = imageFile;
        this.zipFile = zipFile;
        this.platform = "Android";
        this.version = "v2.5.11";
        this.store = AppConstants.PLATFORM.name();
        this.uuid = uuid;
        this.isPremium = isPremium;
        timeStamp = System.currentTimeMillis();

    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("imageFile", imageFile);
        result.put("imageUrl", imageUrl);
        result.put("zipFile", zipFile);
        result.put("zipUrl", zipUrl);
        result.put("platform", platform);
        result.put("version", version);
        result.put("store", store);
        result.put("approved", approved);
        result.put("downloadCount", downloadCount);
        result.put("uuid", uuid);
        result.put("likes", likes);
        result.put("timeStamp", timeStamp);
        result.put("isPremium", isPremium);
        result.put("viewCount", viewCount);

        return result;
    }
}
