package com.soltador.promo;

/** The feed's entry for this app itself (matched by package name). */
public class SeedVO {
    public int id;
    public int t1;
    public int t2;
    public int t3;
    public String unit;
    public String packageName;
}
