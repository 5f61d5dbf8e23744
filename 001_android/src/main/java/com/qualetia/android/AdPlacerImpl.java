/*
 * Places server-chosen ads into a host list: it requests ads from the backend through Volley
 * listeners, feeds the returned ads and positions into the position adjuster, binds ad data to
 * recycled views and handles impressions and clicks. A weak map from each view to the ad last
 * bound to it is the state shared by the click, viewability and clear paths. At most one request
 * is in flight: requestAds cancels any pending one and marks the next response as initial, which
 * wipes old ads and tracking, and binding one of the two newest ads asks for the next page with
 * the stored continuation token. A click is logged, then opens a link, starts the video activity,
 * or resolves an install URL in a hidden WebView until a store URL appears, with a loading
 * indicator shown meanwhile.
 */
package com.qualetia.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

class AdPlacerImpl implements NamoAdPlacer {
  private final Context context;
  private final BackendClient backendClient;
  private final PositionAdjusterImpl adjuster;
  private final String adUnitId;
  /**
   * Weak keys let views the list drops be collected together with their entries.
   */
  private final WeakHashMap<View, AdDataImpl> adDataWeakMap; // WeakHashMap<ConvertView, AdData>
  /**
   * Ids already logged as impressions; nothing shown removes them, so each ad id is logged at most
   * once per placer, even across new requestAds calls.
   */
  private final Set<String> viewedAdIds;
  private final AdResponseListener adResponseListener;
  private final Response.ErrorListener errorListener;
  private final AdClickListener adClickListener;
  private final ViewabilityTracker viewabilityTracker;
  private NamoAdViewBinder adViewBinder;

  // Continuation-related fields
  private String continuationToken;
  private NamoTargeting continuationTargeting;
  /**
   * Non-null while a request is in flight; both response listeners reset it, and
   * requestAdsInternal requires it to be null.
   */
  private JsonRequest pendingRequest;
  /**
   * True from requestAds until the first successful response after it.
   */
  private boolean isInitialRequest;
  private NamoAdListener clientAdListener;
  /**
   * Created on the first install click and reused for later ones.
   */
  private WebView hiddenWebView;

  AdPlacerImpl(Context context, final PositionAdjusterImpl adjuster, String adUnitId, BackendClient backendClient) {
    this.context = context;
    this.backendClient = backendClient;
    this.adjuster = adjuster;
    this.adUnitId = adUnitId;
    // Default binder until registerAdViewBinder replaces it; its format identifier is read on
    // every request, so a new binder affects only requests made afterwards.
    this.adViewBinder = new SimpleAdViewBinder(context, R.layout.namo_ad_view_sample_1, "namo-ad-view-sample-1");
    this.adDataWeakMap = new WeakHashMap<View, AdDataImpl>(8, 0.75f);
    this.viewedAdIds = new HashSet<String>();
    this.adResponseListener = new AdResponseListener();
    this.errorListener = new AdResponseErrorListener();
    this.adClickListener = new AdClickListener();
    AdViewedListener adViewedListener = new AdViewedListener();
    this.viewabilityTracker = new ViewabilityTracker(adViewedListener);
  }

  void clearPendingImpressions() {
    viewabilityTracker.clearTracking();
  }

  @Override
  public void registerAdViewBinder(NamoAdViewBinder viewBinder) {
    adViewBinder = viewBinder;
  }

  @Override
  public void setAdListener(NamoAdListener adListener) {
    clientAdListener = adListener;
  }

  @Override
  public void clearAdListener() {
    clientAdListener = null;
  }

  @Override
  public void requestAds() {
    requestAds(null);
  }

  @Override
  public void requestAds(NamoTargeting targeting) {
    // Cancelling clears the way for the state check in requestAdsInternal and replaces the old
    // request with this one.
    if (pendingRequest != null) {
      pendingRequest.cancel();
      pendingRequest = null;
    }

    // Set before sending so the matching response clears the previous ads before inserting new
    // ones.
    isInitialRequest = true;
    requestAdsInternal(targeting, null, 0);
    // Kept for continuation requests, which reuse the targeting of the latest requestAds call.
    continuationTargeting = targeting;
  }

