/*
 * Robolectric tests of the bundled public database and its update path. DBOpenHelper puts the
 * packaged database in place and deletes an older versioned file, and the DAOs read holidays, hot
 * cities, hotel cities and country phone prefixes from it. DBUpdateManager runs queued TimerTasks
 * that write into a separate update database, and doEndCopy then publishes those rows and removes
 * that file. setUp nulls both helper singletons, so each test opens databases under its own
 * application. The helpers task, city and names record task run order, build hotel-city change
 * records, and reduce city lists to their names.
 */
package com.lantalio.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.framework.db.response.CountryPreNum;
import com.lantalio.framework.db.response.CountryPrenumResult;
import com.lantalio.framework.db.response.HolidaysResult;
import com.lantalio.framework.db.response.HotCitysResult;
import com.lantalio.framework.db.response.HotelCitysUpdateResult;
import com.lantalio.framework.db.update.DBOpenUpdateHelper;
import com.lantalio.framework.db.update.DBUpdateManager;
import com.lantalio.framework.db.update.CountryPrenumUpdateDBDao;
import com.lantalio.framework.db.update.HolidaysUpdateDBDao;
import com.lantalio.framework.db.update.HotCitysUpdateDBDao;
import com.lantalio.framework.db.update.HotelCityUpdateDBDao;
import com.lantalio.framework.suggestion.SimpleCity;
import com.lantalio.framework.suggestion.SuggestListItem;
import com.lantalio.storage.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PublicDBTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = QApplication.getContext();
        // the helpers are process singletons holding the database of an earlier test's app
        for (Class<?> c : new Class<?>[] { DBOpenHelper.class, DBOpenUpdateHelper.class }) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void getInstanceCopiesTheAssetAndRemovesOlderVersions() throws Exception {
        // A database file named for an earlier version is created first, so the test can see
        // getInstance() delete it.
        File old = context.getDatabasePath("qunar_pub_v10.db");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());

        // The first getInstance() creates the current database and removes the old file; every
        // table version then reads 1 until an update is published.
        DBOpenHelper.getInstance();

        assertTrue(context.getDatabasePath(DBOpenHelper.DBNAME).exists());
        assertFalse(old.exists());
        assertEquals(1, HolidaysDBDao.getInstance().getTableVersion());
        assertEquals(1, HotCitysDBDao.getInstance().getTableVersion());
        // CountryPrenumDBDao reports its table version through a static method, unlike the DAOs
        // reached through getInstance().
        assertEquals(1, CountryPrenumDBDao.getTableVersion());
        assertEquals(1, HotelCityDBDao.getInstance().getTableVersion());
    }

    @Test
    public void daosReadTheBundledData() {
        // The holiday map is keyed by a yyyy-MM-dd date string, and its value is the holiday
        // title.
        assertEquals("春节", HolidaysDBDao.getInstance().getHolidayMap().get("2025-01-29"));

        ArrayList<SimpleCity> domestic = HotCitysDBDao.getInstance().getAllhotcitys(HotCitysDBDao.CITY_TYPE_HD);
        assertEquals(Arrays.asList("北京", "上海"), names(domestic));
        // Besides its name, each hot city carries a searchKey.
        assertEquals("beijing_city", domestic.get(0).searchKey);
        assertEquals(Arrays.asList("东京", "曼谷"), names(HotCitysDBDao.getInstance().getAllhotcitys(HotCitysDBDao.CITY_TYPE_HI)));

        HotelCityDBDao hotel = HotelCityDBDao.getInstance();
        // getAllSimpleCity takes a Boolean: true and false each give three cities, and null gives
        // all six. These counts match getCount(), getCount(true) and getCount(false).
        assertEquals(Arrays.asList("北京", "上海", "广州"), names(hotel.getAllSimpleCity(true)));
        assertEquals(Arrays.asList("东京", "曼谷", "纽约"), names(hotel.getAllSimpleCity(false)));
        assertEquals(6, hotel.getAllSimpleCity(null).size());
        assertEquals(6, hotel.getCount());
        assertEquals(3, hotel.getCount(true));
        assertEquals(3, hotel.getCount(false));
        // findByKey(key, field, limit, scope): "Dong" in the qpy field finds only 东京, whose
        // country is 日本. The same key limited to SCOPE_DOMESTIC finds nothing. An empty key in
        // SCOPE_FOREIGN returns just two rows because the limit is 2.
        List<HotelCity> found = hotel.findByKey("Dong", "qpy", 10, HotelCityDBDao.SCOPE_BOTH);
        assertEquals(1, found.size());
        assertEquals("东京", found.get(0).cname);
        assertEquals("日本", found.get(0).country.countryName);
        assertTrue(hotel.findByKey("dong", "qpy", 10, HotelCityDBDao.SCOPE_DOMESTIC).isEmpty());
        assertEquals(2, hotel.findByKey("", "jpy", 2, HotelCityDBDao.SCOPE_FOREIGN).size());

        ArrayList<CountryPreNum> prenums = CountryPrenumDBDao.getInstance().getAllCountryPrenums();
        assertEquals(4, prenums.size());
        CountryPreNum china = prenums.get(0);
        assertTrue(china.ishot);
        // getDisplay() puts two spaces between the two-character name and "+86". Its
        // AbsoluteSizeSpan of size 20 starts at index 2, right after the name.
        assertEquals("中国  +86", china.getDisplay().toString());
        Spanned display = (Spanned) china.getDisplay();
        AbsoluteSizeSpan span = display.getSpans(0, display.length(), AbsoluteSizeSpan.class)[0];
        assertEquals(2, display.getSpanStart(span));
        assertEquals(20, span.getSize());

        // like() names the matched field in extra and returns an HTML description with the match
        // in blue. "zhong" matches the pinyin, which is shown in brackets after the name. "8"
        // matches the third entry's prefix. "中" highlights the name itself. "xyz" matches nothing
        // and returns null.
        SuggestListItem<CountryPreNum> item = china.like("zhong");
        assertEquals("pinyin", item.extra);
        assertEquals("中国(<font color=#0000FF>zhong</font>guo)", item.describe);
        assertEquals("prenum", prenums.get(2).like("8").extra);
        assertEquals("<font color=#0000FF>中</font>国", china.like("中").describe);
        assertNull(china.like("xyz"));
    }

    @Test
    public void updateTasksRunInOrderOnTheTempCopyAndEndCopyPublishesThem() throws Exception {
        // Each payload carries a new version: holidays 2, hot cities 3, prefixes 4, and
        // batchDealUpdateData is passed 2. These are the versions checked after the end copy.
        final HolidaysResult.HolidayData holidays = new HolidaysResult.HolidayData();
        HolidaysResult.Holiday holiday = new HolidaysResult.Holiday();
        holiday.date = "2026-02-15";
        holiday.main = "2026-02-17";
        holiday.title = "春节";
        holiday.duration = 9;
        holiday.willRest = true;
        holidays.holidays = new ArrayList<>(Collections.singletonList(holiday));
        holidays.ver = 2;

        final HotCitysResult.HotCitysData hot = new HotCitysResult.HotCitysData();
        // Only hCityd is filled. After publishing, the CITY_TYPE_HI list is empty and the holiday
        // map holds just the one new holiday, so each published table holds only what the update
        // sent.
        hot.hCityd = new ArrayList<>(Collections.singletonList(new SimpleCity("杭州", "hz", "hangzhou")));
        hot.ver = 3;

        final CountryPrenumResult.CountryPrenumData prenums = new CountryPrenumResult.CountryPrenumData();
        CountryPreNum france = new CountryPreNum();
        france.cname = "法国";
        france.prenum = "33";
        france.pinyin = "faguo";
        // "1" is the string form that setIshot turns into ishot true, which the published first
        // row shows.
        france.setIshot("1");
        prenums.countryPrenumInfos = new ArrayList<>(Collections.singletonList(france));
        prenums.ver = 4;

        // Action "c" adds a city, "u" changes one and "d" removes one, each matched by seq. The
        // published list shows seq 0 renamed to 北京市, 杭州 (seq 1) right after it, 纽约 (seq 6) gone,
        // and 巴黎 (seq 10) last.
        final ArrayList<HotelCitysUpdateResult.HUCity> changes = new ArrayList<>();
        changes.add(city("c", 1, "杭州", "hangzhou", "中国"));
        changes.add(city("u", 0, "北京市", "beijingshi", "中国"));
        changes.add(city("d", 6, "纽约", "niuyue", "美国"));
        changes.add(city("c", 10, "巴黎", "bali", "法国"));

        // A synchronized list, since the tasks add to it off the test thread while the test reads
        // it.
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        DBUpdateManager manager = DBUpdateManager.getInstance();
        manager.addTask(task(ran, "holidays", new Runnable() {
            public void run() { assertTrue(HolidaysUpdateDBDao.getInstance().insertAll(holidays)); }
        }));
        manager.addTask(task(ran, "hotcitys", new Runnable() {
            public void run() { assertTrue(HotCitysUpdateDBDao.getInstance().insertAll(hot)); }
        }));
        manager.addTask(task(ran, "prenum", new Runnable() {
            public void run() { assertTrue(CountryPrenumUpdateDBDao.insertAll(prenums)); }
        }));
        manager.addTask(task(ran, "hcitys", new Runnable() {
            public void run() { assertTrue(HotelCityUpdateDBDao.getInstance().batchDealUpdateData(changes, 2)); }
        }));
        // checkTask runs the queued tasks asynchronously. The loop polls the stored
        // NEED_DO_END_COPY flag, which is true once the four tasks have run, for up to 100 × 100
        // ms = 10 s.
        manager.checkTask();
        Storage storage = Storage.newStorage(context);
        for (int i = 0; i < 100 && !storage.getBoolean(DBUpdateManager.NEED_DO_END_COPY, false); i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList("holidays", "hotcitys", "prenum", "hcitys"), ran);
        assertTrue(storage.getBoolean(DBUpdateManager.NEED_DO_END_COPY, false));
        // nothing is published before the end copy
        assertEquals(1, HolidaysDBDao.getInstance().getTableVersion());

        // doEndCopy publishes the update database into the public one and deletes the update file.
        // Every DAO then reads the new rows and versions.
        manager.doEndCopy();

        assertFalse(context.getDatabasePath(DBOpenUpdateHelper.DBNAME).exists());
        HashMap<String, String> map = HolidaysDBDao.getInstance().getHolidayMap();
        assertEquals(1, map.size());
        assertEquals("春节", map.get("2026-02-17"));
        assertEquals(2, HolidaysDBDao.getInstance().getTableVersion());
        assertEquals(Collections.singletonList("杭州"), names(HotCitysDBDao.getInstance().getAllhotcitys(HotCitysDBDao.CITY_TYPE_HD)));
        assertTrue(HotCitysDBDao.getInstance().getAllhotcitys(HotCitysDBDao.CITY_TYPE_HI).isEmpty());
        assertEquals(3, HotCitysDBDao.getInstance().getTableVersion());
        assertEquals(4, CountryPrenumDBDao.getTableVersion());
        assertTrue(CountryPrenumDBDao.getInstance().getAllCountryPrenums().get(0).ishot);
        HotelCityDBDao hotel = HotelCityDBDao.getInstance();
        assertEquals(Arrays.asList("北京市", "杭州", "上海", "广州", "东京", "曼谷", "巴黎"), names(hotel.getAllSimpleCity(null)));
        // The created 巴黎 row takes its country name from countryzh.
        assertEquals("法国", hotel.findByKey("bali", "qpy", 5, HotelCityDBDao.SCOPE_FOREIGN).get(0).country.countryName);
        assertEquals(2, hotel.getTableVersion());
    }

    @Test
    public void aFailingTaskDoesNotStopTheQueue() throws Exception {
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        DBUpdateManager manager = DBUpdateManager.getInstance();
        // The first task throws, yet the second still runs; the loop waits up to 50 × 100 ms = 5 s
        // for both names.
        manager.addTask(task(ran, "fails", new Runnable() {
            public void run() { throw new IllegalStateException("update failed"); }
        }));
        manager.addTask(task(ran, "next", new Runnable() {
            public void run() { }
        }));
        manager.checkTask();
        for (int i = 0; i < 50 && ran.size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList("fails", "next"), ran);
    }

    @Test
    public void aFinishedReadLeavesAnotherReadOfTheDatabaseOpen() {
        // A cursor opened directly on the shared readable database stays usable after a DAO read
        // completes, so the DAO's read does not close the database from under other readers.
        Cursor other = DBOpenHelper.getInstance().getReadableDatabase().rawQuery("select * from prenum", null);
        CountryPrenumDBDao.getInstance().getAllCountryPrenums();
        assertEquals(4, other.getCount());
        other.close();
    }

    /**
     * Records the name before running the body, so a task whose body throws is still listed in
     * ran.
     */
    private static TimerTask task(final List<String> ran, final String name, final Runnable body) {
        return new TimerTask() {
            @Override
            public void run() {
                ran.add(name);
                body.run();
            }
        };
    }

    /**
     * Sets only action, seq, names and country; all other fields stay at their defaults.
     */
    private static HotelCitysUpdateResult.HUCity city(String action, int seq, String cname, String qpy, String country) {
        HotelCitysUpdateResult.HUCity c = new HotelCitysUpdateResult.HUCity();
        c.action = action;
        c.seq = seq;
        c.cname = cname;
        c.qpy = qpy;
        c.countryzh = country;
        return c;
    }

    private static List<String> names(List<SimpleCity> cities) {
        List<String> names = new ArrayList<>();
        for (SimpleCity c : cities) {
            names.add(c.cityName);
        }
        return names;
    }
}
