/*
 * Draws the current labels as a column of green text over the camera preview. add, remove and
 * clear change a map that onDraw also reads, holding the map's own lock, and then schedule a
 * redraw with postInvalidate, which works from any thread.
 */
package com.c2s.quickconnectcore.barcode.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Drawn over the camera preview: the label of each item the detector currently sees. Items are
 * added and removed from the detector's thread.
 */
public class GraphicOverlay<T> extends View {
    private final Map<T, String> labels = new LinkedHashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setTextSize(48f);
    }

    public void add(T item, String label) {
        synchronized (labels) {
            // A null label is stored as an empty string. Adding an item that is already present
            // replaces its label but keeps its place in the insertion order.
            labels.put(item, label != null ? label : "");
        }
        postInvalidate();
    }

    public void remove(T item) {
        synchronized (labels) {
            labels.remove(item);
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (labels) {
            labels.clear();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = paint.getTextSize();
        synchronized (labels) {
            for (String label : labels.values()) {
                // Lines sit half a text size from the left, start one text size down and step 1.5
                // text sizes apart. With size 48, x is 24 and the baselines fall at 48, 120 and
                // 192.
                canvas.drawText(label, paint.getTextSize() / 2, y, paint);
                y += paint.getTextSize() * 1.5f;
            }
        }
    }
}
