/*
 * Reports Integer.MAX_VALUE items so a list looks endless, while getCircularPosition maps
 * positions onto the subclass's real count, e.g. 12 with 5 items gives 2.
 */
package com.nordatec.apps.android.mbcguide.data.ui;

import android.widget.BaseAdapter;

public abstract class CircularLoopAdapter extends BaseAdapter
{
	@Override
	public int getCount()
	{
		return Integer.MAX_VALUE;
	}

	public int getCircularPosition(int pos)
	{
		return pos % getCircularCount();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	protected abstract int getCircularCount();
}
