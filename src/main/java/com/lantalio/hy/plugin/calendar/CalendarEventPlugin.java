/*
 * Bridges two JS calls, insertCalendarEvent and deleteCalendarEvent, to the Android calendar
 * provider. receiveJsMsg checks the request and parses its data into a CalenderEvent. On Android M
 * and later, if calendar permissions are missing, it requests them and hands the work to a
 * one-shot page-status listener that runs when the permission result arrives. The static insert
 * and delete methods both use the first calendar row, falling back to id "1". Both match events by
 * title, location, description, start and end, and answer JS through the same JSResponse with
 * success or one of the error codes below.
 */
package com.lantalio.hy.plugin.calendar;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lantalio.hy.context.AbstractHyPageStatus;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.util.LogUtil;

public class CalendarEventPlugin implements HyPlugin {

    /**
     * Error codes sent back to JS through jsResponse.error; each failure path picks one of these.
     */
    private final static int ERROR_CODE_JSON_PARSE_ERROR = 233;  //json解析错误

    private final static int ERROR_CODE_INVALID_PARAM = 234;  //invalid 参数错误

    private final static int ERROR_CODE_NATIVE_EXCEPTION = 235;  //本地异常

    private final static int ERROR_CODE_NO_PERMISSION = 236;  //无权限

    private final static int ERROR_CODE_EVENTID_INVALID = 237;  //事件ID无效

    /**
     * Context of the hosting web view, reassigned on every receiveJsMsg call and read later by the
     * permission callback.
     */
    private Context context;

    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult, so results for
     * other requests are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE_CALENDAR = 0x7;

