package com.lantalio.hy.browser.activity;

import com.lantalio.hy.browser.HyWebBaseActivity;

/**
 * One class of HyActivityManager's pool of web activities.
 */
public class HyWebActivity20 extends HyWebBaseActivity {
}
