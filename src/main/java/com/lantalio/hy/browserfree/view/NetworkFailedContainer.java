/*
 * Inflates the network-failure layout into itself and keeps its retry view, so an owner can attach
 * a retry action through the getter.
 */
package com.lantalio.hy.browserfree.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantalio.hy.browserfree.R;

public class NetworkFailedContainer extends LinearLayout {

    private TextView btnNetworkFailed;

    public TextView getBtnNetworkFailed() {
        return btnNetworkFailed;
    }

    public NetworkFailedContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views as children of this container.
        inflater.inflate(R.layout.bf_state_network_failed, this);
        btnNetworkFailed = (TextView) findViewById(R.id.bf_btn_retry);
    }
}
