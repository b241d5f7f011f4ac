/*
 * Holds a genre label and a selected flag; equals and hashCode use only the label, so two genres
 * with the same label match whatever their selection.
 */
package com.ixnonix.mbcmovieguide.data;

public class Genre {

	public String genre;
	public boolean isSelected;
	
	public Genre(String genre, boolean isSelected) {
		super();
		this.genre = genre;
		this.isSelected = isSelected;
	}

	@Override
	public String toString() {
		return genre;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean res = false;
		
		if(o != null) {
			if(o instanceof Genre) {
				res = genre.equals(((Genre)o).genre);
			}
		}
		
		return res;
	}

	@Override
	public int hashCode() {
		return genre.hashCode();
	}
}
