/*
 * Static guards that throw NullPointerException for a null object or IllegalStateException for a
 * false expression, each with or without a message.
 */
package com.qualetia.android;

/**
 * Argument and state checks. A failed check throws at once, with the message when one is given.
 */
final class Preconditions {

    private Preconditions() {
    } // Prevent instantiation of this class.

    static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }

    static void checkNotNull(Object object, String message) {
        if (object == null) {
            // The message goes into the exception as given, so a null message yields an exception
            // with no detail.
            throw new NullPointerException(message);
        }
    }

    static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
