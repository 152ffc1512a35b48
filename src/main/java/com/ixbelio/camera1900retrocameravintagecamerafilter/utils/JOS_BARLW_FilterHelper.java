/*
 * Static helpers that draw a photo's effects onto an Android Canvas: overlay and grain bitmaps
 * blended with PorterDuff modes, colour tint layers, a date stamp built from one bitmap per
 * character, and chromatic aberration made either by an offscreen OpenGL pass or by three
 * colour-matrix passes. The static arrays are catalogs that callers pick from by integer index.
 * The preview helpers build a thumbnail list whose position 0 is "Normal", so the preview methods
 * subtract one before indexing the arrays. Rotation and scaling utilities decide whether to
 * recycle their input by checking whether a new bitmap came back.
 */
package com.ixbelio.camera1900retrocameravintagecamerafilter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import com.photovideoapps.retro.camera.vintagecamera.funcamera.R;
import com.ixbelio.camera1900retrocameravintagecamerafilter.Settings;
import com.ixbelio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_AspectRatio;
import com.ixbelio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_ColorFilter;
import com.ixbelio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_Filter;
import com.ixbelio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_PreviewFilter;
import com.ixbelio.camera1900retrocameravintagecamerafilter.render.JOS_BARLW_CustomOpenGLRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;

public class JOS_BARLW_FilterHelper {
    private static final String TAG = "JOS_BARLW_Filter Helper";

    /**
     * The grain id passed to applyGrainToCanvas indexes this array directly. Each entry pairs a
     * drawable with a max alpha factor of 1.0 and a blend mode: the first uses LIGHTEN and the
     * rest use SCREEN.
     */
    public static JOS_BARLW_Filter[] grainFilters ={
            new JOS_BARLW_Filter(R.drawable.noise1,1.0, PorterDuff.Mode.LIGHTEN,"01",false),
            new JOS_BARLW_Filter(R.drawable.grain1,1.0, PorterDuff.Mode.SCREEN,"02",false),
            new JOS_BARLW_Filter(R.drawable.grain2,1.0, PorterDuff.Mode.SCREEN,"03",false),
            new JOS_BARLW_Filter(R.drawable.grain3,1.0,PorterDuff.Mode.SCREEN,"04",false),
            new JOS_BARLW_Filter(R.drawable.grain4,1.0, PorterDuff.Mode.SCREEN,"05"),
            new JOS_BARLW_Filter(R.drawable.grain5,1.0,PorterDuff.Mode.SCREEN,"06"),
            new JOS_BARLW_Filter(R.drawable.grain6,1.0,PorterDuff.Mode.SCREEN,"07"),
            new JOS_BARLW_Filter(R.drawable.grain7,1.0,PorterDuff.Mode.SCREEN,"08"),
            new JOS_BARLW_Filter(R.drawable.grain8,1.0,PorterDuff.Mode.SCREEN,"09"),
            new JOS_BARLW_Filter(R.drawable.grain9,1.0,PorterDuff.Mode.SCREEN,"10"),
    };

