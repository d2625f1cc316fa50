package com.soltador.promo;

/** A target or badge app of the promotion feed: its icon (relative to the base URL) and link. */
public class TargetVO {
    public String icon;
    public String appName;
    public int priority;
    public String packageName;
    public int tier;
    public String url;
}
