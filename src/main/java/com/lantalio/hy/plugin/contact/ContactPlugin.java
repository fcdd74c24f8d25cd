/*
 * Lets page script pick a device contact and get back its name, phone numbers and email addresses.
 * On Android 6.0 and up, receiveJsMsg first makes sure READ_CONTACTS is granted, using a one-off
 * page status that waits for the permission result. It then registers a HyPageStatus on the
 * hosting view and launches the system contact picker. When the picker returns,
 * HyPageStatus.onActivityResult queries the chosen contact, then its phone and email rows, and
 * builds a JSON object. It answers the JSResponse with success or an error and unregisters itself
 * from the view.
 */
package com.lantalio.hy.plugin.contact;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.context.AbstractHyPageStatus;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.util.LogUtil;
import com.lantalio.hy.util.PermissionUtil;

public class ContactPlugin implements HyPlugin {
    /**
     * Code passed to requestPermissions; the one-off listener ignores permission results that
     * carry any other code.
     */
    private static final int PERMISSION_REQUEST_CODE_CONTANT = 100;

    @Override
    @PluginAnnotation(name = "tool.chooseContact")
    public void receiveJsMsg(final JSResponse jsResponse, String jsCommand) {
        final ContextParam param = jsResponse.getContextParam();
        final Context context = jsResponse.getContextParam().hyView.getContext();
        // Created before the permission check so that the direct path and the deferred permission
        // callback share the same status object and response.
        final HyPageStatus hyPageStatus = new HyPageStatus(jsResponse);

        // Runtime permission checks exist only from Android 6.0 (M); on older versions the picker
        // is launched directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasReadContactsPermission = PermissionUtil.hasPermission(Manifest.permission.READ_CONTACTS);
            if (!hasReadContactsPermission) {
                // Precondition: the view's context must be an Activity, as this cast and the
                // picker launch both require.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CODE_CONTANT);
                // The permission result arrives later through the view's page statuses, so a
                // one-off listener is registered and the method returns without answering the
                // script yet.
                param.hyView.addHyPageStatus(new AbstractHyPageStatus() {

                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        if (requestCode == PERMISSION_REQUEST_CODE_CONTANT) {
                            // An empty grantResults array, which Android delivers when the request
                            // is interrupted, is treated as a denial.
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                param.hyView.addHyPageStatus(hyPageStatus);
                                hyPageStatus.chooseContact((Activity) context);
                            } else {
                                jsResponse.error(-1, "未获取到读取联系人权限", null);
                            }
                            // Removed whether access was granted or denied, so it handles only
                            // this one request.
                            param.hyView.removePageStatus(this);
                        }
                    }
                });
                return;
            }
        }
        // Must be registered before the picker starts so the view can forward the picker's
        // activity result to it.
        param.hyView.addHyPageStatus(hyPageStatus);
        hyPageStatus.chooseContact((Activity) context);

    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestory() {
    }

    /**
     * Owns one picker round trip: it holds the script's response and, on the matching activity
     * result, reads the contact and replies.
     */
    private static class HyPageStatus extends AbstractHyPageStatus {
        private static final int CONTACTS_REQUEST_CODE = 0x101;
        private JSResponse jsResponse = null;
        private Context context = null;

        public HyPageStatus(JSResponse jsResponse) {
            this.jsResponse = jsResponse;
            // Content queries go through the project-wide context rather than through the Activity
            // that is later passed to chooseContact.
            this.context = ProjectManager.getInstance().getContext();
        }

        public void chooseContact(Activity activity) {
            // ACTION_PICK on the Contacts URI opens the system picker, whose result Intent carries
            // the chosen contact's URI as its data.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            activity.startActivityForResult(intent, CONTACTS_REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results with other request codes are ignored and leave this status registered.
            if (requestCode == CONTACTS_REQUEST_CODE) {
                if (Activity.RESULT_OK == resultCode) {
                    if (null == data) {
                        jsResponse.error(-1, "获取联系人失败！", null);
                        jsResponse.getContextParam().hyView.removePageStatus(this);
                        return;
                    }
                    Uri contactsUri = data.getData();
                    ContentResolver contentResolver = context.getContentResolver();
                    // A null projection returns every column of the contact row, including the _ID
                    // and DISPLAY_NAME columns read below.
                    Cursor cursor = contentResolver.query(contactsUri, null, null, null, null);

                    try {
                        // A null cursor or a cursor with no rows is reported as an error instead
                        // of reading columns.
                        if (null == cursor || !cursor.moveToFirst()) {
                            jsResponse.error(-1, "获取联系人为空，请确认是否有此权限", null);
                        } else {
                            // The _ID value keys the Phone and Email queries below, each filtered
                            // by CONTACT_ID = ?.
                            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            JSONObject contact = new JSONObject();
                            contact.put("name", name);
                            Uri uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                            // The selection binds contactId as an argument rather than
                            // concatenating it into the query.
                            Cursor phoneCursor = contentResolver.query(uriPhone, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{contactId}, null);
                            try {
                                JSONArray jsPhoneArray = new JSONArray();
                                if (phoneCursor != null && phoneCursor.moveToFirst()) {
                                    do {
                                        // Each number becomes its own one-key object that maps the
                                        // localised type label to the number. Two numbers of the
                                        // same type therefore land in separate objects and do not
                                        // overwrite each other.
                                        String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        int phoneType = phoneCursor.getInt(phoneCursor
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                        String typeStr = context.getResources().getString(
                                                ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(phoneType));
                                        JSONObject jsPhone = new JSONObject();
                                        jsPhone.put(typeStr, phoneNumber);
                                        jsPhoneArray.add(jsPhone);

                                        LogUtil.i("HySDK", "name=" + name + "; phoneNumber=" + phoneNumber + "; typeStr=" + typeStr);
                                    } while (phoneCursor.moveToNext());
                                }
                                // An empty array is stored when the contact has no phones, so
                                // phoneList is present whenever success is sent.
                                contact.put("phoneList", jsPhoneArray);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Rethrown so the outer catch reports the error and the email
                                // query is skipped; finally closes the phone cursor first.
                                throw e;
                            } finally {
                                if (phoneCursor != null) {
                                    phoneCursor.close();
                                }
                            }

                            Uri uriEmail = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
                            Cursor emailCursor = contentResolver.query(uriEmail, null,
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                    new String[]{contactId}, null);

                            try {
                                JSONArray jsEmailArray = new JSONArray();
                                if (emailCursor != null && emailCursor.moveToFirst()) {
                                    do {
                                        String emailAddress = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                        int emailType = emailCursor.getInt(emailCursor
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                                        String typeStr = context.getResources().getString(
                                                ContactsContract.CommonDataKinds.Email.getTypeLabelResource(emailType));
                                        JSONObject jsEmail = new JSONObject();
                                        jsEmail.put(typeStr, emailAddress);
                                        jsEmailArray.add(jsEmail);

                                        LogUtil.i("HySDK", "name=" + name + "; emailAddress=" + emailAddress + "; typeStr=" + typeStr);
                                    } while (emailCursor.moveToNext());
                                }
                                contact.put("emailList", jsEmailArray);
                                // Success is sent only after both lists are filled. A failure
                                // while reading emails is reported by the catch just below and
                                // does not reach the outer catch.
                                jsResponse.success(contact);
                            } catch (Exception e) {
                                e.printStackTrace();
                                jsResponse.error(-1, "获取联系人失败！" + e.getMessage(), null);
                            } finally {
                                if (emailCursor != null) {
                                    emailCursor.close();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        jsResponse.error(-1, "获取联系人失败！" + e.getMessage(), null);
                    } finally {
                        // The contact cursor is closed last, after the nested cursors, on success
                        // and failure alike.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    // Any result code other than RESULT_OK, including RESULT_CANCELED when the
                    // user backs out of the picker, is reported as cancellation.
                    jsResponse.error(-1, "用户取消了获取联系人！", null);
                }
                // Unregisters after replying, so a later picker request gets a fresh status and
                // this response is not answered again.
                jsResponse.getContextParam().hyView.removePageStatus(this);
            }
        }
    }
}