    /**
     * The overlay id passed to applyFilterToCanvas indexes this array directly, and every entry
     * blends with SCREEN. Its length bounds the valid ids, and getProcessedPictureList builds one
     * preview per entry.
     */
    public static JOS_BARLW_Filter[] gudakOverlayFilters ={
            new JOS_BARLW_Filter(R.drawable.bit,1.0, PorterDuff.Mode.SCREEN,"bit 01",false),
            new JOS_BARLW_Filter(R.drawable.bit1,1.0, PorterDuff.Mode.SCREEN,"bit 02",false),
            new JOS_BARLW_Filter(R.drawable.bit2,1.0, PorterDuff.Mode.SCREEN,"bit 03",false),
            new JOS_BARLW_Filter(R.drawable.bit3,1.0, PorterDuff.Mode.SCREEN,"bit 04",false),
            new JOS_BARLW_Filter(R.drawable.bit4,1.0, PorterDuff.Mode.SCREEN,"bit 05",false),
            new JOS_BARLW_Filter(R.drawable.bit5,1.0, PorterDuff.Mode.SCREEN,"bit 06"),
            new JOS_BARLW_Filter(R.drawable.bit6,1.0, PorterDuff.Mode.SCREEN,"bit 07"),
            new JOS_BARLW_Filter(R.drawable.bit8,1.0, PorterDuff.Mode.SCREEN,"bit 09"),
            new JOS_BARLW_Filter(R.drawable.bit9,1.0, PorterDuff.Mode.SCREEN,"bit 10"),
            new JOS_BARLW_Filter(R.drawable.bit10,1.0, PorterDuff.Mode.SCREEN,"bit 11"),
            new JOS_BARLW_Filter(R.drawable.bit11,1.0, PorterDuff.Mode.SCREEN,"bit 12"),
            new JOS_BARLW_Filter(R.drawable.bit12,1.0, PorterDuff.Mode.SCREEN,"bit 13"),
            new JOS_BARLW_Filter(R.drawable.bit13,1.0, PorterDuff.Mode.SCREEN,"bit 14"),
            new JOS_BARLW_Filter(R.drawable.bit14,1.0, PorterDuff.Mode.SCREEN,"bit 15"),
            new JOS_BARLW_Filter(R.drawable.bit15,1.0, PorterDuff.Mode.SCREEN,"bit 16"),
            new JOS_BARLW_Filter(R.drawable.bit16,1.0, PorterDuff.Mode.SCREEN,"bit 17"),
            new JOS_BARLW_Filter(R.drawable.bit17,1.0, PorterDuff.Mode.SCREEN,"bit 18"),
            new JOS_BARLW_Filter(R.drawable.bit18,1.0, PorterDuff.Mode.SCREEN,"bit 19"),
            new JOS_BARLW_Filter(R.drawable.bit19,1.0, PorterDuff.Mode.SCREEN,"bit 20"),
            new JOS_BARLW_Filter(R.drawable.bit20,1.0, PorterDuff.Mode.SCREEN,"bit 21"),
    };

    /**
     * applyColorFilterToCanvas ignores index 0 ("Normal") and decodes getResId() of any higher
     * index as the overlay image.
     */
    public static JOS_BARLW_ColorFilter[] colorFilters = new JOS_BARLW_ColorFilter[]{
            new JOS_BARLW_ColorFilter(R.color.white,R.color.no_color_filter,"Normal"),
            new JOS_BARLW_ColorFilter(R.drawable.blue_filter,R.color.theme_color_blue,"Blue"),
            new JOS_BARLW_ColorFilter(R.drawable.green_filter,R.color.theme_color_green,"Green"),
            new JOS_BARLW_ColorFilter(R.drawable.orange_filter,R.color.theme_color_orange,"Orange"),
            new JOS_BARLW_ColorFilter(R.drawable.yellow_filter,R.color.theme_color_yellow,"Yellow"),
            new JOS_BARLW_ColorFilter(R.drawable.red_filter,R.color.theme_color_red,"Red"),

    };

    public static JOS_BARLW_ColorFilter[] dateStampStates = new JOS_BARLW_ColorFilter[]{
            new JOS_BARLW_ColorFilter(R.color.white,R.drawable.none_unselect,"No"),
            new JOS_BARLW_ColorFilter(R.drawable.yellow_filter_thumb,R.drawable.yellow_unselect,"Yellow"),
            new JOS_BARLW_ColorFilter(R.drawable.orange_filter_thumb,R.drawable.oreng_unselect,"Orange"),
    };

