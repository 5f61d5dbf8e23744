/*
 * Wraps a list adapter and shows ads among its rows, using a PositionAdjusterImpl to map each list
 * position to an ad or to a row of the wrapped adapter. Ads arrive from BackendClient.requestAds
 * through adListener and are handed to the adjuster, and each data change refreshes the list.
 * getView binds ads into views, records the pairing in adDataWeakMap and starts a one-second
 * impression timer. That map is what the timers and the click listener read to learn which ad a
 * view shows. The wrapped click, long-click and selection listeners translate positions back
 * before calling the caller's listeners.
 */
package com.qualetia.android;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.android.volley.Response;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

class ListAdapterImpl<T extends ListAdapter> extends BaseAdapter implements NamoListAdapter<T> {

    /**
     * Created with no looper argument, so impression timers run on the looper of the thread that
     * builds the adapter.
     */
    private final Handler handler;
    private final Context context;
    private final BackendClient backendClient;
    private final PositionAdjusterImpl adjuster;
    private final T originalAdapter;
    /**
     * Keys are ad views, so views the list drops can still be collected; each value is the ad last
     * bound to that view, read by the impression timers and AdClickListener.
     */
    private final WeakHashMap<View, AdDataImpl> adDataWeakMap;
    private final AdClickListener adClickListener;

    private NamoAdViewBinder adViewBinder;
    /**
     * Ids whose impression has been logged; nothing in this class removes them, so each ad id is
     * logged once per adapter even across data changes.
     */
    private Set<String> viewedAdIds;

