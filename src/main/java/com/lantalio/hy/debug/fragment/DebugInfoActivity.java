package com.lantalio.hy.debug.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lantalio.hy.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The debug log: the lines that pages sent through debug.log, newest first.
 */
public class DebugInfoActivity extends Activity {

    private static final List<String> LINES = new ArrayList<>();

    private ArrayAdapter<String> adapter;

    /**
     * Inserts the line at the index of the list (0: on top), from any thread.
     */
    public static void addString(int index, String line) {
        synchronized (LINES) {
            LINES.add(Math.min(Math.max(index, 0), LINES.size()), line);
        }
    }

    public static List<String> getLines() {
        synchronized (LINES) {
            return new ArrayList<>(LINES);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_hy_debug_info_page);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.pub_hy_debug_info_list)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.clear();
        adapter.addAll(getLines());
    }
}
