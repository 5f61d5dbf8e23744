/*
 * Lists the three action types an ad reports through NamoAdData.getActionType.
 */
package com.qualetia.android;

public enum NamoActionType {
    LINK,

    VIDEO,

    INSTALL
}
