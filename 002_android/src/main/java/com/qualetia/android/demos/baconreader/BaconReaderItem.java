/*
 * Holds one row's display strings; thumbnail is a drawable resource name.
 */
package com.qualetia.android.demos.baconreader;

public class BaconReaderItem {
    String points;
    String title;
    String subText;
    String thumbnail;

}