  private void requestMoreAds(int minAdPosition) {
    // No request while one is in flight or when the last response gave no token, so after the
    // final page list scrolling stops asking.
    if (pendingRequest != null || TextUtils.isEmpty(continuationToken)) {
      return;
    }

    requestAdsInternal(continuationTargeting, continuationToken, minAdPosition);
  }

  private void requestAdsInternal(NamoTargeting targeting, String continuationToken, int minAdPosition) {
    Preconditions.checkState(pendingRequest == null);

    // The placer's identity hash, widened to long, is sent with requests, impressions and clicks
    // alike, so all three carry the same id for this placer.
    final long viewId = System.identityHashCode(AdPlacerImpl.this);
    String formatId = adViewBinder.getFormatIdentifier();
    pendingRequest = backendClient.requestAds(formatId, targeting, viewId, adUnitId, continuationToken, minAdPosition,
        adResponseListener, errorListener);
  }

  @Override
  public NamoPositionAdjuster getPositionAdjuster() {
    return adjuster;
  }

  @Override
  public View placeAd(NamoAdData adData, View convertView, ViewGroup parent) {
    // The cast below requires an AdDataImpl; any other NamoAdData implementation throws
    // ClassCastException.
    Preconditions.checkNotNull(adData);

    View adView = convertView;
    if (convertView == null) {
      adView = adViewBinder.createView(parent);
    }

    final AdDataImpl adDataToSet = (AdDataImpl) adData;
    AdDataImpl oldAdData = adDataWeakMap.get(adView);
    // Binding, listeners and the tracker reset happen only when the view shows a different ad;
    // rebinding the same ad just keeps tracking.
    if (oldAdData != adDataToSet) {
      adDataWeakMap.put(adView, adDataToSet);
      adViewBinder.bindAdData(adView, adDataToSet);
      adView.setOnClickListener(adClickListener);

      // Set long click listener for debugging if debugInfo is not null
      final Map<String, String> debugInfo = adDataToSet.getDebugInfo();
      if (debugInfo != null) {
        adView.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View view) {
            StringBuilder infoString = new StringBuilder();
            for (Map.Entry<String, String> entry : debugInfo.entrySet()) {
              infoString.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
            }

            Toast.makeText(context, infoString.toString(), Toast.LENGTH_LONG).show();
            return true;
          }
        });
      }

      // Tracking is stopped here and started again below, so a recycled view is tracked anew for
      // its new ad.
      viewabilityTracker.stopTrackingView(adView);
    }

    viewabilityTracker.trackView(adView);

    // Binding one of the two newest ads triggers the next page; for example with positions {2, 7,
    // 12}, binding the ad at 7 or 12 requests more with a minimum position of 13.
    NamoAdData[] ads = adjuster.getAds();
    NamoAdData mostRecent = ads.length > 0 ? ads[ads.length - 1] : null;
    NamoAdData secondToMostRecent = ads.length > 1 ? ads[ads.length - 2] : null;

    if (adData.equals(mostRecent) || adData.equals(secondToMostRecent)) {
      int[] positions = adjuster.getAdPositions();
      // Assumes the positions array is parallel to the ads array, with the last position belonging
      // to the last ad.
      int minAdPosition = positions[ads.length - 1] + 1;
      requestMoreAds(minAdPosition);
    }

    return adView;
  }

  @Override
  public void clearAd(View adView) {
    if (adView == null) {
      return;
    }

    AdDataImpl adData = adDataWeakMap.get(adView);
    if (adData != null) {
      adDataWeakMap.remove(adView);
    }

    // Removing the listeners stops clicks on a detached view from being logged; the viewability
    // tracker is not touched here.
    adView.setOnClickListener(null);
    adView.setOnLongClickListener(null);
  }

  private final class AdResponseListener implements Response.Listener<AdResponse> {
    @Override
    public void onResponse(AdResponse response) {
      // Cleared first so requestMoreAds can run again, including from inside the client's
      // onAdsLoaded callback.
      pendingRequest = null;
      // The first response after requestAds replaces the list: impression tracking and old ads are
      // cleared before the new ones are inserted.
      if (isInitialRequest) {
        clearPendingImpressions();
        adjuster.clearAds();
        isInitialRequest = false;
      }
      adjuster.insertAds(response.ads, response.positioning.positions);
      // Overwritten on each response; a null or empty token ends continuation.
      continuationToken = response.positioning.continuationToken;
      if (clientAdListener != null) {
        clientAdListener.onAdsLoaded(adjuster);
      }
    }
  }

  private final class AdResponseErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
      // Only the in-flight marker is cleared; isInitialRequest and the old token stay, so a failed
      // initial request leaves the next successful response to do the clearing.
      pendingRequest = null;
    }
  }

  private final class AdViewedListener implements ViewabilityTracker.Listener {
    @Override
    public void onViewed(View view) {
      AdDataImpl adData = adDataWeakMap.get(view);
      // Views with no bound ad and ads already logged are skipped.
      if ((adData == null) || viewedAdIds.contains(adData.getId())) {
        return;
      }

      viewedAdIds.add(adData.getId());
      long viewId = System.identityHashCode(AdPlacerImpl.this);
      backendClient.logImpression(adData, viewId);
    }
  }

  private final class AdClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      AdDataImpl adData = adDataWeakMap.get(view);
      if (adData == null) {
        return;
      }

      long viewId = System.identityHashCode(AdPlacerImpl.this);
      backendClient.logClick(adData, viewId);
      String actionUrl = adData.getActionUrl();
      // The click has already been logged; without an action URL nothing opens.
      if (actionUrl == null) {
        LogHelper.w("Ad contained an empty action URL.");
        return;
      }

      NamoActionType actionType = adData.getActionType();
      // Any action type other than these three only logs the click.
      if (actionType == NamoActionType.INSTALL) {
        executeCPIAction(view, actionUrl);
      } else if (actionType == NamoActionType.LINK) {
        openUrlWithIntent(actionUrl);
      } else if (actionType == NamoActionType.VIDEO) {
        Intent intent = new Intent(context, NamoAdActivity.class);
        intent.putExtra(NamoAdActivity.VIDEO_URL, actionUrl);
        try {
          context.startActivity(intent);
        } catch (Exception e) {
          LogHelper.wtf(e, "Couldn't start activity for URL: %s", actionUrl);
        }
      }
    }

    /**
     * Counts redirects that were not store URLs for the current install click; reset when the
     * hidden WebView is reused.
     */
    private int redirects = 0;
    /**
     * Loading state set by showLoading, at most one kind at a time, and all cleared by
     * hideLoading.
     */
    private ViewGroup viewGroup = null;
    private View loadingView = null;
    private ProgressDialog progressDialog;
    private DialogFragment dialogFragment;

    private void executeCPIAction(final View view, final String actionUrl) {
      // The indicator stays until openUrlWithIntent runs or the WebView reports a load error.
      showLoading(view);

      if (hiddenWebView != null) {
        hiddenWebView.stopLoading();
        redirects = 0;
      } else {
        hiddenWebView = new WebView(context);
        hiddenWebView.setWebViewClient(new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Every redirect is checked; a store URL is opened by intent and returning true stops
            // the WebView from loading it.
            String marketUrl = parseMarketUrl(url);
            if (marketUrl == null) {
              redirects++;

              // With the limit of 20, the 21st non-store redirect opens that URL by intent instead
              // of following it.
              if (redirects > NAMO_MAX_REDIRECTS) {
                LogHelper.w("Could not load CPI ad. Too many redirects. First URL was: %s, Last url was: %s",
                    actionUrl, url);
                // This is a gamble and the URL may not point to the market.
                openUrlWithIntent(url);
                return true;
              }

              // The default result lets the WebView follow the redirect itself.
              return super.shouldOverrideUrlLoading(webView, url);
            }

            openUrlWithIntent(marketUrl);
            return true;
          }

          @Override
          public void
          onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogHelper.w("Failed to load URL: %s. Original action URL was: %s", failingUrl, actionUrl);
            hideLoading();
            super.onReceivedError(view, errorCode, description, failingUrl);
          }
        });

        hiddenWebView.setVisibility(View.INVISIBLE);
      }

      // A direct store URL needs no WebView load and is opened at once.
      String marketUrl = parseMarketUrl(actionUrl);
      if (marketUrl != null) {
        openUrlWithIntent(marketUrl);
      } else {
        hiddenWebView.loadUrl(actionUrl);
      }
    }

    private void openUrlWithIntent(String actionUrlString) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(actionUrlString));
      try {
        context.startActivity(intent);
      } catch (Exception e) {
        LogHelper.wtf(e, "Couldn't start activity for URL: %s", actionUrlString);
      }

      // Runs whether or not the activity started, so the indicator never outlives the click.
      hideLoading();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void showLoading(View view) {
      // Removes any earlier indicator so only one is shown.
      hideLoading();

      // These two layouts can overlay a child, so a loading view sized to the ad view is added on
      // top; otherwise a dialog fragment is used on API 12 and up, which needs the view's context
      // to be an Activity, and a plain progress dialog below that.
      if (view instanceof FrameLayout || view instanceof RelativeLayout) {
        viewGroup = (ViewGroup) view;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingView = inflater.inflate(R.layout.loading_view, null);
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(view.getWidth(), view.getHeight()));
        viewGroup.addView(loadingView);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
        Activity activity = (Activity) view.getContext();
        FragmentManager fragmentManager = activity.getFragmentManager();
        dialogFragment = new SDKProgressDialog();
        dialogFragment.show(fragmentManager, "namo_progress_dialog");
      } else {
        viewGroup = null;
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Opening Google Play");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
      }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void hideLoading() {
      if (viewGroup != null && loadingView != null) {
        viewGroup.removeView(loadingView);
      }

      if (progressDialog != null) {
        try {
          progressDialog.dismiss();
        } catch (Exception e) {/* Swallow */}
      }

      if (dialogFragment != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
          // Dismissing while allowing state loss avoids the exception a normal dismiss throws
          // after the activity saved its state.
          dialogFragment.dismissAllowingStateLoss();
        }
      }

      // All fields are reset so the next showLoading starts from nothing.
      viewGroup = null;
      loadingView = null;
      progressDialog = null;
      dialogFragment = null;
    }
  }

  private static final int NAMO_MAX_REDIRECTS = 20;

  private String parseMarketUrl(String url) {
    if (url.startsWith("market://")) {
      LogHelper.d("Market URL found: %s", url);
      return url;
    }

    // Rewrite Google Play web URLs as market URLs
    if (url.matches("^(http|https)://play.google.com.*$")) {
      LogHelper.d("Play URL found: %s", url);
      Uri uri = Uri.parse(url);
      String id = uri.getQueryParameter("id");
      // Without an id the URL is not treated as a store link, so the WebView keeps following it.
      if (id == null || id.equals("")) {
        return null;
      }
      String marketUrl = String.format("market://details?id=%s", id);
      LogHelper.d("Play URL %s transformed to Market URL %s", url, marketUrl);
      return marketUrl;
    }

    return null;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
  public static class SDKProgressDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      ProgressDialog dialog = new ProgressDialog(getActivity());
      dialog.setTitle("Loading...");
      dialog.setMessage("Opening Google Play");
      dialog.setCancelable(false);
      dialog.setIndeterminate(true);
      return dialog;
    }
  }
}
