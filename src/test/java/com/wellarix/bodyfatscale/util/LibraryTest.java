/*
 * Robolectric tests of four helpers, each judged only by its results. BooleanFunctions must offer
 * one object that answers true as both supplier and function. CacheUtils must format byte counts
 * in steps of 1024 and must measure and empty the app's cache directory. RelativeDateFormat must
 * print date, day period and time, and ScreenAdapter must leave the display metrics unchanged once
 * it is disabled.
 */
package com.wellarix.bodyfatscale.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.app.util.BooleanFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

/** The library calls BooleanFunctions, CacheUtils, RelativeDateFormat and ScreenAdapter. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void booleanFunctionsAnswerTrue() {
        assertTrue(BooleanFunctions.TRUE_SUPPLIER.call());
        assertTrue(BooleanFunctions.TRUE_FUNCTION.apply(null));
        // Both constants are the same object, so that one object implements both interfaces.
        assertSame(BooleanFunctions.TRUE_SUPPLIER, BooleanFunctions.TRUE_FUNCTION);
    }

    @Test
    public void cacheIsMeasuredFormattedAndCleared() throws Exception {
        // Below 1024 bytes the result is "0K"; above that, the value is divided by 1024 once per
        // unit and shown with two decimals, so 1536 / 1024 = 1.5 gives "1.50KB".
        assertEquals("0K", CacheUtils.formatSize(1023));
        assertEquals("1.50KB", CacheUtils.formatSize(1536));
        assertEquals("5.00MB", CacheUtils.formatSize(5242880));
        assertEquals("2.00GB", CacheUtils.formatSize(2.0 * 1024 * 1024 * 1024));
        assertEquals("1.00TB", CacheUtils.formatSize(1024.0 * 1024 * 1024 * 1024));

        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "images");
        assertTrue(dir.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.jpg"))) {
            out.write(new byte[3 * 1024]);
        }
        // The one file of 3 * 1024 = 3072 bytes gives "3.00KB".
        assertEquals("3.00KB", CacheUtils.getCacheSize(context));
        CacheUtils.clearCache(context);
        // Clearing removes the images folder itself, not only its file, and the size then falls
        // back to "0K".
        assertFalse(dir.exists());
        assertEquals("0K", CacheUtils.getCacheSize(context));
    }

    @Test
    public void relativeDatesNameTheMomentAndDropWhatIsShared() {
        RelativeDateFormat format = new RelativeDateFormat();
        assertEquals("2000年1月2日 中午 12:30", format.format(at(2000, 0, 2, 12, 30)));
        assertEquals("2000年1月2日 凌晨 05:59", format.format(at(2000, 0, 2, 5, 59)));
        assertEquals("2000年1月2日 下午 14:00", format.format(at(2000, 0, 2, 14, 0)));
        // A time on today's date shares its day with now, so only the day-period word and the time
        // are printed.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 20);
        now.set(Calendar.MINUTE, 5);
        assertEquals("晚上 20:05", format.format(now.getTime()));
        // The %s in the pattern receives the formatted text.
        assertEquals("<晚上 20:05>", new RelativeDateFormat("<%s>").format(now.getTime()));
    }

    @Test
    public void screenAdapterDisableGivesBackTheScreenAndTheFontScale() {
        // The font scale is set before the adapter exists, so disable must restore scaledDensity
        // to density times 1.5.
        RuntimeEnvironment.setFontScale(1.5f);
        Application app = RuntimeEnvironment.getApplication();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        ScreenAdapter adapter = new ScreenAdapter(app, 360, 640);
        adapter.enable();
        adapter.disable();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertTrue(width > 0);
        assertEquals(width, metrics.widthPixels);
        assertEquals(metrics.densityDpi / 160f, metrics.density, 0.001f);
        assertEquals(metrics.density * 1.5f, metrics.scaledDensity, 0.001f);
    }

    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Month 0 is January; seconds are set to zero, but milliseconds keep their current value.
        calendar.set(year, month, day, hour, minute, 0);
        return calendar.getTime();
    }
}
