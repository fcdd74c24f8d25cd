package com.lantalio.framework.db;

/**
 * One row of the hcitys table. seq orders the cities; country holds the row's country index.
 */
public class HotelCity {
    public double seq;
    public String cname;
    public String cUrl;
    public String ename;
    public String qpy;
    public String jpy;
    public String alias;
    public String alias_qpy;
    public String alias_jpy;
    public Country country;
}
