package com.lantalio.framework.suggestion;

import java.io.Serializable;

/**
 * A city as listed in suggestions: its name, short pinyin, country and the key (city url) that a
 * search for it uses.
 */
public class SimpleCity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String cityName;
    public String jpy;
    public String country;
    public String searchKey;

    public SimpleCity() {
    }

    public SimpleCity(String cityName, String jpy, String searchKey) {
        this.cityName = cityName;
        this.jpy = jpy;
        this.searchKey = searchKey;
    }
}
