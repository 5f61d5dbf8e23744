package com.qualetia.android;

import android.content.Context;
import android.widget.ListAdapter;

/**
 * The main class responsible for communicating with the SDK.
 *
 * Initialize the instance by calling {@link #initialize(android.content.Context, String)}
 * with your application ID.
 *
 * Create an ad placement by wrapping a list adapter
 * using {@link #createListAdapter(android.content.Context, android.widget.ListAdapter)}.
 */
public final class Namo {

    /**
     * Volatile so the double-checked creation in initialize publishes a fully built client to
     * other threads.
     */
    private static volatile BackendClient sBackendClient;

    private Namo() {
        // Prevent instantiation Namo
    }

    /**
     * Initializes the SDK with the given application id and marks it as active.
     *
     * @param context Any context; its application context is kept.
     * @param applicationId The application id.
     */
    public static void initialize(final Context context, final String applicationId) {
        Preconditions.checkNotNull(context, "You must initialize the SDK with a non-null context");
        Preconditions.checkNotNull(applicationId, "You must initialize the SDK with a non-null application id");

        // Only the first call creates the client and keeps that call's application context. Later
        // calls only update the application id and set the client active again.
        if (sBackendClient == null) {
            synchronized (Namo.class) {
                if (sBackendClient == null) {
                    sBackendClient = new BackendClient(context.getApplicationContext());
                }
            }
        }

        sBackendClient.setApplicationId(applicationId);
        sBackendClient.setActive(true);
    }

    /**
     * Marks the Namo service as active/inactive.
     *
     * @param active True to mark this application as active.
     */
    public static void setActive(boolean active) {
        // Calls made before initialize are ignored, with a warning.
        if (!hasBackendClient()) {
            return;
        }
        sBackendClient.setActive(active);
    }

    /**
     * Gets the value that indicates whether <code>this</code> application
     * is considered currently 'active'.
     *
     * @return true if the application is considered active; otherwise, false.
     */
    public static boolean isActive() {
        return hasBackendClient() && sBackendClient.getActive();
    }

    public static <T extends ListAdapter> NamoListAdapter<T> createListAdapter(Context context, T originalAdapter) {
        Preconditions.checkNotNull(originalAdapter, "Namo#createListAdapter: getOriginalAdapter cannot be null");
        // initialize must be called first. Every adapter shares the one backend client.
        Preconditions.checkState(hasBackendClient(), "Namo#createListAdapter: You must call Namo#initialize before creating a list adapter");

        PositionAdjusterImpl adjuster = new PositionAdjusterImpl();
        return new ListAdapterImpl<T>(context, adjuster, originalAdapter, sBackendClient);
    }

    public static NamoAdPlacer createAdPlacer(Context context) {
        // initialize must be called first. Every placer shares the one backend client.
        Preconditions.checkState(hasBackendClient(), "Namo#createAdPlacer: You must call Namo#initialize before creating an ad placer");

        PositionAdjusterImpl adjuster = new PositionAdjusterImpl();
        return new AdPlacerImpl(context, adjuster, sBackendClient);
    }

    static void setDebugPref(String key, String value) {
        Preconditions.checkNotNull(key);

        if (!hasBackendClient()) {
            return;
        }
        sBackendClient.setDebugPref(key, value);
    }

    static String getDebugPref(String key) {
        Preconditions.checkNotNull(key);

        if (!hasBackendClient()) {
            // Returns an empty string, not null, when the SDK is not initialized.
            return "";
        }
        return sBackendClient.getDebugPref(key);
    }

    private static boolean hasBackendClient() {
        // Logs a warning on every call made before initialize.
        if (sBackendClient == null) {
            LogHelper.w("The Namo SDK is not initialized. Did you forget to call Namo.initialize?");
            return false;
        }
        return true;
    }

}
