package no.syrolin.oilwidget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Fills the canvas's bitmap with the paint of a rounded rectangle drawn on it, so that a test can
 * read the colour a shape was drawn in: Robolectric's legacy graphics draw no pixels.
 */
@Implements(Canvas.class)
public class FillingCanvas extends ShadowLegacyCanvas {

    private Bitmap bitmap;

    @Implementation
    protected void __constructor__(Bitmap bitmap) {
        super.__constructor__(bitmap);
        this.bitmap = bitmap;
    }

    @Implementation
    protected void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
        super.drawRoundRect(rect, rx, ry, paint);
        bitmap.eraseColor(paint.getColor());
    }
}
