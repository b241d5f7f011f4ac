package com.nordatec.apps.android.mbcguide.base;

import android.support.v4.app.Fragment;

/**
 * Base for fragments. updateContent does nothing unless a subclass overrides it.
 */
public class BaseFragment extends Fragment
{
	// override this method to update fragment views after all data has been saved
	public void updateContent()
	{
		
	}
}
