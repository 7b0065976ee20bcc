package no.syrolin.oilwidget;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Text bounds that follow the text size, as a real font's do. Robolectric's legacy graphics leave
 * them empty, and WidgetBase.fitLayout measures text until its height reaches a target.
 */
@Implements(Paint.class)
public class TextBoundsPaint extends ShadowPaint {

    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        bounds.set(0, -Math.round(getTextSize() * 0.7f), Math.round(measureText(text, start, end)), 0);
    }
}
