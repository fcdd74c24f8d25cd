package com.lantalio.framework.db.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Country phone prefixes sent by the server and the version of the prenum table.
 */
public class CountryPrenumResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class CountryPrenumData implements Serializable {
        private static final long serialVersionUID = 1L;
        public ArrayList<CountryPreNum> countryPrenumInfos;
        public int ver;
    }
}
