/*
 * Tests how PositionAdjusterImpl places ads among the wrapped list's items and maps positions
 * between the two lists. A slot only gets an ad when an item follows it, and the number of ads is
 * the smallest of the free slots, maxAds and the ads received. setAds, setOriginalCount and
 * setAdPlacement can be called in any order, and each change is reflected in the next
 * getAdjustedCount.
 */
package com.qualetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PositionAdjusterImplTest {

    /**
     * Builds count ads with ids ad0, ad1 and so on, for tests that only need distinct objects.
     */
    private static List<AdDataImpl> ads(int count) {
        List<AdDataImpl> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ads.add(new AdDataImpl.Builder(null).setId("ad" + i).create());
        }
        return ads;
    }

    @Test
    public void adsTakeTheSlotsThatHaveAnItemAfterThem() {
        PositionAdjusterImpl adjuster = new PositionAdjusterImpl();
        List<AdDataImpl> ads = ads(5);
        adjuster.setAds(ads);
        adjuster.setOriginalCount(19);

        // The defaults, first 6 and spacing 6: slots before items 6, 12 and 18.
        assertEquals(22, adjuster.getAdjustedCount());
        // 19 items give 3 ads, before items 6, 12 and 18: 19 + 3 = 22 rows. Each earlier ad pushes
        // the next one down by one, so the ads sit at 6, 12 + 1 = 13 and 18 + 2 = 20.
        assertTrue(adjuster.isAd(6) && adjuster.isAd(13) && adjuster.isAd(20));
        assertSame(ads.get(1), adjuster.getAdData(13));
        assertNull(adjuster.getAdData(7));
        assertEquals(7, adjuster.getAdjustedPosition(6));
        assertEquals(6, adjuster.getOriginalPosition(7));
        assertEquals(5, adjuster.getAdjustedPosition(5));
        // Adjusted 21 comes just after the ad at 20, so it maps back to item 18.
        assertEquals(18, adjuster.getOriginalPosition(21));

        // An item count that ends on a slot leaves it empty.
        adjuster.setOriginalCount(18);
        // With 18 items the slot before item 18 has nothing after it, so only 2 ads remain: 18 + 2
        // = 20.
        assertEquals(20, adjuster.getAdjustedCount());
        assertFalse(adjuster.isAd(20));

        // Capped by maxAds, and by the ads received.
        adjuster.setAdPlacement(0, 2, 1);
        assertEquals(19, adjuster.getAdjustedCount());
        adjuster.setAdPlacement(0, 2, 100);
        // First 0 and spacing 2 give 9 slots before items 0 to 16, but only 5 ads were received,
        // so the count is 18 + 5 = 23.
        assertEquals(23, adjuster.getAdjustedCount());
        adjuster.setAds(ads(0));
        assertEquals(18, adjuster.getAdjustedCount());
    }

    @Test
    public void setAdPlacementClampsItsValues() {
        PositionAdjusterImpl adjuster = new PositionAdjusterImpl();
        // First is raised to 0, spacing to 1 and maxAds is lowered to 100, as the getters below
        // show.
        adjuster.setAdPlacement(-3, 0, 250);
        assertEquals(0, adjuster.getFirstPosition());
        assertEquals(1, adjuster.getSpacing());
        assertEquals(100, adjuster.getMaxAds());

        adjuster.setAdPlacement(2, 4, -1);
        assertEquals(0, adjuster.getMaxAds());
        adjuster.setAds(ads(3));
        adjuster.setOriginalCount(10);
        // maxAds 0 places no ad, even with 3 ads received and slots free.
        assertEquals(10, adjuster.getAdjustedCount());
    }
}
