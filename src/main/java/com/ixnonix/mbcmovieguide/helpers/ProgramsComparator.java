/*
 * Orders AppProgram items by their start-time strings, compared as text and ignoring case, for any
 * sort that takes a Comparator.
 */
package com.ixnonix.mbcmovieguide.helpers;

import com.ixnonix.mbcmovieguide.data.AppProgram;

import java.util.Comparator;

public class ProgramsComparator implements Comparator<AppProgram> {

	@Override
	public int compare(AppProgram program1, AppProgram program2) {
		return program1.getStartTime().compareToIgnoreCase(program2.getStartTime());
	}
}
