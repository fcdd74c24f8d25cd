package com.lantalio.framework.db.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holiday data sent by the server: the holidays and the version of the holidays table.
 */
public class HolidaysResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public HolidayData data;

    public static class HolidayData implements Serializable {
        private static final long serialVersionUID = 1L;
        public ArrayList<Holiday> holidays;
        public int ver;
    }

    public static class Holiday implements Serializable {
        private static final long serialVersionUID = 1L;
        public String date;
        public int duration;
        public String title;
        public String main;
        public boolean willRest;
        public String workdays;
    }
}
