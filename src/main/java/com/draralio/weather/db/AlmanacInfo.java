package com.draralio.weather.db;

/**
 * One almanac row for a date, filled by DB.findAlmanacInfo.
 */
public class AlmanacInfo {

    public String date;

    public String should; // 宜

    public String avoid; // 忌

    public String chong; // 冲

    public String sha; // 煞

    public String taishen; // 胎神

    public String wuxing; // 五行

    public long xi; // 喜神

    public long cai; // 财神

    public int jixiong; // 吉凶
}
