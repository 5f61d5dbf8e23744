/*
 * Tests how RequestParams turns values into a query string: single and repeatable keys are kept
 * apart, empty values are dropped, and the output follows the order in which Urls.Param declares
 * its keys rather than the order of the put calls.
 */
package com.qualetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

    @Test
    public void paramsKeepDeclarationOrderDropEmptiesAndRepeatKeys() {
        RequestParams params = new RequestParams();
        params.putRepeatable(Urls.Param.KEYWORD, new LinkedHashSet<>(Arrays.asList("a", "", "b")));
        params.putRepeatable(Urls.Param.INTEREST, Collections.<String>emptySet());
        params.put(Urls.Param.FORMAT_TYPE, "list");
        params.put(Urls.Param.AGE, "");
        params.put(Urls.Param.CARRIER, null);
        params.put(Urls.Param.APP_ID, "app");
        Uri.Builder builder = Uri.parse("http://127.0.0.1/ad").buildUpon();

        params.addToBuilder(builder);

        // Putting keyword, interest, format_type, age, carrier and app_id in that order still
        // yields app_id, format_type, keyword. The empty keyword, the empty interest set, the
        // empty age and the null carrier are all missing, and each remaining keyword gets its own
        // key=value pair.
        assertEquals("app_id=app&format_type=list&keyword=a&keyword=b", builder.build().getEncodedQuery());
        // A key already used as repeatable cannot also take a single value, and the reverse holds
        // too; both mixes throw AssertionError.
        assertThrows(AssertionError.class, () -> params.put(Urls.Param.KEYWORD, "c"));
        assertThrows(AssertionError.class, () -> params.putRepeatable(Urls.Param.APP_ID, Collections.singleton("x")));
    }
}
