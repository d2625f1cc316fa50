package com.soltador.promo;

import java.util.ArrayList;

/**
 * One promotion feed as XMLParser reads it: the base URL of its images, the apps promoted at
 * launch, the target and badge apps, and this app's own seed entry. Sections absent from the
 * feed stay empty (the seed null).
 */
public class CrossPromoVO {
    /** Ends with "/"; image paths of the feed are relative to it. */
    public String baseURL;
    public boolean isLaunchAppRandomized;
    public ArrayList<AppsVO> launchAppList = new ArrayList<>();
    public boolean isTargetRandomized;
    public ArrayList<TargetVO> targetList = new ArrayList<>();
    public boolean isBadgeRandomized;
    public ArrayList<TargetVO> badgeList = new ArrayList<>();
    public SeedVO seedApp;
}
