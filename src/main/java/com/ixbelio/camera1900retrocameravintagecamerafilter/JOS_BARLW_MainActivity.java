/*
 * Reads the image at the Intent's data URI, runs it through a fixed chain of
 * JOS_BARLW_FilterHelper steps onto a fresh ARGB_8888 bitmap, and shows the result as the
 * activity's only view.
 */
package com.ixbelio.camera1900retrocameravintagecamerafilter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.ixbelio.camera1900retrocameravintagecamerafilter.utils.JOS_BARLW_FilterHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Develops the picture handed to it in the Intent's data, which stands in for the camera's shot,
 * with the first choice of each filter, and shows it.
 */
public class JOS_BARLW_MainActivity extends Activity {
    private static final String TAG = "JOS_BARLW_MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before develop, because the date stamp step reads Settings, whose getters fail
        // on the null preferences field until init has run.
        Settings.init(this);

        Bitmap picture = null;
        Uri data = getIntent().getData();
        if (data != null) {
            try (InputStream in = getContentResolver().openInputStream(data)) {
                picture = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e(TAG, "Cannot read " + data, e);
            }
        }
        // A missing URI, an IOException or data that BitmapFactory cannot decode all leave picture
        // null, and the activity then closes without setting a view.
        if (picture == null) {
            finish();
            return;
        }

        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(develop(picture));
        setContentView(imageView);
    }

    private Bitmap develop(Bitmap picture) {
        // Caps the longer side at 2000, so the result takes the scaled size rather than the
        // input's.
        picture = JOS_BARLW_FilterHelper.scaleImageWithMaxSize(picture, 2000);
        Bitmap result = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Draws the picture itself into the empty canvas, so it must come first; each later step
        // paints over it, which leaves the date stamp on top.
        JOS_BARLW_FilterHelper.createChromaticAbberationWithColorMatrix(this, picture, canvas, 15);
        JOS_BARLW_FilterHelper.applyColorFilterToCanvas(canvas, 1, JOS_BARLW_FilterHelper.getRandomGudakColorAlpha(), this);
        JOS_BARLW_FilterHelper.applyFilterToCanvas(canvas, 0, 1f, this);
        JOS_BARLW_FilterHelper.applyGrainToCanvas(canvas, 0, 1f, this);
        JOS_BARLW_FilterHelper.addDateStamp(this, canvas, result.getWidth(), result.getHeight(), 1);
        return result;
    }
}
