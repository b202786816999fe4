package cn.sylatec.library.feedback.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.b.a.c.d.a.f;

public class RoundedCornerTransformation extends f {

    private static float radius = 0f;

    public RoundedCornerTransformation(Context context) {
        this(context, 5);
    }

    public RoundedCornerTransformation(Context context, int dp) {
        super(context);
        // dp is converted using the system density: the default 5 dp at density 3.0 gives 15 px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap a(com.b.a.c.b.a.e pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the result keeps the source size.
        return roundBitmap(pool, toTransform);
    }

    private static Bitmap roundBitmap(com.b.a.c.b.a.e pool, Bitmap source) {

        if (null == source)
            return null;

        int width  = source.getWidth();
        int height = source.getHeight();

        // If pool.a returns null, a fresh ARGB_8888 bitmap of the source size is created instead.
        Bitmap bitmap = pool.a(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint  paint = new Paint();
        // The CLAMP shader paints source pixels only inside the rounded rect. Nothing is drawn at
        // the cut corners.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rect = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        return bitmap;
    }

}
