package com.lantalio.framework.db.response;

import com.lantalio.framework.db.Country;
import com.lantalio.framework.db.HotelCity;

import java.io.Serializable;

/**
 * Hotel-city changes sent by the server, each a create (c), update (u) or delete (d) at a list
 * position.
 */
public class HotelCitysUpdateResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class HUCity implements Serializable {
        private static final long serialVersionUID = 1L;
        public String action;
        /** Position of the city in the seq-ordered list. */
        public int seq;
        public String cname;
        public String ename;
        public String qpy;
        public String jpy;
        public String curl;
        public String alias;
        public String alias_qpy;
        public String alias_jpy;
        /** Chinese name of the city's country. */
        public String countryzh;
        /** Index of that country in the country table. */
        public int countryId;

        public HotelCity transformData() {
            HotelCity city = new HotelCity();
            city.seq = seq;
            city.cname = cname;
            city.ename = ename;
            city.qpy = qpy;
            city.jpy = jpy;
            city.cUrl = curl;
            city.alias = alias;
            city.alias_qpy = alias_qpy;
            city.alias_jpy = alias_jpy;
            city.country = new Country(countryId, countryzh);
            return city;
        }
    }
}
