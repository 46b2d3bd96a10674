/*
 * Checks that the React Native view managers registered with the app's RN instance build views
 * that actually paint. Each test looks a manager up by its JS name, creates its view in a themed
 * context tied to a launched RN page, and renders it into an off-screen bitmap with draw(). It
 * then inspects pixels through find() or lineRows(). setUp and tearDown both call RnHost.reset(),
 * so no activity or RN instance carries over between tests.
 */
package com.wellarix.bodyfatscale.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.wellarix.bodyfatscale.api.ApiClient;
import com.wellarix.bodyfatscale.entity.net.UploadUserPortraitBean;
import com.wellarix.bodyfatscale.module.rn.RNManagerActivity;
import com.wellarix.bodyfatscale.testutil.ServerRule;
import com.wellarix.bodyfatscale.widget.ArcChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.function.IntPredicate;

import rx.Subscriber;

/** The RN view managers create their views, which draw. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewManagersTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    private RNManagerActivity page;
    private ThemedReactContext context;

    @Before
    public void setUp() throws Exception {
        // Clears whatever an earlier test left, so manager() below builds a fresh RN instance.
        RnHost.reset();
        RNManagerActivity.launch(RnHost.launcher(), 8);
        page = RnHost.openStarted();
        // The page is passed as the context's activity, so views created from it can use a live,
        // resumed activity.
        context = new ThemedReactContext(new ReactApplicationContext(RnHost.app()), page);
    }

    @After
    public void tearDown() {
        RnHost.reset();
    }

    /**
     * Linear search over the instance manager's view managers by getName(); a typo in the name
     * fails as an AssertionError rather than a null.
     */
    private static ViewManager manager(String name) {
        for (ViewManager manager : RnHost.manager().getViewManagers()) {
            if (manager.getName().equals(name)) {
                return manager;
            }
        }
        throw new AssertionError(name + " not registered");
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T create(String name) {
        return (T) manager(name).createView(context);
    }

    /**
     * Forces an exact size×size layout, so drawing does not depend on what the view asks for, then
     * draws over white so untouched pixels read Color.WHITE.
     */
    private static Bitmap draw(View view, int size) {
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Number of pixels of this colour and their mean x. */
    private static float[] find(Bitmap bitmap, int color) {
        return find(bitmap, p -> p == color);
    }

    /**
     * Returns {count, mean x}; the mean is -1 when nothing matches, which is why callers test the
     * mean only for colours known to be present.
     */
    private static float[] find(Bitmap bitmap, IntPredicate match) {
        float count = 0, sumX = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (match.test(bitmap.getPixel(x, y))) {
                    count++;
                    sumX += x;
                }
            }
        }
        return new float[]{count, count == 0 ? -1 : sumX / count};
    }

    @Test
    public void arcChartDrawsSegmentsTextsAndMarker() {
        ArcChartView arc = create("ArcChartView");
        Bitmap bitmap = draw(arc, 600);
        for (String color : new String[]{"#4CAF50", "#FFEB3B", "#F44336"}) {
            assertTrue(color, find(bitmap, Color.parseColor(color))[0] > 50);
        }
        // With a 600-wide bitmap, 300 is the centre: the marker starts in the left half and, after
        // setRealTimeValue(43), its mean x must pass 450.
        int marker = Color.parseColor("#616164");
        assertTrue(find(bitmap, marker)[1] < 300);
        // Dark neutral pixels, i.e. the drawn text: channels within 12 of each other and red below
        // 0xC0, which excludes the white background and the marker colour itself.
        IntPredicate grey = p -> p != marker && Color.red(p) < 0xC0 && Math.abs(Color.red(p) - Color.blue(p)) < 12
                && Math.abs(Color.red(p) - Color.green(p)) < 12;
        float all = find(bitmap, grey)[0];
        // Each text set is cleared in turn, and each step must remove more than 50 grey pixels,
        // which shows that both the measure numbers and the outer texts are drawn.
        arc.setMeasureNumbers(new String[0]);
        float noNumbers = find(draw(arc, 600), grey)[0];
        arc.setOutTextNumber(new String[0]);
        arc.setRealTimeValue(43);
        bitmap = draw(arc, 600);
        assertTrue(find(bitmap, marker)[1] > 450);
        assertTrue(noNumbers < all - 50 && find(bitmap, grey)[0] < noNumbers - 50);
    }

    @Test
    public void circleImageLoadsUrlFileAndLocalName() throws Exception {
        ImageView image = create("CircleImageView");
        CircleImageViewManager manager = (CircleImageViewManager) manager("CircleImageView");
        // The test PNG is 60×40, so a circle cropped to the shorter side comes out 40 wide, with a
        // transparent corner and the blue fill at its centre (20, 20).
        File photo = RnHost.png(page, Color.BLUE);
        manager.setSrc(image, "file://" + photo.getPath());
        Bitmap circle = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(40, circle.getWidth());
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(Color.BLUE, circle.getPixel(20, 20));

        // A bare name is looked up locally: a known one draws something non-white at the centre of
        // a 100-pixel render, and an unknown one leaves no drawable at all.
        manager.setSrc(image, "icondefaulthead.png");
        int head = draw(image, 100).getPixel(50, 50);
        assertTrue(head != Color.WHITE);
        manager.setSrc(image, "unknown.png");
        assertNull(image.getDrawable());

        // An array slot, so the subscriber callback can hand the uploaded portrait's URL back to
        // the test thread.
        final String[] url = new String[1];
        String uid = serverRule.server.addAccount("13800000002", "secret2");
        ApiClient.uploadPortrait(RnHost.png(page, Color.RED), uid, null, new Subscriber<UploadUserPortraitBean>() {
            @Override public void onCompleted() { }
            @Override public void onError(Throwable e) { }
            @Override public void onNext(UploadUserPortraitBean bean) {
                url[0] = bean.personal_image_url;
            }
        });
        ServerRule.waitFor(() -> url[0] != null);
        manager.setSrc(image, url[0]);
        // Loading from a URL does not finish inside setSrc, so the test polls until a drawable
        // appears.
        ServerRule.waitFor(() -> image.getDrawable() != null);
        Bitmap loaded = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(Color.RED, loaded.getPixel(loaded.getWidth() / 2, loaded.getHeight() / 2));
        assertEquals(0, Color.alpha(loaded.getPixel(0, 0)));
        // A null source brings back the same centre pixel as the default head image drawn earlier.
        manager.setSrc(image, null);
        assertEquals(head, draw(image, 100).getPixel(50, 50));
    }

    /** Number of rows in which the white line is drawn. */
    private static int lineRows(Bitmap bitmap) {
        // Counts a row once, at its first pixel whose red is above 0xA0, so a thick horizontal
        // line still counts only as few rows as its height.
        int rows = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.red(bitmap.getPixel(x, y)) > 0xA0) {
                    rows++;
                    break;
                }
            }
        }
        return rows;
    }

    @Test
    public void lineChartDrawsItsSeries() {
        com.github.mikephil.charting.charts.LineChart chart = create("RTCLineChart");
        Bitmap bitmap = draw(chart, 500);
        assertTrue(find(bitmap, Color.parseColor("#50d8ac"))[0] > 1000);
        // The bitmap starts white, so fewer than 10 bright rows can only pass if the chart paints
        // over the white background across its whole area.
        assertTrue(find(bitmap, p -> Color.red(p) > 0xA0)[0] > 400);
        assertTrue(lineRows(bitmap) < 10);

        // the weights JS sends are drawn: a rising line spans the chart's height
        ((LineChartManager) manager("RTCLineChart")).setData(chart, "{\"xValue\":\"一,二,三\",\"yValue\":\"55,60,65\"}");
        // Values 55, 60 and 65 make a line that climbs diagonally, so its bright pixels spread
        // over more than 300 of the 500 rows.
        assertTrue(lineRows(draw(chart, 500)) > 300);
    }
}
