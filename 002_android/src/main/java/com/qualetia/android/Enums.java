/*
 * Looks up an enum constant by its exact name, turning both a null name and an unknown name into
 * null instead of an exception.
 */
package com.qualetia.android;

/**
 * Lookups of enum constants by name that answer null instead of throwing.
 */
final class Enums {

    private Enums() {
    } // Prevent instantiation of this class.

    /**
     * The constant named name, or null for a null or unknown name.
     */
    static <T extends Enum<T>> T valueIfPresent(Class<T> enumClass, String name) {
        if (name == null) {
            return null;
        }
        try {
            // The match is case-sensitive, so for example "wifi" finds no WIFI constant and comes
            // back as null.
            return Enum.valueOf(enumClass, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
