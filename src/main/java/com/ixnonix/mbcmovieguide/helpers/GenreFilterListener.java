/*
 * Callback interface that receives the index of a checked item.
 */
package com.ixnonix.mbcmovieguide.helpers;

public interface GenreFilterListener {

	public void getCheckedItem(int index);
	
}
