/*
 * Plain holder for a news response: error code, total size and articles.
 */
package com.ixnonix.mbcmovieguide.data;

public class News {

	public String errorCode;
	public String totalSize;
	public Articles articles;
	
}
