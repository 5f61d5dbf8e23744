/*
 * Tests that TextLoaderImpl picks the text to show in a TextView and reports, through its
 * callback, how many characters fit. sizedText gives a view a fixed size and layout, attaches the
 * loader, then fires a pre-draw, which is when the loader measures the view. A view with no width
 * gets no report until a later pre-draw comes with a real size.
 */
package com.qualetia.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextLoaderImplTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Holds the callback's last value; -1 means the callback has not run.
     */
    private final int[] charsThatFit = {-1};

    private TextView sizedText(int width, int height) {
        TextView textView = new TextView(activity);
        // 10 px of padding on each side takes 20 px from the width the loader can use.
        textView.setPadding(10, 0, 10, 0);
        textView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        textView.layout(0, 0, width, height);
        // Two candidate texts, and a callback that stores the character count it is given.
        new TextLoaderImpl(new String[] {"Short", "A longer text"}, (view, chars) -> charsThatFit[0] = chars)
                .into(textView);
        // The loader does its work on pre-draw, so this call is what makes it run.
        textView.getViewTreeObserver().dispatchOnPreDraw();
        return textView;
    }

    @Test
    public void aViewThatHoldsTheWholeSampleReportsItsFullLength() {
        TextView textView = sizedText(5000, 5000);
        assertEquals("A longer text", textView.getText().toString());
        // On a 5000 by 5000 view the longer text is chosen and 100 is reported.
        assertEquals(100, charsThatFit[0]);
    }

    @Test
    public void aViewWithNoWidthIsFittedOnceItHasOne() {
        TextView textView = sizedText(0, 50);
        // With zero width the callback has not run.
        assertEquals(-1, charsThatFit[0]);

        textView.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        textView.layout(0, 0, 5000, 5000);
        // A second pre-draw, after the real size, fits the text.
        textView.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals("A longer text", textView.getText().toString());
    }
}
