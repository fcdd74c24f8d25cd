/*
 * Calls the trigger from each QTrigger factory and each Qav listener wrapper once, in a fixed
 * order, and checks that exactly 18 buffered entries come back in that same order. The activity is
 * set up before QAVCaptureStarter starts, so only the start NEW entry precedes the trigger
 * entries. Native actions name the page and its window (MainWindow, DialogWindow or PopupWindow)
 * plus the view's text. H5 and ReactNative triggers pass their fields through with separators
 * escaped. Each wrapper must also still call the listener it wraps.
 */
package com.lantalio.qav.trigger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.qav.QAVCaptureStarter;
import com.lantalio.qav.QAVCaptureStarterTest;
import com.lantalio.qav.QavEntries;
import com.lantalio.qav.uelog.QavOnClickListener;
import com.lantalio.qav.uelog.QavOnGroupClickListener;
import com.lantalio.qav.uelog.QavOnLongClickListener;
import com.lantalio.qav.uelog.QavRadioGroupOnCheckedChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static com.lantalio.qav.QavEntries.fields;
import static com.lantalio.qav.QavEntries.kind;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every trigger and listener wrapper writes its entry, in call order. Offline, so the entries
 * stay in the buffer (own sandbox: QAV keeps process-wide state).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QApplication.class, instrumentedPackages = "qav.sandbox.triggers")
public class QTriggerTest {

    @Test
    public void eachTriggerWritesItsEntry() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the entries stay in the buffer, so they can be read back.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // started after the activity, so page tracking writes nothing here
        QAVCaptureStarter.startWithConfiguration(new QAVCaptureStarterTest.Ids("P1", "C1", "11"));
        LinearLayout root = new LinearLayout(activity);
        Button pay = new Button(activity);
        pay.setText("Pay");
        root.addView(pay);
        RadioGroup group = new RadioGroup(activity);
        RadioButton cash = new RadioButton(activity);
        cash.setId(View.generateViewId());
        cash.setText("Cash");
        group.addView(cash);
        root.addView(group);
        activity.setContentView(root);
        String page = Activity.class.getName();

        // A page jump from a to b gives page "Native,a,b,,".
        QTrigger.newPageTrigger(activity).schemeTo("a", "b");
        // A click on Pay in the activity's own window gives an entry naming page/MainWindow that
        // ends with onClick,Pay.
        QTrigger.newViewTrigger(activity).onClick(pay);
        AlertDialog dialog = new AlertDialog.Builder(activity).setPositiveButton("OK", null).show();
        // The positive button of a shown dialog gives an entry naming DialogWindow, the view id
        // button1 and the button text OK.
        QTrigger.newDialogTrigger(activity).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        // end() writes end KILL, and pushMessage writes a push entry carrying the message.
        QTrigger.newAppEventTrigger(activity).end();
        QTrigger.newAppEventTrigger(activity).pushMessage("hi");
        // The commas in the JSON are stored as %2C, so the value stays a single field.
        QTrigger.newLogTrigger(activity).log("pay", "{\"a\":1,\"b\":2}");
        H5Trigger h5 = QTrigger.newH5Trigger(activity);
        // The list of texts is joined with *, and a * inside a text becomes %2A. For example, Buy
        // and 1*2 give Buy*1%2A2.
        h5.onViewAction("index.html", "info", "buy", "Buy", "home", Arrays.asList("Buy", "1*2"));
        h5.pageTo("a.html", "b.html");
        // The | in the data becomes %7C, which gives mod*a%7Cb.
        h5.hybrid("mod", "a|b");
        ReactNativeTrigger rn = QTrigger.newReactNativeTrigger(activity);
        rn.onViewAction("Home", "", "tab", "Tab", "rn", Arrays.asList("Mine"));
        rn.pageTo("Home", "Mine");
        // The texts x, " ", x, y are stored as x*y: the blank text and the repeated x are left
        // out.
        rn.textSnapshot("Mine", Arrays.asList("x", " ", "x", "y"));

        // Counts calls to each wrapped listener. The check after the clicks expects one call each,
        // which shows that every wrapper passes the event on.
        final int[] calls = new int[3];
        QavOnClickListener.setOnClickListener(pay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls[0]++;
            }
        });
        pay.performClick();
        QavOnLongClickListener.setOnLongClickListener(pay, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                calls[1]++;
                return true;
            }
        });
        assertTrue(pay.performLongClick());
        ExpandableListView list = new ExpandableListView(activity);
        root.addView(list);
        // Called directly with a null inner listener and Pay as the clicked view, so the entry
        // names Pay with onGroupClick.
        new QavOnGroupClickListener(null).onGroupClick(list, pay, 0, 0);
        QavRadioGroupOnCheckedChangeListener.setOnCheckedChangeListener(group, new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int checkedId) {
                calls[2]++;
            }
        });
        // Clicking the radio button checks it, so the group's wrapped change listener fires and
        // the entry names Cash.
        cash.performClick();
        assertEquals("[1, 1, 1]", Arrays.toString(calls));
        Button menu = new Button(activity);
        menu.setText("Menu");
        // The button is shown in a popup, so its click entry names PopupWindow instead of
        // MainWindow.
        new PopupWindow(menu, 200, 100).showAtLocation(root, Gravity.NO_GRAVITY, 0, 0);
        QTrigger.newViewTrigger(activity).onClick(menu);

        // await returns once at least 18 entries exist. The exact size check then fails if any
        // extra entries were written.
        List<String> entries = QavEntries.await(app, 18);
        assertEquals(entries.toString(), 18, entries.size());
        // Each row holds the kind and the expected fields. A three-element row holds a prefix and
        // a suffix instead, for entries whose middle part is not compared.
        String[][] expected = {
                {"start", "NEW"},
                {"page", "Native,a,b,,"},
                {"action", "Native," + page + "/MainWindow,,,", ",onClick,Pay"},
                {"action", "Native," + page + "/DialogWindow,,button1,", ",onClick,OK"},
                {"end", "KILL"},
                {"push", "hi"},
                {"set", "pay,{\"a\":1%2C\"b\":2}"},
                {"action", "H5,index.html,info,buy,Buy,home,Buy*1%2A2"},
                {"page", "H5,a.html,b.html,,"},
                {"hybrid", "mod*a%7Cb"},
                {"action", "ReactNative,Home,,tab,Tab,rn,Mine"},
                {"page", "ReactNative,Home,Mine,,"},
                {"text", "Mine,x*y"},
                {"action", "Native," + page + "/MainWindow,,,", ",onClick,Pay"},
                {"action", "Native," + page + "/MainWindow,,,", ",onLongClick,Pay"},
                {"action", "Native," + page + "/MainWindow,,,", ",onGroupClick,Pay"},
                {"action", "Native," + page + "/MainWindow,,", ",onCheckedChanged,Cash"},
                {"action", "Native," + page + "/PopupWindow,,", ",onClick,Menu"},
        };
        for (int i = 0; i < expected.length; i++) {
            String entry = entries.get(i);
            assertEquals(entry, expected[i][0], kind(entry));
            if (expected[i].length == 2) {
                assertEquals(entry, expected[i][1], fields(entry));
            } else {
                // Only the start and end of the fields are compared; the part between them is not
                // checked.
                assertTrue(entry, fields(entry).startsWith(expected[i][1]) && fields(entry).endsWith(expected[i][2]));
            }
        }
    }
}
