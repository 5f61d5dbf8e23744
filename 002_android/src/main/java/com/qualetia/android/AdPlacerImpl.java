package com.qualetia.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Functional implementation of the {@code NamoAdPlacer} interface.
 * The most important part here is the scheduling of the impression log messages.
 * To this end, we use a Handler, which will execute an impression logging runnable with a delay of
 * one second.
 *
 * The scheduled runnable only logs the impression if the view it belongs to still shows the
 * same ad when it runs.
 * Views are tracked through weak references, which enable the view and with it all the
 * associated resources to get garbage collected.
 */
class AdPlacerImpl implements NamoAdPlacer {

    protected final Context context;
    private final PositionAdjusterImpl adjuster;
    private final BackendClient backendClient;
    private NamoAdViewBinder adViewBinder;
    /**
     * The view keys are weak, so a view the list drops can be garbage collected together with its
     * entry. The value is the ad most recently bound to that view.
     */
    private final WeakHashMap<View, AdDataImpl> adDataWeakMap;
    private final AdClickListener adClickListener;
    private final Handler impressionHandler;
    /**
     * Ids are only ever added here, so each ad id logs at most one impression for the lifetime of
     * this placer.
     */
    private Set<String> viewedAdIds;

    AdPlacerImpl(Context context, PositionAdjusterImpl positionAdjuster, BackendClient backendClient) {
        this.context = context;
        impressionHandler = new Handler();
        this.backendClient = backendClient;
        this.adjuster = positionAdjuster;
        this.adViewBinder =
                new SimpleAdViewBinder(context, backendClient, R.layout.namo_ad_view_sample_1,
                "namo-ad-view-sample-1");
        adDataWeakMap = new WeakHashMap<View, AdDataImpl>(8, 0.75f);
        viewedAdIds = new HashSet<String>();
        adClickListener = new AdClickListener();
    }

    void clearPendingImpressions() {
        // Runnables posted with postDelayed carry a what of 0, so this drops every pending
        // impression check.
        impressionHandler.removeMessages(0);
    }

    @Override
    public void registerAdViewBinder(NamoAdViewBinder adViewBinder) {
        this.adViewBinder = adViewBinder;
    }

    @Override
    public void setAdPlacement(int firstPosition, int cycleSize, int maxAds) {
        this.adjuster.setAdPlacement(firstPosition, cycleSize, maxAds);
    }

    @Override
    public void requestAds() {
        requestAds(null, null);
    }

    @Override
    public void requestAds(NamoTargeting targeting) {
        requestAds(targeting, null);
    }

    @Override
    public void requestAds(NamoTargeting targeting, final NamoAdListener adListener) {
        // The identity hash of this placer serves as the view id. It stays the same for every
        // request from this placer, so BackendClient keeps one view sequence across them.
        long viewId = System.identityHashCode(this);
        String formatIdentifier = adViewBinder.getFormatIdentifier();
        backendClient.requestAds(adjuster.getMaxAds(), formatIdentifier, targeting, viewId, new Response.Listener<List<AdDataImpl>>() {
            @Override
            public void onResponse(List<AdDataImpl> adDatas) {
                // The ad set is being replaced, so timers scheduled for the old ads are cancelled
                // before the adjuster takes the new list.
                clearPendingImpressions();
                adjuster.setAds(adDatas);
                if (adListener != null)
                    adListener.onAdsLoaded(adjuster);
            }
        });
    }

    @Override
    public NamoPositionAdjuster getPositionAdjuster() {
        return adjuster;
    }

    @Override
    public View placeAd(NamoAdData adData, View adView, ViewGroup parent) {
        // The click listener is attached only to views created here. A view passed in gets clicks
        // handled only if it came from an earlier call.
        if (adView == null) {
            adView = adViewBinder.createView(parent);
            adView.setOnClickListener(adClickListener);
        }
        AdDataImpl adImpl = (AdDataImpl) adData;
        AdDataImpl oldAdData = adDataWeakMap.get(adView);
        // This is a reference comparison. Rebinding the same ad object to the same view, as
        // happens during scrolling, neither rebinds nor restarts the timer.
        if (oldAdData != adImpl) {
            adDataWeakMap.put(adView, adImpl);
            adViewBinder.bindAdData(adView, adImpl);
            startImpressionTimer(adView, adImpl);
        }
        return adView;
    }

    private void startImpressionTimer(View view, final AdDataImpl adData) {
        if (viewedAdIds.contains(adData.getId()))
            return;
        // The weak reference keeps the pending runnable from holding the view alive for the
        // one-second delay.
        final WeakReference<View> weakView = new WeakReference<View>(view);
        impressionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = weakView.get();
                if (view == null)
                    return;
                AdDataImpl boundAdData = adDataWeakMap.get(view);
                // Within the delay the view may have been recycled for another ad. The impression
                // counts only if the view still shows this ad's id.
                // Another timer for the same ad may have logged it already.
                if (boundAdData == null || !boundAdData.getId().equals(adData.getId())
                        || viewedAdIds.contains(adData.getId())) {
                    return;
                }
                long viewId = System.identityHashCode(AdPlacerImpl.this);
                backendClient.logImpression(adData, viewId);
                viewedAdIds.add(adData.getId());
            }
        }, 1000L);
    }

    private final class AdClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AdDataImpl adData = adDataWeakMap.get(v);
            if (adData == null)
                return;

            long viewId = System.identityHashCode(AdPlacerImpl.this);
            // The click is logged before the action URL is checked, so clicks on ads without a
            // target still count.
            backendClient.logClick(adData, viewId);

            String actionUrl = adData.getActionUrl();
            if (actionUrl == null) {
                LogHelper.w("Ad contained an empty action URL.");
                return;
            }

            NamoActionType actionType = adData.getActionType();
            // Any other action type, including null, does nothing after the click is logged.
            if (actionType == NamoActionType.INSTALL || actionType == NamoActionType.LINK) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(actionUrl));
                context.startActivity(browserIntent);
            } else if (actionType == NamoActionType.VIDEO) {
                Intent intent = new Intent(context, NamoAdActivity.class);
                intent.putExtra(NamoAdActivity.VIDEO_URL, actionUrl);
                context.startActivity(intent);
            }
        }
    }
}
