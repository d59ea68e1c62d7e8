/*
 * Extends the edmodo cropper view with an overlay drawn after its children. In oval mode it shades
 * the area between the crop window rectangle and the oval inscribed in it, then strokes that oval
 * in white. In rectangle mode it adds nothing to the cropper's own drawing. The window comes from
 * the cropper's static Edge coordinates, and every touch event triggers a redraw so the oval
 * follows the window as it is dragged.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.edmodo.cropper.cropwindow.edge.Edge;

/**
 * The cropper's view with a choice of overlay shape: 0 is the cropper's rectangle, 1 (the
 * default) also darkens the crop window outside an oval inscribed in it and outlines the oval.
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {

    public static final int OVERLAY_SHAPE_RECTANGLE = 0;
    public static final int OVERLAY_SHAPE_OVAL = 1;

    /**
     * Translucent black, alpha 150 of 255, set in the constructor.
     */
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int overlayShape = OVERLAY_SHAPE_OVAL;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(Color.argb(150, 0, 0, 0));
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke converted to pixels: on a screen of density 3 it is 6 px wide.
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // Clears the will-not-draw flag so this view's drawing passes are not skipped.
        setWillNotDraw(false);
    }

    public void setOverlayShape(int overlayShape) {
        this.overlayShape = overlayShape;
        // Redraws at once so the new shape shows without waiting for a touch.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the shade and outline land on top of the image and the
        // cropper's own window.
        super.dispatchDraw(canvas);
        if (overlayShape != OVERLAY_SHAPE_OVAL) {
            return;
        }
        RectF window = new RectF(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(),
                Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate());
        // A window with no width or height leaves nothing to shade or outline.
        if (window.isEmpty()) {
            return;
        }
        Path outside = new Path();
        // With even-odd fill, the oval inside the rectangle becomes a hole, so only the corners
        // between the rectangle and the oval get shaded.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(window, Path.Direction.CW);
        outside.addOval(window, Path.Direction.CW);
        canvas.drawPath(outside, shadePaint);
        canvas.drawOval(window, outlinePaint);
    }

    /** The crop window moves with the touches: the oval follows it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes the touch result through unchanged and invalidates after every event, whether or
        // not it was handled.
        boolean handled = super.dispatchTouchEvent(ev);
        invalidate();
        return handled;
    }
}
