package com.jalbevel.fruitvegonline;

import android.preference.PreferenceManager;

/**
 * "Shenzhen" printer screen. PrintUtil.doPrint starts it with no extra and leaves the receipt in
 * default SharedPreferences under "billdate"; it is printed as in SampleCodeforEpsonComActivity.
 */
public class PrintDemo extends SampleCodeforEpsonComActivity {

	@Override
	protected String getPrintText() {
		return PreferenceManager.getDefaultSharedPreferences(this).getString("billdate", "");
	}
}
