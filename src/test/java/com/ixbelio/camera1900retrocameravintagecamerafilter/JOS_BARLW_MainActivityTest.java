/*
 * Starts JOS_BARLW_MainActivity under Robolectric with a picture file URI and checks the shown
 * bitmap: its size, that it differs from the input, and that the stamp sits where expected.
 * Without data, the activity must finish.
 */
package com.ixbelio.camera1900retrocameravintagecamerafilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixbelio.camera1900retrocameravintagecamerafilter.utils.JOS_BARLW_FilterHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class JOS_BARLW_MainActivityTest {

    /** Develops the file named by -Dpicture, or a grey picture made here, into target/developed.png. */
    @Test
    public void startDevelopsThePictureAndShowsIt() throws Exception {
        File file;
        if (System.getProperty("picture") != null) {
            file = new File(System.getProperty("picture"));
        } else {
            // The fallback is a 300x200 grey PNG in a temp file, so the test runs without
            // -Dpicture.
            file = File.createTempFile("picture", ".png");
            Bitmap made = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            made.eraseColor(Color.GRAY);
            try (OutputStream out = new FileOutputStream(file)) {
                made.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Scaled the same way develop scales, so the size checks hold for inputs of any size.
        Bitmap picture = JOS_BARLW_FilterHelper.scaleImageWithMaxSize(BitmapFactory.decodeFile(file.getPath()), 2000);

        // setup() runs onCreate through to onResume, so the view exists once it returns.
        JOS_BARLW_MainActivity activity = Robolectric.buildActivity(JOS_BARLW_MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        Bitmap shown = ((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap();
        // The path is relative to the working directory; the target folder must exist, or
        // FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/developed.png")) {
            shown.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals(picture.getWidth(), shown.getWidth());
        assertEquals(picture.getHeight(), shown.getHeight());
        assertFalse(shown.sameAs(picture));
        // The yellow stamp's last glyph ends at 88% of the width and 89% of the height.
        int stamp = shown.getPixel((int) (shown.getWidth() * 0.88f) - 2, (int) (shown.getHeight() * 0.89f) - 2);
        assertEquals(255, Color.red(stamp));
        assertTrue(Color.green(stamp) >= 200);
    }

    @Test
    public void startWithoutAPictureFinishes() {
        JOS_BARLW_MainActivity activity = Robolectric.buildActivity(JOS_BARLW_MainActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
    }
}
