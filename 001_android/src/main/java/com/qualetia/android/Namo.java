package com.qualetia.android;

import android.content.Context;
import android.widget.ListAdapter;

/**
 * The Namo SDK
 * <p>
 * This class must be initialized in order to create ad adapters.
 * </p>
 * The sequence of events that should occur is:
 * <ol>
 * <li>{@link #initialize(Context, String)}.
 * <li>Create a new ad adapter with {@link #createAdPlacer(Context, String)}
 * or {@link #createListAdapter(Context, ListAdapter, String)}.
 * <li>Register your ad view layouts with {@link NamoAdPlacer#registerAdViewBinder(NamoAdViewBinder)}.
 * <li>Request ads with {@link NamoAdPlacer#requestAds(NamoTargeting)}.
 * </ol>
 */
public final class Namo {
    /**
     * A single backend client is shared by every adapter and placer. It is created once, on the
     * first initialize call.
     */
    private static BackendClient sBackendClient;

    private Namo() {
    }

    /**
     * Initializes the SDK.
     * <p>
     * For more details see {@link Namo}.
     * </p>
     */
    public static void initialize(Context context, String applicationId) {
        Preconditions.checkNotNull(context, "You must initialize the SDK with a non-null context");
        Preconditions.checkNotNull(applicationId, "You must initialize the SDK with a non-null application id");
        // Initialization must happen on the UI thread.
        Preconditions.checkUiThread("You must call initialize from the UI Thread.");
        // Later calls reuse the existing client but replace its application id. They also
        // re-enable it, overriding any earlier setActive(false).
        if (sBackendClient == null) {
            // The application context is kept because the client lives for the whole process.
            sBackendClient = new BackendClient(context.getApplicationContext());
        }

        sBackendClient.setApplicationId(applicationId);
        sBackendClient.setActive(true);
    }

    /**
     * Enable or disable the SDK.
     */
    public static void setActive(boolean active) {
        // Before initialize this does nothing except log a warning.
        if (!hasBackendClient()) return;

        sBackendClient.setActive(active);
    }

    /**
     * @return Whether the SDK is currently enabled.
     */
    public static boolean isActive() {
        // Returns false before initialize.
        return hasBackendClient() && sBackendClient.getActive();
    }

    /**
     * Creates a new {@code ListAdapter} for placing ads in items in a {@code android.widget.ListView}.
     * <p>
     * You are responsible for setting the proxy adapter returned from this
     * method to your {@code android.widget.ListView} instance.
     * </p>
     *
     * @param <T>             A {@code ListAdapter} type
     * @param originalAdapter The original adapter that is normally meant to be set
     *                        to a {@code android.widget.ListView}
     * @return A new {@code ListAdapter} <b>meant to be set to a {@code android.widget.ListView}</b>
     *         that will handle both ad and content items
     */
    public static <T extends ListAdapter> NamoListAdapter<T> createListAdapter(Context context, T originalAdapter) {
        return createListAdapter(context, originalAdapter, null);
    }

    /**
     * Creates a new {@code ListAdapter} for placing ads in items in a {@code android.widget.ListView}.
     * <p>
     * You are responsible for setting the proxy adapter returned from this
     * method to your {@code android.widget.ListView} instance.
     * </p>
     *
     * @param <T>             A {@code ListAdapter} type
     * @param originalAdapter The original adapter that is normally meant to be set
     *                        to a {@code android.widget.ListView}
     * @param adUnitId        An {@code adUnitId} that will be attached to all ad requests
     *                        from the returned ad adapter
     * @return A new {@code ListAdapter} <b>meant to be set to a {@code android.widget.ListView}</b>
     *         that will handle both ad and content items
     */
    public static <T extends ListAdapter> NamoListAdapter<T> createListAdapter(Context context, T originalAdapter, String adUnitId) {
        Preconditions.checkNotNull(originalAdapter, "Namo#createListAdapter: getOriginalAdapter cannot be null");
        // Adapters cannot be created before initialize, because they need the shared client.
        Preconditions.checkState(hasBackendClient(),
                "Namo#createListAdapter: You must call Namo#initialize before creating a list adapter");

        // Each adapter gets its own adjuster. The wrapper and its placer share it so that
        // positions agree.
        PositionAdjusterImpl adjuster = new PositionAdjusterImpl();
        return new ListAdapterImpl<T>(context, adjuster, originalAdapter, adUnitId, sBackendClient);
    }

    /**
     * Creates a new {@code AdPlacer} for placing ads in items in an {@code Adapter}.
     * <p>
     * You will position your content items by implementing and setting
     * an {@code Adapter} and will position ads simultaneously by using
     * {@link NamoAdPlacer#placeAd(NamoAdData, View, ViewGroup)}.
     * </p>
     *
     * @return A new {@code AdPlacer}, used with an {@code Adapter} to place ads in stream.
     */
    public static NamoAdPlacer createAdPlacer(Context context) {
        return createAdPlacer(context, null);
    }

    /**
     * Creates a new {@code AdPlacer} for placing ads in items in an {@code Adapter}.
     * <p>
     * You will position your content items by implementing and setting
     * an {@code Adapter} and will position ads simultaneously by using
     * {@link NamoAdPlacer#placeAd(NamoAdData, View, ViewGroup)}.
     * </p>
     *
     * @param adUnitId An {@code adUnitId} that will be attached to all ad requests
     *                 from the returned ad adapter
     * @return A new {@code AdPlacer}, used with an {@code Adapter} to place ads in stream.
     */
    public static NamoAdPlacer createAdPlacer(Context context, String adUnitId) {
        // Placers cannot be created before initialize, because they need the shared client.
        Preconditions.checkState(hasBackendClient(),
                "Namo#createAdPlacer: You must call Namo#initialize before creating a stream adapter");

        PositionAdjusterImpl adjuster = new PositionAdjusterImpl();
        return new AdPlacerImpl(context, adjuster, adUnitId, sBackendClient);
    }

    /**
     * Sets the devices that you want to receive test ads.
     * <p>
     * {@code setTestDevices} is not required for using Namo, but you can
     * use this method to get test ads for your specific devices.
     * </p>
     *
     * @param includeEmulator Whether to mark the emulator as a test device.
     * @param deviceIds       Variable length input of device ids corresponding
     *                        to the devices that you want to receive test ads.
     */
    public static void setTestDevices(boolean includeEmulator, String... deviceIds) {
        Preconditions.checkState(hasBackendClient(),
                "Namo#createListAdapter: You must call Namo#initialize before setting test devices");
        sBackendClient.setTestDevices(includeEmulator, deviceIds);
    }

    static void setDebugPref(String key, String value) {
        Preconditions.checkNotNull(key);
        // Before initialize, setting is ignored, and getDebugPref below returns an empty string.
        if (!hasBackendClient()) return;

        sBackendClient.setDebugPref(key, value);
    }

    static String getDebugPref(String key) {
        Preconditions.checkNotNull(key);
        if (!hasBackendClient()) return "";

        return sBackendClient.getDebugPref(key);
    }

    /**
     * Logs a warning every time it reports that the SDK is not initialized.
     */
    private static boolean hasBackendClient() {
        if (sBackendClient == null) {
            LogHelper.w("The Namo SDK is not initialized. Did you forget to call Namo.initialize?");
            return false;
        } else {
            return true;
        }
    }
}
