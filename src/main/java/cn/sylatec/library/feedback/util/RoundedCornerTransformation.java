/*
 * A Glide bitmap transformation that draws the source image into a bitmap of the same size with
 * rounded corners, using a BitmapShader on an anti-aliased paint. The corner radius is fixed at
 * construction and also forms the cache id.
 */
package cn.sylatec.library.feedback.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornerTransformation extends BitmapTransformation {

    private float radius = 0f;

    public RoundedCornerTransformation(Context context) {
        this(context, 5);
    }

    public RoundedCornerTransformation(Context context, int dp) {
        super(context);
        // Converts dp to pixels with the system display density, not the context's; 5 dp at
        // density 3 gives a 15 px radius.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; the result keeps the source dimensions.
        return roundBitmap(pool, toTransform);
    }

    @Override
    public String getId() {
        // Glide 3 keys its cache by this id: one per radius.
        return "RoundedCornerTransformation" + radius;
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {

        if (null == source)
            return null;

        int width  = source.getWidth();
        int height = source.getHeight();

        // If pool.get returns null, a fresh ARGB_8888 bitmap of the source size is created instead.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint  paint = new Paint();
        // CLAMP repeats edge pixels if drawing went past the source, though the rect below matches
        // the source bounds exactly.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rect = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        return bitmap;
    }

}
