/*
 * Holds one row's fields as strings, including the time and the like count.
 */
package com.qualetia.android.demos.bloglovin;

public class BlogLovinItem {
    public String image;
    public String blogName;
    public String time;
    public String title;
    public String content;
    public String likeCount;

}
