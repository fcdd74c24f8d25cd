/*
 * Drives the tool.chooseContact bridge call from a page end to end under Robolectric, with a fake
 * contacts provider answering the plugin's queries. The first test follows the whole path: the
 * permission request, the grant, the system pick intent, the provider lookups and the JSON answer
 * with name, phones and emails. The second test checks that a refused permission and a cancelled
 * pick each answer errcode -1. send returns an id, and answer(id) reads the reply to that call
 * once the flow has run.
 */
package com.lantalio.hy.plugin.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.FakeProvider;
import com.lantalio.hy.HyPageDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactPluginTest {

    /**
     * Permissions passed back to onRequestPermissionsResult, in the same order as the grant
     * results given beside it.
     */
    private static final String[] READ_CONTACTS = {Manifest.permission.READ_CONTACTS};

    /** The system contacts provider, with one contact (id 7). */
    public static class Contacts extends FakeProvider {
        /**
         * Paths under /contacts/ answer the contact lookup with one row. Every other URI is
         * treated as a data query whose first selection argument is the contact id, and only id 7
         * gets rows. Phone queries return a mobile and a work number and anything else returns one
         * home email, so phones and emails can be told apart in the answer.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPath().startsWith("/contacts/")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name"});
                cursor.addRow(new Object[]{7, "Li Lei"});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"data1", "data2"});
            // Any other id gets an empty cursor with the same columns, as for a contact with no
            // data.
            if (!"7".equals(args[0])) {
                return cursor;
            }
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                cursor.addRow(new Object[]{"13800000000", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
                cursor.addRow(new Object[]{"01000000000", ContactsContract.CommonDataKinds.Phone.TYPE_WORK});
            } else {
                cursor.addRow(new Object[]{"li@mail.example", ContactsContract.CommonDataKinds.Email.TYPE_HOME});
            }
            return cursor;
        }
    }

    @Test
    public void chooseContactAsksPicksAndAnswersTheContact() {
        // Registers the fake under the contacts authority, so the plugin's content resolver
        // queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        HyPageDriver page = HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall");
        String id = page.send("tool.chooseContact", "{}");
        ShadowActivity activity = shadowOf(page.activity);
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);

        // Grants the permission by answering with the request's own code; only after this is the
        // pick activity expected to start.
        page.activity.onRequestPermissionsResult(request.requestCode, READ_CONTACTS,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = activity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked URI ends in 7, the only id the fake fills with phones and an email.
        activity.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

        JSONObject contact = page.answer(id).getJSONObject("data");
        assertEquals("Li Lei", contact.getString("name"));
        // Each list entry is keyed by its type label, in cursor order: TYPE_MOBILE gives Mobile,
        // TYPE_WORK gives Work and TYPE_HOME gives Home.
        assertEquals("13800000000", contact.getJSONArray("phoneList").getJSONObject(0).getString("Mobile"));
        assertEquals("01000000000", contact.getJSONArray("phoneList").getJSONObject(1).getString("Work"));
        assertEquals("li@mail.example", contact.getJSONArray("emailList").getJSONObject(0).getString("Home"));
    }

    @Test
    public void aRefusedPermissionOrACancelledPickAnswersMinusOne() {
        HyPageDriver page = HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall");
        String id = page.send("tool.chooseContact", "{}");
        // No provider is registered here, because neither branch is expected to reach a query.
        page.activity.onRequestPermissionsResult(shadowOf(page.activity).getLastRequestedPermission().requestCode,
                READ_CONTACTS, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(-1, page.answer(id).getIntValue("errcode"));

        // Granting up front means the second call should skip the permission request and start the
        // pick straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        id = page.send("tool.chooseContact", "{}");
        // A cancelled result with no data intent must still answer the waiting call.
        shadowOf(page.activity).receiveResult(shadowOf(page.activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(-1, page.answer(id).getIntValue("errcode"));
    }
}
