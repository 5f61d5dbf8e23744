/*
 * Calls Namo's non-public static methods setDebugPref and getDebugPref through reflection, making
 * each accessible before invoking it. Any reflection failure is rethrown as a RuntimeException
 * whose message names the kind of failure.
 */
package com.qualetia.android.demos;

import com.qualetia.android.Namo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NamoReflection {
    public static void setDebugPref(String key, String value) {
        try {
            // The Method is looked up again on every call; nothing is cached between calls.
            Method setDebugPref = Namo.class.getDeclaredMethod("setDebugPref", String.class, String.class);
            setDebugPref.setAccessible(true);
            try {
                // A null receiver works because the target is static; an exception thrown inside
                // setDebugPref arrives as InvocationTargetException.
                setDebugPref.invoke(null, key, value);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("IllegalAccessException calling setDebugPref");
            } catch (InvocationTargetException e) {
                throw new RuntimeException("InvocationTargetException calling setDebugPref");
            }
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("setDebugPref not found");
        }
    }

    public static String getDebugPref(String key) {
        try {
            Method getDebugPref = Namo.class.getDeclaredMethod("getDebugPref", String.class);
            getDebugPref.setAccessible(true);
            try {
                // The cast expects a String result; a null return passes through as null.
                return (String) getDebugPref.invoke(null, key);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("IllegalAccessException calling getDebugPref");
            } catch (InvocationTargetException e) {
                throw new RuntimeException("InvocationTargetException calling getDebugPref");
            }
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("getDebugPref not found");
        }
    }
}
