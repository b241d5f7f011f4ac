/*
 * Focusable PopupWindow with the app's Animation style, an empty BitmapDrawable background and
 * outside touches enabled, so touching outside the popup closes it.
 */
package com.ixnonix.mbcmovieguide.helpers;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.nordatec.apps.android.mbcguide.R;

public class PopupDialog extends PopupWindow{

	
	public PopupDialog(View v, int width, int height) {
		super(v, width, height, true);
		init();
	}

	private void init() {
		this.setAnimationStyle(R.style.Animation);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
	}

}
