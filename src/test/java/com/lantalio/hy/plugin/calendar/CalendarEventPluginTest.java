/*
 * Backs CalendarContract with an in-memory SQLite provider and drives the calendar plugin through
 * the page bridge. The first insert is sent before calendar permission is held, so the plugin asks
 * for it and answers only after onRequestPermissionsResult. A second insert then runs at once. The
 * test checks the stored event and reminder rows and that delete empties the events table. A
 * second test refuses the permission and reads the error code.
 */
package com.lantalio.hy.plugin.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import com.lantalio.hy.plugin.FakeProvider;
import com.lantalio.hy.HyPageDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventPluginTest {

    /**
     * dtend is 3,600,000 ms after dtstart. time comes back as a reminder of 15 minutes.
     */
    private static final String EVENT = "{\"title\":\"Visit\",\"eventLocation\":\"Office\",\"note\":\"bring papers\","
            + "\"dtstart\":1700000000000,\"dtend\":1700003600000,\"allDay\":0,\"time\":15}";
    /**
     * Order matters here. The first requested permission is compared with index 0, and the grant
     * results below follow this order.
     */
    private static final String[] CALENDAR = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};

    /** The system calendar provider: one calendar (id 3), events and reminders in a database. */
    public static class Calendar extends FakeProvider {
        /**
         * Static so the assertions can query the tables directly. onCreate replaces it each time
         * the provider is set up.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id TEXT, title TEXT, description TEXT,"
                    + " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, allDay INTEGER,"
                    + " deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.equals(CalendarContract.Calendars.CONTENT_URI)) {
                // The calendars query yields a single row with _id 3, so that is the calendar the
                // plugin finds.
                return db.rawQuery("SELECT 3 AS _id", null);
            }
            // Any other URI is mapped to a table by its first path segment; for example, the
            // events URI maps to the events table and the reminders URI to the reminders table.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the uri, so the caller reads the id from the returned
            // uri's last segment.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Always deletes from events, by the id in the uri's last segment, and ignores the
            // selection.
            return db.delete("events", "_id = ?", new String[]{uri.getLastPathSegment()});
        }
    }

    @Test
    public void insertAsksOnceAddsTheEventWithItsReminderOnceAndDeleteRemovesIt() {
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        HyPageDriver page = HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall");
        // send returns the request id without waiting. The answer arrives only after the
        // permission result.
        String id = page.send("insertCalendarEvent", EVENT);
        assertEquals(CALENDAR[0], shadowOf(page.activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALENDAR);
        page.activity.onRequestPermissionsResult(shadowOf(page.activity).getLastRequestedPermission().requestCode,
                CALENDAR, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(true, page.answer(id).getBooleanValue("ret"));
        // The permission is now held, so the call answers at once. The count of 1 below shows that
        // inserting the same event again adds no second row.
        assertEquals(true, page.call("insertCalendarEvent", EVENT).getBooleanValue("ret"));

        // The stored row must use calendar 3, store note as description, and carry the
        // Asia/Hong_Kong time zone.
        assertEquals(1, DatabaseUtils.queryNumEntries(Calendar.db, "events",
                "calendar_id = '3' AND title = 'Visit' AND eventLocation = 'Office' AND description = 'bring papers'"
                        + " AND dtstart = 1700000000000 AND dtend = 1700003600000 AND eventTimezone = 'Asia/Hong_Kong'"));
        // Exactly one reminder row with 15 minutes, taken from time in EVENT.
        assertEquals(1, DatabaseUtils.queryNumEntries(Calendar.db, "reminders", "minutes = 15 AND method = 1"));

        // Delete is given the same JSON as insert and must leave the events table empty.
        assertEquals(true, page.call("deleteCalendarEvent", EVENT).getBooleanValue("ret"));
        assertEquals(0, DatabaseUtils.queryNumEntries(Calendar.db, "events"));
    }

    @Test
    public void refusedPermissionAnswers236() {
        HyPageDriver page = HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall");
        // No calendar provider is registered in this test.
        String id = page.send("deleteCalendarEvent", EVENT);
        page.activity.onRequestPermissionsResult(shadowOf(page.activity).getLastRequestedPermission().requestCode,
                CALENDAR, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Denying both permissions answers the pending request with errcode 236.
        assertEquals(236, page.answer(id).getIntValue("errcode"));
    }
}
