/*
 * Holds a list of Entry items in entry, which is null until assigned.
 */
package com.ixnonix.mbcmovieguide.data;

import java.util.ArrayList;

public class Articles {

    public ArrayList<Entry> entry;
}
