/*
 * Holds one news entry's title, text and image as public mutable fields.
 */
package com.qualetia.android.demos.nyt;

public class NewsItem {
	public String title;
	public String text;
	public String image;
}
