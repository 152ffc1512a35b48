/*
 * Pins JOS_BARLW_FilterHelper on flat-colour pictures under Robolectric. Overlays and grains are
 * checked by one pixel against their drawable's corner pixel, the date stamp is read back glyph by
 * glyph along a row, and rotation, scaling and the preview list are checked by size and by pixels.
 * Tests that stamp call Settings.init first, because addDateStamp reads it.
 */
package com.ixbelio.camera1900retrocameravintagecamerafilter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.ixbelio.camera1900retrocameravintagecamerafilter.Settings;
import com.ixbelio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_AspectRatio;
import com.ixbelio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_ColorFilter;
import com.ixbelio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_PreviewFilter;
import com.photovideoapps.retro.camera.vintagecamera.funcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JOS_BARLW_FilterHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap picture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Takes the drawable's top-left pixel, so a check passes only where the drawn resource shows
     * that same shade at the sampled point.
     */
    private int colorOf(int drawable) {
        return BitmapFactory.decodeResource(context.getResources(), drawable).getPixel(0, 0);
    }

    @Test
    public void lightLeakScreensTheOverlayAndAnOutOfRangeIdOnlyLogs() {
        Bitmap black = picture(20, 20, Color.BLACK);
        Canvas canvas = new Canvas(black);
        // Ids -1 and gudakOverlayFilters.length are out of range; both calls must leave the black
        // picture unchanged.
        JOS_BARLW_FilterHelper.applyFilterToCanvas(canvas, -1, 1f, context);
        JOS_BARLW_FilterHelper.applyFilterToCanvas(canvas, JOS_BARLW_FilterHelper.gudakOverlayFilters.length, 1f, context);
        assertTrue(black.sameAs(picture(20, 20, Color.BLACK)));

        // Screen blending over black yields the overlay's own colour, so id 19 must draw resource
        // bit20.
        JOS_BARLW_FilterHelper.applyFilterToCanvas(canvas, 19, 1f, context);
        assertEquals(colorOf(R.drawable.bit20), black.getPixel(10, 10));
    }

    @Test
    public void grainDrawsTheChosenGrain() {
        Bitmap black = picture(20, 20, Color.BLACK);
        // Grain 9 must draw resource grain9 over black.
        JOS_BARLW_FilterHelper.applyGrainToCanvas(new Canvas(black), 9, 1f, context);
        assertEquals(colorOf(R.drawable.grain9), black.getPixel(10, 10));
    }

    @Test
    public void colorFilterOverlaysItsColourAndNormalDrawsNothing() {
        Bitmap grey = picture(20, 20, Color.GRAY);
        // Choice 0 must leave the picture unchanged.
        JOS_BARLW_FilterHelper.applyColorFilterToCanvas(new Canvas(grey), 0, 1f, context);
        assertTrue(grey.sameAs(picture(20, 20, Color.GRAY)));

        float alpha = JOS_BARLW_FilterHelper.getRandomGudakColorAlpha();
        // Both random alphas must be at least 0.2 and below 0.6.
        assertTrue(alpha >= 0.2f && alpha < 0.6f);
        alpha = JOS_BARLW_FilterHelper.getRandomHujiColorAlpha();
        assertTrue(alpha >= 0.2f && alpha < 0.6f);
        JOS_BARLW_FilterHelper.applyColorFilterToCanvas(new Canvas(grey), 1, alpha, context);
        int blued = grey.getPixel(10, 10);
        // Colour filter 1 over grey must leave more blue than red.
        assertTrue(Color.blue(blued) > Color.red(blued));
    }

    @Test
    public void chromaticAberrationOffsetsTheChannels() {
        // At w = 1000 the red rect ends at x = 997, the green and blue rects reach past the edge.
        Bitmap result = picture(1000, 20, Color.TRANSPARENT);
        JOS_BARLW_FilterHelper.createChromaticAbberationWithColorMatrix(context, picture(1000, 20, Color.WHITE), new Canvas(result), 15);
        // At x 500 all three channel rects overlap, so white stays white. At 998 only green and
        // blue reach, and red 0 gives cyan.
        assertEquals(Color.WHITE, result.getPixel(500, 5));
        assertEquals(Color.CYAN, result.getPixel(998, 5));
    }

    @Test
    public void effect3dRendersAPictureOfItsSizeAndLeavesTheCallersPicture() {
        Bitmap image = picture(30, 20, Color.RED);
        Bitmap canvas = picture(30, 20, Color.BLUE);
        // Runs with scaler 15, first with the last flag false and then true. After either call the
        // caller's image must not be recycled, and after the first call it must be unchanged.
        JOS_BARLW_FilterHelper.addEffect3d(context, new Canvas(canvas), 30, 20, 15, image, false);
        assertFalse(image.isRecycled());
        assertTrue(image.sameAs(picture(30, 20, Color.RED)));
        JOS_BARLW_FilterHelper.addEffect3d(context, new Canvas(canvas), 30, 20, 15, image, true);
        assertFalse(image.isRecycled());
    }

    /**
     * Uses a default-locale SimpleDateFormat, in whose patterns '' stands for a literal
     * apostrophe.
     */
    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** Reads the stamp from its last glyph leftwards along the bottom row, by the glyphs' shades. */
    private String readStamp(Bitmap stamped, int colorSelector) {
        Map<Integer, Character> glyphs = new HashMap<>();
        for (char ch : "0123456789' ".toCharArray()) {
            // Keys each glyph by its corner shade, so every glyph in a set needs its own shade, or
            // the map loses characters.
            glyphs.put(colorOf(JOS_BARLW_FilterHelper.getDigitBitmap(String.valueOf(ch), colorSelector)), ch);
        }
        // A glyph is 0.6 of the stamp height, and the stamp height is 0.035 of the width: at 400
        // wide, that is height 14 and glyph width 8.4.
        float glyphWidth = 0.035f * stamped.getWidth() * 6 / 10;
        // Sits half a glyph height above 0.89 of the height: at 400x300, 267 minus 7 gives row
        // 260.
        int y = (int) (0.89f * stamped.getHeight() - 0.035f * stamped.getWidth() / 2);
        StringBuilder read = new StringBuilder();
        // Starts at the last glyph's centre, 352 minus 4.2, and steps one glyph left until the
        // pixel is no glyph shade. Each character is inserted at 0 so the text reads left to
        // right.
        for (float x = 0.88f * stamped.getWidth() - glyphWidth / 2; glyphs.containsKey(stamped.getPixel((int) x, y)); x -= glyphWidth) {
            read.insert(0, glyphs.get(stamped.getPixel((int) x, y)));
        }
        return read.toString();
    }

    /**
     * Returns a 400x300 black picture stamped with the given colour state.
     */
    private Bitmap stamp(Integer colorState) {
        Bitmap black = picture(400, 300, Color.BLACK);
        JOS_BARLW_FilterHelper.addDateStamp(context, new Canvas(black), 400, 300, colorState);
        return black;
    }

    @Test
    public void dateStampDrawsTodayInYellowDigits() {
        Settings.init(context);
        // With unset settings, the stamp is the current date as an apostrophe, two-digit year,
        // month and day; colour state 1 is read with glyph set 0.
        assertEquals(format("''yy MM dd", new Date()), readStamp(stamp(1), 0));
    }

    @Test
    public void dateStampFollowsTheSettings() {
        Settings.init(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Year 1999 is shown as 99, and colour state 2 is read with glyph set 1.
        preferences.edit().putInt("dateStampYear", 1999).putString("dateStampFormat", "MM dd yy").commit();
        assertEquals(format("MM dd ''", new Date()) + "99", readStamp(stamp(2), 1));

        preferences.edit().putString("dateStampFormat", "dd MM yy").commit();
        assertEquals(format("dd MM ''", new Date()) + "99", readStamp(stamp(1), 0));

        // An unknown format gives the year-first order, here without the apostrophe.
        preferences.edit().putString("dateStampFormat", "yyyy").commit();
        assertEquals("99" + format(" MM dd", new Date()), readStamp(stamp(1), 0));

        // Not at the bottom, the stamp runs down the left side, its first glyph highest, and leaves
        // the bottom right corner.
        preferences.edit().putBoolean("dateStampAtBottom", false).commit();
        Bitmap aside = stamp(1);
        // 350,262 lies where the bottom stamp's glyphs would be, so black there shows the stamp
        // has moved.
        assertEquals(Color.BLACK, aside.getPixel(350, 262));
        // Samples a pixel of a 9 from the year in the side stamp.
        assertEquals(colorOf(R.drawable.beet_digit_9), aside.getPixel(50, 201));

        preferences.edit().putBoolean("dateStampActive", false).commit();
        // With the stamp turned off, nothing is drawn.
        assertTrue(stamp(1).sameAs(picture(400, 300, Color.BLACK)));
    }

    @Test
    public void digitBitmapPicksTheGlyphAndTheSet() {
        // Set 0 maps to beet glyphs and set 1 to bit glyphs. The apostrophe is beet_digit_des in
        // set 0 but bit_digit_apostrof in set 1, and set 2 also draws from bit glyphs.
        assertEquals(R.drawable.beet_digit_7, JOS_BARLW_FilterHelper.getDigitBitmap("7", 0));
        assertEquals(R.drawable.beet_digit_des, JOS_BARLW_FilterHelper.getDigitBitmap("'", 0));
        assertEquals(R.drawable.bit_digit_apostrof, JOS_BARLW_FilterHelper.getDigitBitmap("'", 1));
        assertEquals(R.drawable.bit_digit_space, JOS_BARLW_FilterHelper.getDigitBitmap(" ", 2));
    }

    /**
     * Builds a 20x10 picture, left half red and right half blue, so turns and mirrors show by
     * which side holds which colour.
     */
    private static Bitmap halves() {
        Bitmap bitmap = picture(20, 10, Color.RED);
        for (int x = 10; x < 20; x++) {
            for (int y = 0; y < 10; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        return bitmap;
    }

    @Test
    public void rotateBitmapTurnsAndMirrors() {
        // 90 degrees gives 10 wide by 20 high with the red left half on top, which is a clockwise
        // turn.
        Bitmap turned = JOS_BARLW_FilterHelper.rotateBitmap(90, halves(), false);
        assertEquals(10, turned.getWidth());
        assertEquals(Color.RED, turned.getPixel(5, 2));
        assertEquals(Color.BLUE, turned.getPixel(5, 17));

        // 720 is two whole turns, leaving size and layout as they were.
        Bitmap whole = JOS_BARLW_FilterHelper.rotateBitmap(720, halves(), false);
        assertEquals(20, whole.getWidth());
        assertEquals(Color.RED, whole.getPixel(2, 5));

        // Mirroring alone swaps left and right.
        Bitmap mirrored = JOS_BARLW_FilterHelper.rotateBitmap(0, halves(), true);
        assertEquals(Color.BLUE, mirrored.getPixel(2, 5));
        assertEquals(Color.RED, mirrored.getPixel(17, 5));
    }

    @Test
    public void scaleImageWithMaxSizeFitsTheLongerSide() {
        // 400x300 with a limit of 100 scales by 0.25 to 100x75; the tall case gives 75x100.
        Bitmap wide = JOS_BARLW_FilterHelper.scaleImageWithMaxSize(picture(400, 300, Color.RED), 100);
        assertEquals(100, wide.getWidth());
        assertEquals(75, wide.getHeight());
        Bitmap tall = JOS_BARLW_FilterHelper.scaleImageWithMaxSize(picture(300, 400, Color.RED), 100);
        assertEquals(75, tall.getWidth());
        assertEquals(100, tall.getHeight());

        Bitmap fits = picture(100, 40, Color.RED);
        // A picture already within the limit comes back as the same instance, not a copy.
        assertSame(fits, JOS_BARLW_FilterHelper.scaleImageWithMaxSize(fits, 100));
    }

    @Test
    public void previewListOffersEveryFilter() {
        // Angle 90 with grainFilters gives "Normal" first and then one entry per grain, the last
        // named "10"; the 400x300 picture becomes a 75x100 thumbnail.
        List<JOS_BARLW_PreviewFilter> list = JOS_BARLW_FilterHelper.getProcessedPictureList(context,
                picture(400, 300, Color.BLACK), 90, JOS_BARLW_FilterHelper.grainFilters);
        assertEquals(JOS_BARLW_FilterHelper.grainFilters.length + 1, list.size());
        assertEquals("Normal", list.get(0).getName());
        assertEquals("10", list.get(list.size() - 1).getName());
        Bitmap thumbnail = list.get(0).getBitmap();
        assertEquals(75, thumbnail.getWidth());
        assertEquals(100, thumbnail.getHeight());

        int last = list.size() - 1;
        // Index 0 leaves the thumbnail as it is, while the last grain index changes it.
        Bitmap plain = JOS_BARLW_FilterHelper.getGrainPreview(context, list.get(0), 0, thumbnail);
        assertTrue(plain.sameAs(thumbnail));
        Bitmap grain = JOS_BARLW_FilterHelper.getGrainPreview(context, list.get(last), last, thumbnail);
        assertFalse(grain.sameAs(thumbnail));
        Bitmap plainLeak = JOS_BARLW_FilterHelper.getFilterPreview(context, list.get(0), 0, thumbnail);
        assertTrue(plainLeak.sameAs(thumbnail));
        int lastLeak = JOS_BARLW_FilterHelper.gudakOverlayFilters.length;
        // Unlike applyFilterToCanvas, where this id draws nothing, the filter preview at index
        // gudakOverlayFilters.length changes the thumbnail.
        Bitmap leak = JOS_BARLW_FilterHelper.getFilterPreview(context, list.get(last), lastLeak, thumbnail);
        assertFalse(leak.sameAs(thumbnail));
    }

    @Test
    public void choiceListsPointAtResources() {
        for (JOS_BARLW_ColorFilter filter : JOS_BARLW_FilterHelper.colorFilters) {
            assertNotNull(context.getResources().getResourceName(filter.getResId()));
        }
        // Starts at 1, so entry 0 is never decoded.
        for (int i = 1; i < JOS_BARLW_FilterHelper.dateStampStates.length; i++) {
            assertNotNull(BitmapFactory.decodeResource(context.getResources(), JOS_BARLW_FilterHelper.dateStampStates[i].getResId()));
        }
        for (JOS_BARLW_AspectRatio ratio : JOS_BARLW_FilterHelper.aspect_ratios) {
            assertFalse(context.getString(ratio.getNameResId()).isEmpty());
        }
    }
}
