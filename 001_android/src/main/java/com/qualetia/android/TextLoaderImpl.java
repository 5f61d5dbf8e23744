package com.qualetia.android;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Sets the longest candidate string that fits the TextView's measured size. If allowed, it shrinks
 * the font until the shortest candidate fits.
 */
class TextLoaderImpl implements NamoTextLoader {
    // Wide sample text used to estimate how many characters fit in the TextView
    private final String lotsOfEms = new String(new char[100]).replace("\0", "m");
    private final String[] textValues;
    private final LoadListener loadListener;

    private ViewSizeWaiter<TextView> viewSizeWaiter;
    private boolean allowChangeFontSize;

    interface LoadListener {
        public void onTextLoaded(TextView textView, int charsThatFit);
    }

    /**
     * Records the original text size on a TextView so a reused view can be restored before it is
     * fitted again.
     */
    private static class FloatTag {
        final float value;

        FloatTag(float value) {
            this.value = value;
        }
    }

    TextLoaderImpl(String[] textValues, LoadListener loadListener) {
        this.textValues = textValues;
        this.loadListener = loadListener;
    }

    @Override
    public void into(TextView textView) {
        Preconditions.checkNotNull(textView);
        // Fitting uses between 1 and 5 lines. Ellipsizing is cleared so that an earlier binding
        // does not affect the measurements.
        textView.setMinLines(1);

        // Use between 1 and 5 lines
        textView.setMaxLines(5);
        textView.setEllipsize(null);

        // Fitting waits until the view has a measured size, since every fit check depends on it.
        viewSizeWaiter = new ViewSizeWaiter<TextView>(textView);
        viewSizeWaiter.setListener(new ViewSizeWaiter.SizeListener<TextView>() {

            @Override
            public void onHasSize(TextView view) {
                fillSizedText(view);
            }

            @Override
            public void onFinished() {
                viewSizeWaiter = null;
            }
        });
    }

    private void fillSizedText(TextView textView) {
        Layout layout = textView.getLayout();
        float spacingMult = layout == null ? 1f : layout.getSpacingMultiplier();
        float spacingAdd = layout == null ? 0f : layout.getSpacingAdd();

        // Restores the original size so each pass starts from the same font size. It also clears
        // the tag.
        if (textView.getTag() instanceof FloatTag) {
            // Reset font size in case it was previously changed
            FloatTag textSizeTag = (FloatTag)textView.getTag();
            textView.getPaint().setTextSize(textSizeTag.value);
            textView.setTag(null);
        }

        // Find the shortest string and the longest string that fits
        boolean textFits = false;
        String minString = "";
        String maxString = "";
        for (String testString : textValues) {
            if (TextUtils.isEmpty(testString)) continue;

            // minString is the shortest non-empty candidate, whether or not it fits. maxString is
            // the longest candidate that fits. If every candidate is empty, the text becomes "".
            if (minString.length() == 0 || minString.length() > testString.length()) {
                minString = testString;
            }

            if (maxString.length() < testString.length()
                    && checkFits(textView, testString, spacingMult, spacingAdd)) {
                maxString = testString;
                textFits = true;
            }
        }

        // If allowed and nothing fits, shrink the font until the shortest string fits
        boolean allowFontSizeChange = allowChangeFontSize && textView.getTag() == null;
        if (allowFontSizeChange && !textFits && minString.length() > 0) {
            float origTextSize = textView.getTextSize();
            // Example: a size of 31 normalizes to 30, so trying starts at 28. The floor is
            // normalizeSize(18) = 18, so the sizes tried are 28, 26, ..., 20. The floor itself is
            // never tried.
            int newTextSize = normalizeSize((int)origTextSize) - 2;
            int minTextSize = normalizeSize(newTextSize * 2 / 3);

            while (newTextSize > minTextSize) {
                textView.getPaint().setTextSize(newTextSize);

                if (checkFits(textView, minString, spacingMult, spacingAdd)) {
                    textFits = true;
                    break;
                }

                newTextSize -= 2;
            }

            // Tag the TextView so we can restore the original font size
            textView.setTag(new FloatTag(origTextSize));
        }
        if (!textFits && minString.length() > 0) {
            int fitLines = linesThatFit(textView, minString, spacingMult, spacingAdd);
            // At least one line is used, even when none fully fits.
            textView.setLines(Math.max(fitLines, 1));

            // The ellipsis is only applied on Ice Cream Sandwich and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        // Note that this text may get cropped if its length is greater than the max # lines,
        // but that's alright for our purposes
        String text = maxString.length() > 0 ? maxString : minString;
        textView.setText(text);

        if (loadListener != null) {
            // Estimate the character capacity using a string of wide characters
            int charsThatFit = charsThatFit(textView, lotsOfEms, spacingMult, spacingAdd);
            loadListener.onTextLoaded(textView, charsThatFit);
        }
    }

    private int normalizeSize(int size) {
        // Rounds down to an even size, with a minimum of 10. For example, 15 becomes 14 and 7
        // becomes 10.
        return Math.max(size >> 1 << 1, 10);
    }

    /**
     * Returns the number of chars that fit in the space of the TextView.
     */
    private int charsThatFit(TextView textView, String text, float multiplier, float addition) {
        int heightLimit = textView.getMeasuredHeight()
                - textView.getCompoundPaddingBottom() - textView.getCompoundPaddingTop();

        StaticLayout staticLayout = createLayout(textView, text, multiplier, addition);
        for (int i = 0; i < staticLayout.getLineCount(); ++i) {
            if (staticLayout.getLineBottom(i) > heightLimit) {
                // Returns the end offset of the last line that fits. It returns 0 when even the
                // first line overflows, and the whole length when every line fits.
                return i == 0 ? 0 : staticLayout.getLineEnd(i - 1);
            }
        }

        return text.length();
    }

    /**
     * Returns the number of lines that fit in the space of the TextView.
     */
    private int linesThatFit(TextView textView, String text, float multiplier, float addition) {
        int heightLimit = textView.getMeasuredHeight()
                - textView.getCompoundPaddingBottom() - textView.getCompoundPaddingTop();

        StaticLayout staticLayout = createLayout(textView, text, multiplier, addition);
        for (int i = 0; i < staticLayout.getLineCount(); ++i) {
            if (staticLayout.getLineBottom(i) > heightLimit) {
                // Returns the number of lines that fit within the height. It also returns 0 when
                // every line fits.
                return i;
            }
        }

        return 0;
    }

    private boolean checkFits(TextView textView, String text, float multiplier, float addition) {
        int heightLimit = textView.getMeasuredHeight()
                - textView.getCompoundPaddingBottom() - textView.getCompoundPaddingTop();

        StaticLayout staticLayout = createLayout(textView, text, multiplier, addition);
        return staticLayout.getHeight() <= heightLimit;
    }

    private StaticLayout createLayout(TextView textView, String text, float multiplier, float addition) {
        int widthLimit = textView.getMeasuredWidth()
                - textView.getCompoundPaddingRight() - textView.getCompoundPaddingLeft();

        // The width excludes compound padding, so measurements match the area where text is drawn.
        return new StaticLayout(text, textView.getPaint(), widthLimit,
                Layout.Alignment.ALIGN_NORMAL, multiplier, addition, true);
    }

    @Override
    public NamoTextLoader allowChangeFontSize(boolean allowChangeFontSize) {
        this.allowChangeFontSize = allowChangeFontSize;
        return this;
    }
}
