package com.lantalio.framework.db.response;

import com.lantalio.framework.suggestion.SimpleCity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Hot cities sent by the server: domestic (hCityd) and international (hCityi), and the version of
 * the hotcitys table.
 */
public class HotCitysResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class HotCitysData implements Serializable {
        private static final long serialVersionUID = 1L;
        public ArrayList<SimpleCity> hCityd;
        public ArrayList<SimpleCity> hCityi;
        public int ver;
    }
}
