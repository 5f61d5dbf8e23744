package com.qualetia.android;

import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A wrapper {@link android.widget.ListAdapter} used in ad placements.
 *
 * This adapter wraps an existing list adapter and injects ads in
 * the placement defined in {@link com.qualetia.android.NamoPositionAdjuster}.
 *
 * @param <T> Preserves the type of the original list adapter.
 */
public interface NamoListAdapter<T extends ListAdapter> extends ListAdapter {

    /**
     * Sets the layout used for ad views.
     *
     * Uses {@link com.qualetia.android.SimpleAdViewBinder} to display the ad.
     *
     * @param adLayoutResId The resource ID to be inflated when creating an ad view.
     * @param formatIdentifier The format identifier of the ad layout.
     */
    public void registerAdLayout(final int adLayoutResId, final String formatIdentifier);

    /**
     * Replaces the ad view binder. Its format identifier is read when ads are requested, so set it
     * before requestAds.
     */
    public void registerAdViewBinder(NamoAdViewBinder binder);

    /**
     * The implementation clamps the values: startPosition to at least 0, spacePerAd to at least 1,
     * and maxAds to 0..100. The first ad sits before original item startPosition, then one follows
     * every spacePerAd items.
     */
    public void setAdPlacement(int startPosition, int spacePerAd, int maxAds);

    /**
     * Requests up to maxAds ads for this placement. Targeting may be null.
     */
    public void requestAds(NamoTargeting targeting);

    /**
     * Requests ads without targeting.
     */
    public void requestAds();

    /**
     * @return The implementation of {@link com.qualetia.android.NamoPositionAdjuster}
     * used by this wrapper.
     */
    public NamoPositionAdjuster getPositionAdjuster();

    /**
     * Notifies any attached Observers that the underlying data has been changed
     * and any View reflecting the data set should refresh itself.
     */
    public void notifyDataSetChanged();

    /**
     * Like notifyDataSetChanged, this drops the current view-to-ad bindings so ads are rebound.
     */
    public void notifyDataSetInvalidated();

    /**
     * Returns the wrapped list adapter.
     *
     * @return The original list adapter injected into this wrapper.
     */
    public T getOriginalAdapter();

    /**
     * Creates an instance of {@link android.widget.AdapterView.OnItemClickListener}
     * which automatically corrects the position parameters passed to the delegate.
     * If the item clicked is an ad, the click is not passed on.
     *
     * @param listener The listener invoked when an item is clicked.
     */
    public AdapterView.OnItemClickListener createWrappedClickListener(final AdapterView.OnItemClickListener listener);

    /**
     * Creates an instance of {@link android.widget.AdapterView.OnItemLongClickListener}
     * which automatically corrects the position parameters passed to the delegate.
     * If the item clicked is an ad, the long click is ignored.
     *
     * @param originalListener The listener invoked when an item is long clicked.
     */
    public AdapterView.OnItemLongClickListener createWrappedLongClickListener(final AdapterView.OnItemLongClickListener originalListener);

    /**
     * Creates an instance of {@link android.widget.AdapterView.OnItemSelectedListener}
     * which automatically corrects the position parameters passed to the delegate.
     * If the item selected is an ad, the selection is ignored.
     *
     * @param originalListener The listener invoked when an item is selected.
     */
    public AdapterView.OnItemSelectedListener createWrappedSelectedListener(final AdapterView.OnItemSelectedListener originalListener);

}