    /**
     * Column positions into EVENT_PROJECTION (id at 0, deleted flag at 1); they must stay in step
     * with the array order.
     */
    private static final int PROJECTION_ID_INDEX = 0;
    private static final int PROJECTION_DELETED_INDEX = 1;
    public static final String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Events._ID,      // 0
            CalendarContract.Events.DELETED,
    };


    /**
     * 检查用户是否有某个权限
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean hasPermission(Context context, String permission) {
        // Only PERMISSION_GRANTED gives true; a denied result gives false.
        int checkPerm = ContextCompat.checkSelfPermission(context, permission);
        return checkPerm == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }

    @PluginAnnotation(name = "insertCalendarEvent | deleteCalendarEvent")
    @Override
    public void receiveJsMsg(final JSResponse jsResponse, String handlerName) {
        try {
            ContextParam contextParam = jsResponse.getContextParam();
            // The view is needed for its context and the data for parsing; when contextParam
            // itself is null, the error carries null data.
            if (contextParam == null || contextParam.hyView == null || contextParam.data == null) {
                LogUtil.d("caltest", "param 不合法");
                jsResponse.error(ERROR_CODE_INVALID_PARAM, "参数不合法", contextParam == null ? null : contextParam.data);
                return;
            }
            this.context = contextParam.hyView.getContext();
            // The data is serialized back to a JSON string and bound to CalenderEvent; fields
            // absent from the JSON keep their defaults.
            final CalenderEvent calenderEvent = JSON.parseObject(contextParam.data.toJSONString(), CalenderEvent.class);
            if (calenderEvent == null) {
                jsResponse.error(ERROR_CODE_JSON_PARSE_ERROR, "JSON 解析失败", contextParam.data);
                return;
            }

            // Runtime permissions exist only from Android M, so older versions go straight to
            // dispatch. Both permissions are required because insert and delete query the provider
            // as well as write to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!hasPermission(context, Manifest.permission.WRITE_CALENDAR)
                    || !hasPermission(context, Manifest.permission.READ_CALENDAR))) {
                //没有权限，
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, PERMISSION_REQUEST_CODE_CALENDAR);
                // The listener removes itself after handling the matching request code, so one
                // permission request leads to at most one insert or delete.
                contextParam.hyView.addHyPageStatus(new AbstractHyPageStatus() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                        if (requestCode == PERMISSION_REQUEST_CODE_CALENDAR) {
                            // Only the first result is read, which belongs to WRITE_CALENDAR in
                            // the requested array; an empty result array counts as denied.
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                //有权限，做想做的事情，在这里
                                if ("insertCalendarEvent".equals(handlerName)) {//添加日历事件
                                    insertCalendarEvent(CalendarEventPlugin.this.context, calenderEvent, jsResponse);
                                } else if ("deleteCalendarEvent".equals(handlerName)) {
                                    deleteCalendarEvent(CalendarEventPlugin.this.context, calenderEvent, jsResponse);
                                }
                            } else {
                                //无权限
                                jsResponse.error(ERROR_CODE_NO_PERMISSION, "未获取到日历权限", null);
                            }
                            //移除监听
                            contextParam.hyView.removePageStatus(this);
                        }
                    }
                });
                // The JS call stays unanswered here until the permission callback replies.
                return;
            }
            // Handler names other than these two fall through without any reply being sent.
            if ("insertCalendarEvent".equals(handlerName)) {//添加日历事件
                insertCalendarEvent(context, calenderEvent, jsResponse);
            } else if ("deleteCalendarEvent".equals(handlerName)) {
                deleteCalendarEvent(context, calenderEvent, jsResponse);
            }
        } catch (Exception e) {
            // Any exception from parsing, the permission request or dispatch ends here and is
            // reported as a native exception.
            e.printStackTrace();
            LogUtil.d("caltest", "有异常，" + e.getMessage());
            jsResponse.error(ERROR_CODE_NATIVE_EXCEPTION, "调用遇到异常:" + e.getMessage(), null);
        }
    }

    /**
     * 添加日历事件
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void insertCalendarEvent(Context context, @NonNull CalenderEvent calenderEvent, JSResponse jsResponse) {
        ContentResolver cr = context.getContentResolver();
        String calId = "";
        Cursor cursor = null;
        try {
            // Takes the id of the first calendar row returned; if there is none, id "1" is used
            // below.
            cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[]
                    {CalendarContract.Calendars._ID}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                calId = cursor.getString(0);
                LogUtil.d("caltest", "calId = " + calId);
            }
            // The cursor is closed before being reused for the event query; the finally block
            // closes whichever cursor is held last.
            if (cursor != null) {
                cursor.close();
            }
            if (TextUtils.isEmpty(calId)) {
                calId = "1";
            }

            // An event counts as a duplicate only when title, location, description, start and end
            // all match exactly.
            final String selection = "((" + CalendarContract.Events.TITLE + " = ?) AND ("
                    + CalendarContract.Events.EVENT_LOCATION + " = ?) AND ("
                    + CalendarContract.Events.DESCRIPTION + " = ?) AND ("
                    + CalendarContract.Events.DTSTART + " = ?) AND ("
                    + CalendarContract.Events.DTEND + " = ?))";
            final String[] selectionArgs = new String[]{calenderEvent.title,
                    calenderEvent.eventLocation, calenderEvent.note,
                    String.valueOf(calenderEvent.dtstart),
                    String.valueOf(calenderEvent.dtend)};
            // Matching rows include ones flagged deleted. Insertion is skipped when matches exist
            // and the last row's DELETED is not 1. For example, a last match with DELETED 0
            // reports success without inserting, while a last match with DELETED 1 leads to a
            // fresh insert.
            cursor = cr.query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, selection, selectionArgs, null);
            //在日历表已存在相同数据，且最后一条未被删除时，不再重复插入
            if (cursor != null && cursor.getCount() != 0
                    && (!cursor.moveToLast() || cursor.getInt(PROJECTION_DELETED_INDEX) != 1)) {
                LogUtil.d("caltest", "记录已存在");
            } else {
                ContentValues event = new ContentValues();
                //标题
                event.put(CalendarContract.Events.TITLE, calenderEvent.title);
                //描述信息
                event.put(CalendarContract.Events.DESCRIPTION, calenderEvent.note);
                event.put(CalendarContract.Events.CALENDAR_ID, calId);
                //dtstart时间戳代表事件开始的时间
                event.put(CalendarContract.Events.DTSTART, calenderEvent.dtstart);
                //dtend时间戳代表事件结束的时间
                event.put(CalendarContract.Events.DTEND, calenderEvent.dtend);
                // The timezone is fixed to Asia/Hong_Kong whatever the device zone, so dtstart and
                // dtend are stored against that zone.
                event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Hong_Kong");
                //地址
                event.put(CalendarContract.Events.EVENT_LOCATION, calenderEvent.eventLocation);
                //全天事件
                event.put(CalendarContract.Events.ALL_DAY, calenderEvent.allDay);
                //uri指示了新插入的事件的URI
                Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, event);
                // The new row id is the last path segment of the returned URI, e.g. .../events/42
                // gives 42; a null URI throws and is reported as a native exception.
                long eventID = Long.parseLong(uri.getLastPathSegment());
                //插入结果不正常
                if (eventID == 0) {
                    // An id of 0 is treated as a failed insert, so no reminder is added.
                    jsResponse.error(ERROR_CODE_EVENTID_INVALID, "系统返回结果不正常，请确认是否开启日历读写权限", null);
                    return;
                }
                //插入事件的提醒时间
                ContentValues reminders = new ContentValues();
                // One alert reminder is attached to the new event, time minutes before its start.
                reminders.put(CalendarContract.Reminders.MINUTES, calenderEvent.time);
                reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
                reminders.put(CalendarContract.Reminders.METHOD,
                        CalendarContract.Reminders.METHOD_ALERT);
                cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
                LogUtil.d("caltest", "插入成功！");
            }
            if (cursor != null) {
                cursor.close();
            }
            // Success is returned both after a new insert and when a duplicate was found.
            jsResponse.success(null);
        } catch (SecurityException e) {
            e.printStackTrace();
            LogUtil.d("caltest", "权限异常：" + e.getMessage());
            // A provider refusal surfaces as SecurityException and maps to the no-permission code
            // rather than the generic one.
            jsResponse.error(ERROR_CODE_NO_PERMISSION, "未获取到系统权限：" + e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            jsResponse.error(ERROR_CODE_NATIVE_EXCEPTION, "调用遇到异常:" + e.getMessage(), null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * 删除日历
     *
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void deleteCalendarEvent(Context context, @NonNull CalenderEvent calenderEvent, JSResponse jsResponse) {
        ContentResolver cr = context.getContentResolver();
        String calId = "";
        Cursor cursor = null;
        try {
            // Same calendar choice as insert: first calendar row, otherwise "1".
            cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[]
                    {CalendarContract.Calendars._ID}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                calId = cursor.getString(0);
                LogUtil.d("caltest", "calId = " + calId);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (TextUtils.isEmpty(calId)) {
                calId = "1";
            }
            //搜索此日历
            final String selection =
                    "((" + CalendarContract.Events.CALENDAR_ID + " = ?) AND ("
                            + CalendarContract.Events.DELETED + " < 1) AND ("
                            + CalendarContract.Events.TITLE + " = ?) AND ("
                            + CalendarContract.Events.DESCRIPTION + " = ?) AND ("
                            + CalendarContract.Events.EVENT_LOCATION + " = ?) AND ("
                            + CalendarContract.Events.DTSTART + " = ?) AND ("
                            + CalendarContract.Events.DTEND + " = ?))";
            // Unlike insert, the match is limited to the chosen calendar and to rows not flagged
            // deleted. The arguments follow the placeholder order: calendar id, title,
            // description, location, start, end.
            final String[] selectionArgs = new String[]{calId, calenderEvent.title,
                    calenderEvent.note, calenderEvent.eventLocation,
                    String.valueOf(calenderEvent.dtstart),
                    String.valueOf(calenderEvent.dtend)};
            cursor = cr.query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                //取第一个进行删除
                cursor.moveToFirst();
                // Only the first match is deleted, so identical copies remain and each call
                // removes one.
                long eventId = cursor.getLong(PROJECTION_ID_INDEX);
                Uri eventsUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
                // Deletes through the id-appended events URI, so exactly that row is targeted.
                cr.delete(eventsUri, null, null);
                LogUtil.d("caltest", "删除成功");
            } else {
                LogUtil.d("caltest", "记录不存在");
            }
            if (cursor != null) {
                cursor.close();
            }
            // Success is returned whether an event was deleted or none matched.
            jsResponse.success(null);
        } catch (SecurityException e) {
            // Unlike insert, these failures reply without logging.
            jsResponse.error(ERROR_CODE_NO_PERMISSION, "未获取到系统权限：" + e.getMessage(), null);
        } catch (Exception e) {
            jsResponse.error(ERROR_CODE_NATIVE_EXCEPTION, "调用遇到异常:" + e.getMessage(), null);
        }

    }


}