    ListAdapterImpl(Context context, PositionAdjusterImpl adjuster, T originalAdapter, BackendClient backendClient) {
        this.context = context;
        handler = new Handler();
        this.backendClient = backendClient;
        this.adjuster = adjuster;
        this.originalAdapter = originalAdapter;

        // Default layout and format until registerAdLayout or registerAdViewBinder replaces it;
        // requestAds sends the format of whichever binder is set at that moment.
        adViewBinder = new SimpleAdViewBinder(context, backendClient, R.layout.namo_ad_view_sample_1, "namo-ad-view-sample-1");
        this.originalAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                // The count is updated before the notify so that getCount, which the list calls
                // next, already sees the new row count and ad layout.
                ListAdapterImpl.this.adjuster.setOriginalCount(originalAdapter.getCount());
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }

        });
        // The observer only reports later changes, so the current count is set here once.
        adjuster.setOriginalCount(originalAdapter.getCount());

        adDataWeakMap = new WeakHashMap<View, AdDataImpl>(8, 0.75f);
        viewedAdIds = new HashSet<String>();
        adClickListener = new AdClickListener();
    }

    @Override
    public void notifyDataSetChanged() {
        handleDataChanged();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        handleDataChanged();
        super.notifyDataSetInvalidated();
    }

    /**
     * The data has changed, so all current view-to-ad bindings are dropped.
     */
    private void handleDataChanged() {
        // Clean up any in-flight impression timers
        handler.removeMessages(0);
        // With the map emptied, getView finds no old ad for any view and binds again, which also
        // restarts impression timers for ads not yet logged.
        adDataWeakMap.clear();
    }

    @Override
    public void registerAdLayout(int layoutResId, String formatIdentifier) {
        adViewBinder = new SimpleAdViewBinder(context, backendClient, layoutResId, formatIdentifier);
    }

    @Override
    public void registerAdViewBinder(NamoAdViewBinder adViewBinder) {
        this.adViewBinder = adViewBinder;
    }

    @Override
    public void setAdPlacement(int firstPosition, int spacePerAd, int maxAds) {
        adjuster.setAdPlacement(firstPosition, spacePerAd, maxAds);
        // Placement changes alter getCount and every position mapping, so the list is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public void requestAds(NamoTargeting targeting) {
        // The identity hash of this adapter tags the request; the same value is passed to
        // logImpression and logClick below.
        long adViewId = System.identityHashCode(this);
        backendClient.requestAds(adjuster.getMaxAds(), adViewBinder.getFormatIdentifier(),
                targeting, adViewId, adListener);
    }

    @Override
    public void requestAds() {
        requestAds(null);
    }

    @Override
    public NamoPositionAdjuster getPositionAdjuster() {
        return adjuster;
    }

    @Override
    public T getOriginalAdapter() {
        return originalAdapter;
    }

    /**
     * Ad response listener. After receiving a list of ads, they're added
     * to the adjuster to adjust the position of list items.
     */
    private final Response.Listener<List<AdDataImpl>> adListener = new Response.Listener<List<AdDataImpl>>() {

        @Override
        public void onResponse(final List<AdDataImpl> response) {
            // setAds only lays out positions again when the number of ads changes; the notify
            // makes the list ask for its rows again either way.
            adjuster.setAds(response);
            notifyDataSetChanged();
        }
    };

    @Override
    public int getCount() {
        // The adjusted position of the last original row plus one counts all rows and the ads
        // before them. Example: 13 rows with default placement have ads at 6 and 13, row 12 maps
        // to 14, so the count is 15; with no rows, -1 maps to -1 and the count is 0.
        return adjuster.getAdjustedPosition(originalAdapter.getCount()-1)+1;
    }

    @Override
    public int getViewTypeCount() {
        // View type 0 is reserved for ads, so each type of the wrapped adapter moves up by one; a
        // wrapped type 2 is reported as 3.
        return originalAdapter.getViewTypeCount()+1;
    }

    @Override
    public int getItemViewType(final int position) {
        return adjuster.isAd(position) ? 0 : originalAdapter.getItemViewType(adjuster.getOriginalPosition(position))+1;
    }

    @Override
    public Object getItem(final int position) {
        AdDataImpl adData = adjuster.getAdData(position);
        // Ad rows return their AdDataImpl; other rows return the wrapped item at the translated
        // position.
        return adData != null ? adData : originalAdapter.getItem(adjuster.getOriginalPosition(position));
    }

    @Override
    public long getItemId(final int position) {
        // The adjusted position is the id, so a row's id changes when an ad is placed before it,
        // and the wrapped adapter's ids are not used.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Ad rows are always enabled, so the list lets them be clicked and selected.
        return adjuster.isAd(position) || originalAdapter.isEnabled(adjuster.getOriginalPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return originalAdapter.areAllItemsEnabled();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        AdDataImpl adData = adjuster.getAdData(position);
        if (adData != null) {
            View view = convertView;
            // A view recycled for an ad row has type 0, so it came from adViewBinder and already
            // carries adClickListener; only new views need it set.
            if (view == null) {
                view = adViewBinder.createView(parent);
                view.setOnClickListener(adClickListener);
            }

            AdDataImpl oldAdData = adDataWeakMap.get(view);
            // Only bind the ad to the view if it hasn't already been set.
            if (oldAdData != adData) {
                adDataWeakMap.put(view, adData);
                adViewBinder.bindAdData(view, adData);
                startImpressionTimer(view, adData);
            }

            return view;
        } else {
            int originalPosition = adjuster.getOriginalPosition(position);
            // Because view types are offset, convertView here is a view the wrapped adapter made
            // for a row of the same type.
            return originalAdapter.getView(originalPosition, convertView, parent);
        }
    }

    /**
     * Logs an impression for the ad if the view still shows it after a delay of one second.
     *
     * @param view The ad view.
     * @param adData The data backing the ad view.
     */
    private void startImpressionTimer(final View view, final AdDataImpl adData) {
        if (viewedAdIds.contains(adData.getId())) {
            return;
        }

        // The pending runnable holds the view weakly, so the one-second delay does not keep a
        // dropped view alive; a collected view logs nothing.
        final WeakReference<View> weakView = new WeakReference<View>(view);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                View view = weakView.get();
                if (view == null) {
                    return;
                }
                AdDataImpl currentAdData = adDataWeakMap.get(view);
                // The view may have been recycled for another ad during the delay. Only the ad it
                // still shows is logged.
                // Another timer for the same ad may have logged it already.
                if (currentAdData == null || !currentAdData.getId().equals(adData.getId())
                        || viewedAdIds.contains(adData.getId())) {
                    return;
                }

                long adViewId = System.identityHashCode(ListAdapterImpl.this);
                backendClient.logImpression(adData, adViewId);
                // Marking the id stops later timers and later startImpressionTimer calls for this
                // ad.
                viewedAdIds.add(adData.getId());
            }

        }, 1000);
    }

    @Override
    public AdapterView.OnItemClickListener createWrappedClickListener(final AdapterView.OnItemClickListener originalListener) {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ad rows are not passed on; other rows get the original position but the adjusted
                // id, e.g. row 7 under default placement reaches the listener as position 6 with
                // id 7. originalListener may be null here, unlike in the other two wrappers.
                if (!adjuster.isAd(position) && originalListener != null) {
                    originalListener.onItemClick(parent, view, adjuster.getOriginalPosition(position), id);
                }
            }
        };
    }

    @Override
    public AdapterView.OnItemLongClickListener createWrappedLongClickListener(final AdapterView.OnItemLongClickListener originalListener) {
        Preconditions.checkNotNull(originalListener);

        return new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!adjuster.isAd(position)) {
                    return originalListener.onItemLongClick(parent, view, adjuster.getOriginalPosition(position), id);
                }
                // Returning true reports a long click on an ad as handled.
                return true;
            }
        };
    }

    @Override
    public AdapterView.OnItemSelectedListener createWrappedSelectedListener(final AdapterView.OnItemSelectedListener originalListener) {
        Preconditions.checkNotNull(originalListener);

        return new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!adjuster.isAd(position)) {
                    originalListener.onItemSelected(parent, view, adjuster.getOriginalPosition(position), id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Forwarded as is, since it carries no position to translate.
                originalListener.onNothingSelected(parent);
            }

        };
    }

    /**
     * Handles clicks set on ad views in getView; it finds the ad through adDataWeakMap, so a view
     * with no bound ad, or one cleared by a data change, does nothing.
     */
    private final class AdClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            AdDataImpl adData = adDataWeakMap.get(view);
            if (adData == null) {
                return;
            }

            long adViewId = System.identityHashCode(ListAdapterImpl.this);
            // The click is logged before the URL check, so an ad with no action URL is still
            // counted.
            backendClient.logClick(adData, adViewId);

            String actionUrl = adData.getActionUrl();
            if (actionUrl == null) {
                LogHelper.w("Ad contained an empty action URL.");
                return;
            }

            final NamoActionType actionType = adData.getActionType();
            // Install and link ads open the URL with a view intent, and video ads open
            // NamoAdActivity with the URL as an extra; any other action type does nothing after
            // logging.
            if (actionType == NamoActionType.INSTALL || actionType == NamoActionType.LINK) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(actionUrl));
                context.startActivity(intent);
            } else if (actionType == NamoActionType.VIDEO) {
                Intent intent = new Intent(context, NamoAdActivity.class);
                intent.putExtra(NamoAdActivity.VIDEO_URL, actionUrl);
                context.startActivity(intent);
            }
        }

    }

}