    public static JOS_BARLW_AspectRatio[] aspect_ratios = new JOS_BARLW_AspectRatio[]{
            new JOS_BARLW_AspectRatio(R.string.original,1,1),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_3_4,9,16),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_3_4,1,1),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_3_4,4,5),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_3_4,5,4),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_3_4,2,3),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_3_4,3,2),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_3_4,3,4),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_4_3,4,3),
            new JOS_BARLW_AspectRatio(R.string.aspect_ratio_16_9,16,9),
    };


    /**
     * apply filtered layer to image
     */
    public static void applyFilterToCanvas(Canvas grayBasis,Integer filterId, float filterValue,Context context) {
        applySomeFilterToCanvas(grayBasis,filterId,filterValue,context,gudakOverlayFilters);

    }

    /**
     * apply grain filter
     */
    public static void applyGrainToCanvas(Canvas grayBasis,Integer filterId, float filterValue,Context context) {
        applySomeFilterToCanvas(grayBasis,filterId,filterValue,context,grainFilters);

    }

    /**
     * Shared by the overlay and grain paths. The alpha is filterValue times the filter's max
     * alpha, scaled to 0..255 and truncated: 0.5 * 1.0 * 255 = 127.5 becomes 127. An id outside
     * the array, such as the -1 that the previews pass for "Normal", only logs and leaves the
     * canvas unchanged.
     */
    private static void applySomeFilterToCanvas(Canvas grayBasis, Integer filterId, float filterValue, Context context, JOS_BARLW_Filter[] filtersList) {
        if (filterId >= 0 && filterId < filtersList.length ) {
            JOS_BARLW_Filter resultFilter = filtersList[filterId];
            // A fresh bitmap is decoded on every call and recycled right after drawing, so
            // repeated calls do not keep overlays in memory.
            Bitmap resultFilterMap = BitmapFactory.decodeResource(context.getResources(), resultFilter.getId());

            Paint paint = new Paint();

            paint.setAlpha((int) (filterValue * resultFilter.getMaxAlpha() * 255));
            paint.setXfermode(new PorterDuffXfermode(resultFilter.getMode()));

            // A null source rect takes the whole overlay, and the destination covers the whole
            // canvas, so the overlay is stretched to the canvas's aspect ratio.
            grayBasis.drawBitmap(resultFilterMap, null, new RectF(0, 0, grayBasis.getWidth(), grayBasis.getHeight()), paint);
            resultFilterMap.recycle();
        } else {
            Log.i("JOS_BARLW_FilterHelper","JOS_BARLW_Filter Out of bounds " + filterId);
        }
    }

    /**
     *  this is helper to perform scaling and rotating of original preview center picture
     */
    public static List<JOS_BARLW_PreviewFilter> getProcessedPictureList(Context context, Bitmap originalImage, int angle, JOS_BARLW_Filter[] filterList){

        List<JOS_BARLW_PreviewFilter> filters = new ArrayList<>();
        int thumbnailWidth = 100;
        // Keeps the source aspect ratio at a fixed width of 100, multiplying before the integer
        // division so less precision is lost: 4000x3000 gives 100x75.
        int thumbnailHeight = (originalImage.getHeight()*thumbnailWidth)/originalImage.getWidth();
        JOS_BARLW_PreviewFilter previewFilter;
        Bitmap bitmap = Bitmap.createScaledBitmap(originalImage,thumbnailWidth,thumbnailHeight,false);

        // The rotation runs on the small thumbnail, not on the full image; 90 degrees turns 100x75
        // into 75x100.
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, false);

            // Once the rotated copy replaces it, the scaled bitmap is no longer referenced here,
            // so it is released.
            bitmap.recycle();
            bitmap = rotated;
        }


        previewFilter = new JOS_BARLW_PreviewFilter(bitmap,"Normal",false);
        filters.add(previewFilter);

        // The list holds "Normal" plus every filter, so its size is filterList.length + 1, and
        // position i lines up with filterList[i-1] as used by getFilterPreview and
        // getGrainPreview. Every entry shares the same thumbnail bitmap.
        for (int i = 0; i < filterList.length; i++) {
            JOS_BARLW_Filter filter = filterList[i];
            previewFilter = new JOS_BARLW_PreviewFilter(bitmap,filter);
            filters.add(previewFilter);

        }

        return filters;
    }

    /**
     * i is a position in the list from getProcessedPictureList, so i-1 is the overlay index, and
     * position 0 falls into the out-of-bounds branch and yields a plain copy. The input is first
     * copied into a new ARGB_8888 bitmap, which leaves the shared thumbnail untouched; the
     * strength is fixed at 0.5.
     */
    public static Bitmap getFilterPreview(Context context, JOS_BARLW_PreviewFilter previewFilter,Integer i,Bitmap PreviewPicture) {
        Bitmap bitmap = Bitmap.createBitmap(PreviewPicture.getWidth(),PreviewPicture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(PreviewPicture, 0, 0, null);
        applyFilterToCanvas(c,i-1,.5f,context);
        return bitmap;
    }

    /**
     * Same as getFilterPreview, but i-1 indexes grainFilters instead of the overlay array.
     */
    public static Bitmap getGrainPreview(Context context, JOS_BARLW_PreviewFilter previewFilter,Integer i,Bitmap PreviewPicture) {
        Bitmap bitmap = Bitmap.createBitmap(PreviewPicture.getWidth(),PreviewPicture.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(PreviewPicture,0,0,null);
        applyGrainToCanvas(c,i-1,.5f,context);
        return bitmap;
    }

    /**
     * Positions must match the indices chosen in getDigitBitmap: 0-9 are the digits, 10 is the
     * separator glyph and 11 is the space.
     */
    static Integer beetDigits[] = new Integer[]{
            R.drawable.beet_digit_0,
            R.drawable.beet_digit_1,
            R.drawable.beet_digit_2,
            R.drawable.beet_digit_3,
            R.drawable.beet_digit_4,
            R.drawable.beet_digit_5,
            R.drawable.beet_digit_6,
            R.drawable.beet_digit_7,
            R.drawable.beet_digit_8,
            R.drawable.beet_digit_9,
            R.drawable.beet_digit_des,
            R.drawable.beet_digit_space,
    };

    /**
     * Same layout as beetDigits, with the apostrophe glyph at index 10; getDigitBitmap picks this
     * set for any colour selector other than 0.
     */
    static Integer bitDigits[] = new Integer[]{
            R.drawable.bit_digit_0,
            R.drawable.bit_digit_1,
            R.drawable.bit_digit_2,
            R.drawable.bit_digit_3,
            R.drawable.bit_digit_4,
            R.drawable.bit_digit_5,
            R.drawable.bit_digit_6,
            R.drawable.bit_digit_7,
            R.drawable.bit_digit_8,
            R.drawable.bit_digit_9,
            R.drawable.bit_digit_apostrof,
            R.drawable.bit_digit_space,
    };

    /**
     * Expects three whitespace-separated parts in year, month, day order, as addDateStamp
     * produces; fewer parts make the array access throw. For year Y, month M and day D, "yy MM dd"
     * gives "'Y M D" and "MM dd yy" gives "M D 'Y". Any other setting returns the input unchanged,
     * without the apostrophe.
     */
    private static String getFormattedDate(String date) {
        String[] dateParts = date.split("\\s+");
        String year = dateParts[0];
        String month = dateParts[1];
        String day = dateParts[2];

        StringBuilder formattedDate = new StringBuilder();

        if (Settings.getDateStampFormat().equals("yy MM dd")) {
            formattedDate.append("'").append(year).append(" ").append(month).append(" ").append(day);
            return formattedDate.toString();
        } else if (Settings.getDateStampFormat().equals("MM dd yy")) {
            formattedDate.append(month).append(" ").append(day).append(" '").append(year);
            return formattedDate.toString();
        }else if (Settings.getDateStampFormat().equals("dd MM yy")){
            formattedDate.append(day).append(" ").append(month).append(" '").append(year);
            return formattedDate.toString();
        }

        return date;
    }

    /**
     * create overlay image with stamp date and paste into canvas
     */
    public static void addDateStamp(Context context, Canvas c, Integer canvasWidth,  Integer canvasHeight, Integer colorState){
        // Does nothing unless the stamp is enabled. Otherwise it formats the current time,
        // replacing the year when the setting is non-zero, and a zero setting keeps the real year.
        if (Settings.getDateStampActive()) {
            //current date, year optionally overridden from settings
            SimpleDateFormat sdf = new SimpleDateFormat("yy MM dd");
            Calendar cal  = Calendar.getInstance();
            Date date = new Date();
            cal.setTime(date);

            Integer dateStampYear = Settings.getDateStampYear();
            if (dateStampYear != 0){
                cal.set(Calendar.YEAR, dateStampYear);
            }
            //created bitmap for date stamp
            createDateStampBitmap(getFormattedDate(sdf.format(cal.getTime())),context,c,canvasWidth,canvasHeight,Settings.getDateStampAtBottom(),colorState == 1 ? 0 : 1);
        }
    }

    /**
     * Draws the string right to left from a right/bottom anchor. Each glyph is scaled to 3.5% of
     * the canvas's longer side, and its width follows the glyph's own aspect ratio. For w=3000 and
     * h=4000, glyphs are 140 high, the anchor is x=2640 and y=3560, and a 50x70 glyph occupies 100
     * pixels of width.
     */
    private static void createDateStampBitmap(String date, Context context, Canvas c,float w,float h,Boolean isVertical,Integer digitsColor) {

        char[] digits = date.toCharArray();
        Bitmap resultBitmap;

        float RightMarging = 0.12f;
        float BottomMarging = 0.11f;
        float height = 0.035f;

        float xDraw = w - w*RightMarging;

        float yDraw = h - h*BottomMarging;
        //change position acording angle
        if (!isVertical) {
            // Saved so the rotation can be undone at the end; it pairs with the restore in the
            // final if.
            c.save();
            c.rotate(90, 0, 0);

            xDraw = h - h*RightMarging;
            yDraw = -w*BottomMarging;
        }

        float xDig = xDraw;
        float yDig = yDraw;
        float m = Math.max(h,w);
        Paint paint = new Paint();
        float maxSize = 0;

        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        paint.setAlpha(255);
        paint.setXfermode(mode);
        if (isVertical){

            // Iterating from the last character lets each glyph subtract its width from xDig
            // first, which right-aligns the string at the anchor.
            for (int i = digits.length - 1; i >= 0; i--) {
                resultBitmap = BitmapFactory.decodeResource(context.getResources(), getDigitBitmap(String.valueOf(digits[i]),digitsColor));

                maxSize =m*height;
                float digW = resultBitmap.getWidth() * maxSize /resultBitmap.getHeight();
                xDig -= digW;
                c.drawBitmap(resultBitmap, null, new RectF(xDig, yDig-maxSize, digW + xDig, yDig), paint);
                resultBitmap.recycle();
            }

        }else {
            for (int i = digits.length - 1; i >= 0; i--) {
                resultBitmap = BitmapFactory.decodeResource(context.getResources(), getDigitBitmap(String.valueOf(digits[i]),digitsColor));

                maxSize =m*height;
                float digW = resultBitmap.getWidth() * maxSize/resultBitmap.getHeight();
                xDig -= digW;
                c.drawBitmap(resultBitmap, null, new RectF(xDig, yDig-maxSize, digW + xDig, yDig), paint);
                resultBitmap.recycle();
            }
        }
        if (!isVertical){
            c.restore();
        }
    }

    /**
     * pick apropriti bitmap accorting input value and preferred color
     */
    public static int getDigitBitmap(String ch, Integer colorSelector){
    // Any character other than 0-9 and the apostrophe falls through to index 11, so the spaces
    // from getFormattedDate draw as space glyphs.
    int index = 0;
        if (ch.equals("0")){
            index = 0;
        }else if (ch.equals("1")){
            index = 1;
        }else if (ch.equals("2")){
            index = 2;
        }else if (ch.equals("3")){
            index = 3;
        }else if (ch.equals("4")){
            index = 4;
        }else if (ch.equals("5")){
            index = 5;
        }else if (ch.equals("6")){
            index = 6;
        }else if (ch.equals("7")){
            index = 7;
        }else if (ch.equals("8")){
            index = 8;
        }else if (ch.equals("9")){
            index = 9;
        }else if (ch.equals("'")){
            index = 10;
        }else{
            index = 11;
        }
        if (colorSelector == 0){
            return beetDigits[index];
        }else {
            return bitDigits[index];
        }
    }

    /**
     * Rotates first, then negates x through the mirror matrix, which flips the rotated image
     * horizontally. A rotation of 0, 360 or -360 leaves the matrix as identity.
     */
    public static Bitmap rotateBitmap(int rotationDegree, Bitmap bitmap,boolean mirror) {
        Matrix matrix = new Matrix();
        if (rotationDegree%360!=0)matrix.postRotate(rotationDegree);
        if (mirror) {
            //create temporary mirror matrix
            Matrix v = new Matrix();
            v.setValues(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1});
            matrix.postConcat(v);
        }
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return its source unchanged for an identity transform, and recycling in
        // that case would destroy the returned bitmap.
        if(bitmap != rotatedBitmap){
            //recycle original bitmap
            bitmap.recycle();
        }
        return rotatedBitmap;
    }

    /**
     * Index 0 or below is a no-op, and an index past the array throws. The overlay is drawn with
     * OVERLAY at alpha * 0.8 of full opacity, so an alpha of 1.0 gives 204 and 0.5 gives 102,
     * stretched to the canvas.
     */
    public static void applyColorFilterToCanvas(Canvas grayBasis, Integer colorFilter, Float alpha,Context context){
        if (colorFilter > 0) {
            Paint colorPaint = new Paint();
            colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
            colorPaint.setAlpha((int) (alpha*0.8f * 255));
            Bitmap colorMap = BitmapFactory.decodeResource(context.getResources(),colorFilters[colorFilter].getResId());
            grayBasis.drawBitmap(colorMap,null,new RectF(0,0,grayBasis.getWidth(),grayBasis.getHeight()),colorPaint);
        }
    }

    /**
     * Returns a value in [0.2, 0.6): nextFloat's [0, 1) range is scaled by 0.4 and shifted by 0.2.
     */
    public static float getRandomGudakColorAlpha() {
        Random randomno = new Random();
        return randomno.nextFloat()*0.4f+0.2f;
    }

    /**
     * Same range as getRandomGudakColorAlpha, [0.2, 0.6).
     */
    public static float getRandomHujiColorAlpha() {
        Random randomno = new Random();
        return randomno.nextFloat()*0.4f+0.2f;
    }
    /**
     * When canChange is false, the GL pass receives a copy instead of image. The result is
     * stretched over the canvas's own size, and canvasWidth and canvasHeight are not read.
     */
    public static void addEffect3d(Context context,Canvas c,int canvasWidth, int canvasHeight,Integer scaler,Bitmap image,boolean canChange){
        Bitmap newImage = useChromaticAberrationFilter(context,canChange ? image:image.copy(image.getConfig(),true),scaler);
        c.drawBitmap(newImage,null,new RectF(0,0,c.getWidth(),c.getHeight()),null);
        if (newImage != image){
            newImage.recycle();
        }
    }

    /**
     * Renders the bitmap offscreen at its own size through GPUImage's PixelBuffer with the custom
     * renderer, then reads the pixels back. The buffer is destroyed before the size check, and a
     * size mismatch throws instead of returning a bitmap of the wrong size.
     */
    private static Bitmap useChromaticAberrationFilter(Context context,Bitmap bitmap, Integer scaler) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        PixelBuffer pixelBuffer = new PixelBuffer(w, h);

        pixelBuffer.setRenderer(new JOS_BARLW_CustomOpenGLRenderer(context,bitmap,scaler));
        Bitmap b = pixelBuffer.getBitmap();
        pixelBuffer.destroy();
        //check if result has the correct size
        if ((b.getWidth() != w) || (b.getHeight() != h)) {
            throw new RuntimeException("wrong result sizes");
        }else {
            //everything is ok
            return b;
        }
    }


    /**
     * Draws the image three times, each pass keeping only one colour channel, and combines them
     * with LIGHTEN. Each pass is stretched by a different margin, so the channels fall out of
     * register. All margins come from the width alone and are cast to int. For w=3000 and
     * scaler=15 they are about -9, 6 and 18: red is shrunk inward, while green and blue grow
     * outward, centred by the halved margin.
     */
    public static void createChromaticAbberationWithColorMatrix(Context context, Bitmap image, Canvas c,  Integer scaler){
        int w = image.getWidth();
        int h = image.getHeight();
        int marging;

        marging = -(int)(w*0.003*scaler/15);
        Paint paint = chromaticAbberationPaint();
        paint.setColorFilter(redColorMatrixFilter());
        c.drawBitmap(image,null,new RectF(-marging/2,-marging/2,marging+w,marging+h),paint);

        marging = (int)(w*0.002*scaler/15);
        paint.setColorFilter(greenColorMatrixFilter());
        c.drawBitmap(image,null,new RectF(-marging/2,-marging/2,marging+w,marging+h),paint);

        marging = (int)(w*0.006*scaler/15);
        paint.setColorFilter(blueColorMatrixFilter());
        c.drawBitmap(image,null,new RectF(-marging/2,-marging/2,marging+w,marging+h),paint);



    }

    /**
     * Passes red and alpha through and zeroes green and blue; the green and blue matrices below
     * keep only their own channel in the same way.
     */
    private static ColorMatrixColorFilter redColorMatrixFilter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[]{
                1.0f,0.0f,0.0f,0.0f,0.0f,
                0.0f,0.0f,0.0f,0.0f,0.0f,
                0.0f,0.0f,0.0f,0.0f,0.0f,
                0.0f,0.0f,0.0f,1.0f,0.0f,
        });
        return new ColorMatrixColorFilter(matrix);
    }

    private static ColorMatrixColorFilter greenColorMatrixFilter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[]{
                0.0f,0.0f,0.0f,0.0f,0.0f,
                0.0f,1.0f,0.0f,0.0f,0.0f,
                0.0f,0.0f,0.0f,0.0f,0.0f,
                0.0f,0.0f,0.0f,1.0f,0.0f,
        });
        return new ColorMatrixColorFilter(matrix);
    }

    private static ColorMatrixColorFilter blueColorMatrixFilter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[]{
                0.0f,0.0f,0.0f,0.0f,0.0f,
                0.0f,0.0f,0.0f,0.0f,0.0f,
                0.0f,0.0f,1.0f,0.0f,0.0f,
                0.0f,0.0f,0.0f,1.0f,0.0f,
        });
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * LIGHTEN keeps the larger value of destination and source in each channel, so single-channel
     * passes stack into a full-colour image, and whatever is already on the canvas also takes part
     * in that maximum.
     */
    private static Paint chromaticAbberationPaint(){
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
        Paint paint = new Paint();
        paint.setXfermode(mode);
        paint.setAlpha(255);
        return paint;
    }


    /**
     * scale image down so its longer side fits maxBitmapSize, time for decoding image mostly depend from size of image
     */
    public static Bitmap scaleImageWithMaxSize(Bitmap original, float maxBitmapSize) {
        int width = original.getWidth();
        int height = original.getHeight();

        // Returns the same object when both sides already fit, so callers cannot assume they
        // received a separate copy.
        if (width <= maxBitmapSize && height <= maxBitmapSize) {
            return original;
        }
        // The longer side decides the factor so it lands exactly on the limit: 4000x3000 with a
        // limit of 2000 gives 0.5 and 2000x1500.
        float scaleFactor=1f;
        if (height>width){
            scaleFactor = maxBitmapSize/height;
        } else {
            scaleFactor = maxBitmapSize/width;
        }

        Log.i(TAG, "LowResScaleFactor " + scaleFactor);

        // The cast truncates, so each side can end up one pixel under the exact scaled size.
        int newWidth = (int)(width*scaleFactor);
        int newHeight = (int)(height*scaleFactor);
        Log.i(TAG, "Scaled width:"+newWidth+" heigh: "+newHeight);
        return Bitmap.createScaledBitmap(original,newWidth,newHeight,false);
    }
}
