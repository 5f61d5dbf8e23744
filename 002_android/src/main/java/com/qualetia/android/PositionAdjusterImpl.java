/*
 * Computes where ads go among the rows of a list and maps positions between the list with ads
 * (adjusted) and the list without them (original). readjust lays ads out from firstPosition,
 * spacing, maxAds, the row count and the number of ads held. setAds, setOriginalCount and
 * setAdPlacement call it only when one of those inputs changes. Lookups binary-search adPositions
 * and originalPositions, which must stay sorted; addItem and removeItem shift those arrays in
 * place instead of laying ads out again.
 */
package com.qualetia.android;

import java.util.Arrays;
import java.util.Collection;

class PositionAdjusterImpl implements NamoPositionAdjuster {

    /**
     * Defaults place the first ad at adjusted position 6 and one more after each further 6 rows,
     * at most 10.
     */
    private int firstPosition = 6;
    private int spacing = 6;
    private int maxAds = 10;
    private int originalCount = 0;

    private AdDataImpl[] ads = new AdDataImpl[0];
    /**
     * Sorted adjusted positions of the placed ads; ads[i] is shown at adPositions[i].
     */
    private int[] adPositions = new int[0];
    /**
     * For ad i, the original index of the row right after it, which equals adPositions[i] minus i.
     */
    private int[] originalPositions = new int[0];
    private int adCount = 0;

    PositionAdjusterImpl() {}

    @Override
    public int getAdjustedCount() {
        return originalCount + adCount;
    }

    @Override
    public int getOriginalCount() {
        return originalCount;
    }

    @Override
    public int getAdjustedPosition(int originalPosition) {
        int index = Arrays.binarySearch(originalPositions, originalPosition);
        // A hit at index i means ads 0 to i precede the row; a miss gives the insertion point,
        // which is the count of ads before it. Example with ads before rows 6 and 12: row 6 maps
        // to 7, row 12 to 14, row 5 to 5.
        int adsBefore = index < 0 ? ~index : index + 1;
        return originalPosition + adsBefore;
    }

    @Override
    public int getOriginalPosition(int position) {
        // Searching position minus one counts the ads strictly before the position. Example with
        // ads at 6 and 13: position 14 finds 13 at index 1, so 2 ads precede it and it maps to row
        // 12.
        int index = Arrays.binarySearch(adPositions, position - 1);
        int adsBefore = index < 0 ? ~index : index + 1;
        return position - adsBefore;
    }

    @Override
    public boolean isAd(int position) {
        int index = Arrays.binarySearch(adPositions, position);
        return index >= 0;
    }

    @Override
    public AdDataImpl getAdData(int position) {
        int index = Arrays.binarySearch(adPositions, position);
        if (index >= 0) {
            return ads[index];
        } else {
            return null;
        }
    }

    void setAds(Collection<AdDataImpl> ads) {
        // Only a change in the number of ads can change the layout; with the same number the new
        // ads just take the old ones' positions.
        final boolean needsReadjust = ads.size() != this.ads.length;

        this.ads = ads.toArray(new AdDataImpl[0]);
        if (needsReadjust) {
            readjust();
        }

    }

    void setOriginalCount(int count) {
        if (firstPosition < 0) {
            LogHelper.w("count must be at least 0. Setting to 0.");
            firstPosition = 0;
        }

        // Skipping an unchanged count also keeps positions shifted by addItem or removeItem until
        // the layout next changes.
        if(originalCount == count) {
            return;
        }

        originalCount = count;
        readjust();
    }

    void setAdPlacement(int firstPosition, int spacePerAd, int maxAds) {
        if (firstPosition < 0) {
            LogHelper.w("firstPosition must be at least 0. Setting to 0.");
            firstPosition = 0;
        }

        // At least one row per ad keeps the division in readjust from being by zero.
        if (spacePerAd < 1) {
            LogHelper.w("spacing must be at least 1. Setting to 1");
            spacePerAd = 1;
        }

        if ( maxAds < 0 ) {
            LogHelper.w("maxAds must be at least 0. Setting to 0.");
            maxAds = 0;
        } else if ( maxAds > 100 ) {
            LogHelper.w("maxAds cannot be more than 100. Setting to 100.");
            maxAds = 100;
        }

        if (this.firstPosition == firstPosition && this.spacing == spacePerAd && this.maxAds == maxAds) {
            return;
        }

        this.firstPosition = firstPosition;
        this.spacing = spacePerAd;
        this.maxAds = maxAds;

        readjust();
    }

    @Override
    public int getFirstPosition() {
        return firstPosition;
    }

    @Override
    public int getSpacing() {
        return spacing;
    }

    @Override
    public int getMaxAds() {
        return maxAds;
    }

    @Override
    public void addItem(int position) {
        int index = Arrays.binarySearch(adPositions, position);
        // A hit means the new row goes before that ad, so that ad and every later one move down
        // one, and their following-row indexes shift from the same index.
        index = index < 0 ? ~index : index;

        // Increment the positions of all ad entries.
        incrementArray(adPositions, index, 1);
        incrementArray(originalPositions, index, 1);

        // adCount is not changed, so an added row never adds an ad until readjust runs.
        originalCount++;
    }

    private void incrementArray(int[] list, int offset, int incrementAmount) {
        // The MAX_VALUE slots that removeArrayIndex frees stay as they are, keeping the order.
        for (int i = offset; i < list.length && list[i] != Integer.MAX_VALUE; i++) {
            list[i] += incrementAmount;
        }
    }

    @Override
    public void removeItem(int position) {
        int index = Arrays.binarySearch(adPositions, position);
        // start is the first ad at or after the removed position; those ads move up one.
        int start = index < 0 ? ~index : index;

        incrementArray(adPositions, start, -1);
        if ( index >= 0 ) {
            // The entry is an ad. The items keep their original positions, and the later ads
            // keep their data.
            removeArrayIndex(index, adPositions);
            removeArrayIndex(index, originalPositions);
            AdDataImpl[] remainingAds = Arrays.copyOf(ads, ads.length - 1);
            System.arraycopy(ads, index + 1, remainingAds, index, remainingAds.length - index);
            ads = remainingAds;
            adCount--;
        } else {
            incrementArray(originalPositions, start, -1);
            originalCount--;
        }
    }

    private void removeArrayIndex(int index, int[] array) {
        System.arraycopy(array, index + 1, array, index, array.length - (index + 1));
        // The freed last slot gets Integer.MAX_VALUE so the array stays sorted for binary search
        // while keeping its length.
        array[array.length-1] = Integer.MAX_VALUE;
    }

    private void readjust() {
        // Ads only go before an existing row, so a list of firstPosition rows or fewer gets none.
        // Example: 13 rows, first 6, spacing 6 give (13-6-1)/6+1 = 2 ads, before rows 6 and 12.
        int desiredAdCount = originalCount <= firstPosition ? 0 : ((originalCount-firstPosition-1) / spacing) + 1;
        // The count is also capped by maxAds and by how many ads were received.
        adCount = Math.min(desiredAdCount, Math.min(maxAds, ads.length));

        // Arrays are reused when the size matches; the loop then rewrites every entry, including
        // any MAX_VALUE fillers.
        if (adPositions.length != adCount) {
            adPositions = new int[adCount];
            originalPositions = new int[adCount];
        }

        for (int i = 0; i < adCount; i ++) {
            // Each earlier ad takes one slot, so the adjusted step is spacing plus one: 6, 13, 20
            // with the defaults.
            adPositions[i] = firstPosition + (spacing + 1) * i;
            originalPositions[i] = firstPosition + spacing * i;
        }
    }

}
