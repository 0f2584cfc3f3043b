/*
 * Base activity offering boolean and integer resource lookups, plus a feature check that returns
 * false unless a subclass overrides it.
 */
package com.velvalia.main;

import android.app.Activity;

public abstract class BaseActivity extends Activity {

	protected boolean isSupportedFeature(){
		return false;
	}

	protected boolean getBooleanRes(int id){
		return getResources().getBoolean(id);
	}

	protected int getIntegerRes(int id){
		return getResources().getInteger(id);
	}
}
