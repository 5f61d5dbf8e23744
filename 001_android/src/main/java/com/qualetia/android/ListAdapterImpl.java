/*
 * Wraps a caller's ListAdapter so a list shows content rows mixed with ad rows. A position
 * adjuster maps each list position either to ad data or to a position in the wrapped adapter.
 * Every count, item, view-type and view query goes through it before delegating, and so does every
 * wrapped click, long-click or selection listener. Ad views are built by the ad placer, which also
 * reports when ads load. That report and any change in the wrapped adapter's data both refresh
 * this adapter.
 */
package com.qualetia.android;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

class ListAdapterImpl<T extends ListAdapter> extends BaseAdapter implements NamoListAdapter<T> {
    private final AdPlacerImpl adPlacer;
    private final T originalAdapter;
    private final PositionAdjusterImpl adjuster;
    private final Context context;

    /**
     * Caller-supplied listener. It may be null, in which case an ad load only refreshes the list.
     */
    private NamoAdListener clientAdListener;

    ListAdapterImpl(Context context,
                    final PositionAdjusterImpl positionAdjuster,
                    final T originalAdapter,
                    final String adUnitId,
                    final BackendClient backendClient) {
        this.context = context;
        adjuster = positionAdjuster;
        this.originalAdapter = originalAdapter;

        // The placer receives the same adjuster instance this adapter queries, so both work from
        // one shared position mapping.
        adPlacer = new AdPlacerImpl(context, positionAdjuster, adUnitId, backendClient);
        // Forwarding the wrapped adapter's change and invalidation events makes the list re-read
        // the combined count and views whenever the content changes.
        originalAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                ListAdapterImpl.this.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                ListAdapterImpl.this.notifyDataSetInvalidated();
            }
        });

        // The placer's listener is always this internal one. It refreshes the list first and then
        // forwards to clientAdListener, read at call time, so setAdListener and clearAdListener
        // only swap that field.
        adPlacer.setAdListener(new NamoAdListener() {
            @Override
            public void onAdsLoaded(NamoPositionAdjuster adjuster) {
                ListAdapterImpl.this.notifyDataSetChanged();
                if (clientAdListener != null) {
                    clientAdListener.onAdsLoaded(adjuster);
                }
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        // Runs on every refresh, including those forwarded from the wrapped adapter and from ad
        // loads, before observers re-read the data.
        adPlacer.clearPendingImpressions();
        super.notifyDataSetChanged();
    }

    @Override
    public void registerAdLayout(int layoutResId, String formatIdentifier) {
        // A layout id is wrapped in a SimpleAdViewBinder, so both registration paths reach the
        // placer as a binder.
        adPlacer.registerAdViewBinder(new SimpleAdViewBinder(context, layoutResId, formatIdentifier));
    }

    @Override
    public void registerAdViewBinder(NamoAdViewBinder adViewBinder) {
        adPlacer.registerAdViewBinder(adViewBinder);
    }

    @Override
    public void requestAds() {
        requestAds(null);
    }

    @Override
    public void requestAds(NamoTargeting targeting) {
        adPlacer.requestAds(targeting);
    }

    @Override
    public void setAdListener(NamoAdListener listener) {
        clientAdListener = listener;
    }

    @Override
    public void clearAdListener() {
        clientAdListener = null;
    }

    @Override
    public View placeAd(NamoAdData adData, View convertView, ViewGroup parent) {
        return adPlacer.placeAd(adData, convertView, parent);
    }

    @Override
    public void clearAd(View view) {
        adPlacer.clearAd(view);
    }

    ///////////////
    /// ADAPTER ///
    ///////////////

    @Override
    public NamoPositionAdjuster getPositionAdjuster() {
        return adjuster;
    }

    @Override
    public T getOriginalAdapter() {
        return originalAdapter;
    }

    @Override
    public int getCount() {
        // The count is the adjusted position of the last content item plus one. For example, with
        // 3 content items and one ad at row 1, original position 2 maps to 3, giving 4 rows. Rows
        // past the last content item's adjusted position are not counted.
        return adjuster.getAdjustedPosition(originalAdapter.getCount() - 1) + 1;
    }

    @Override
    public int getViewTypeCount() {
        // One extra view type is reserved for ads.
        return originalAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Ads use type 0 and each original type shifts up by one (original 0 becomes 1). This
        // keeps the two ranges apart and below getViewTypeCount.
        return adjuster.isAd(position) ? 0 : originalAdapter.getItemViewType(adjuster.getOriginalPosition(position)) + 1;
    }

    @Override
    public Object getItem(int position) {
        // For an ad row the item is the AdDataImpl itself; other rows map back to the wrapped
        // adapter's item.
        AdDataImpl adData = adjuster.getAdData(position);
        if (adData != null) return adData;

        return originalAdapter.getItem(adjuster.getOriginalPosition(position));
    }

    /**
     * A content item's id is its adjusted position, so it changes whenever ads are inserted before
     * it.
     */
    @Override
    public long getItemId(int position) {
        // Ads can't provide item ids; use the position
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Ad rows always report enabled; content rows take the wrapped adapter's answer.
        return adjuster.isAd(position) || originalAdapter.isEnabled(adjuster.getOriginalPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Ad rows are always enabled, so the wrapped adapter's answer also holds for the combined
        // list.
        return originalAdapter.areAllItemsEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null result marks a content row. convertView is passed along as is, and
        // getItemViewType keeps ad and content views from being recycled into each other.
        AdDataImpl adData = adjuster.getAdData(position);
        if (adData == null) {
            // Regular content
            int originalPosition = adjuster.getOriginalPosition(position);
            return originalAdapter.getView(originalPosition, convertView, parent);
        }

        // Ad content
        return adPlacer.placeAd(adData, convertView, parent);
    }

    @Override
    public AdapterView.OnItemClickListener createWrappedClickListener(
            final AdapterView.OnItemClickListener originalListener) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                // Ad rows are dropped, and so is every click when no listener was given. Content
                // clicks get the original position but keep the id from getItemId, which is the
                // adjusted position. For example, with an ad at row 1, clicking row 3 passes
                // position 2 and id 3.
                if (!adjuster.isAd(position) && originalListener != null) {
                    originalListener.onItemClick(
                            parent,
                            view,
                            adjuster.getOriginalPosition(position),
                            id);
                }
            }
        };
    }

    @Override
    public AdapterView.OnItemLongClickListener createWrappedLongClickListener(
            final AdapterView.OnItemLongClickListener originalListener) {
        // A null listener fails here, when the wrapper is created, rather than on the first long
        // click.
        Preconditions.checkNotNull(originalListener);
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                if (!adjuster.isAd(position)) {
                    return originalListener.onItemLongClick(
                            parent,
                            view,
                            adjuster.getOriginalPosition(position),
                            id);
                } else {
                    // If this item is an ad, swallow the click
                    return true;
                }
            }
        };
    }

    @Override
    public AdapterView.OnItemSelectedListener createWrappedSelectedListener(
            final AdapterView.OnItemSelectedListener originalListener) {
        Preconditions.checkNotNull(originalListener);
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                // Selecting an ad row notifies nothing, so the original listener still sees its
                // previous selection. onNothingSelected is always forwarded.
                if (!adjuster.isAd(position)) {
                    originalListener.onItemSelected(
                            parent,
                            view,
                            adjuster.getOriginalPosition(position),
                            id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                originalListener.onNothingSelected(parent);
            }
        };
    }
}
