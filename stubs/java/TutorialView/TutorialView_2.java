// Stand-in for the TutorialView library's overlay (no registry serves it): dims the screen except the highlight rects and draws the arrows.
package TutorialView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TutorialView_2 extends View {

    private static final double HEAD_ANGLE = Math.PI / 6;

    private final List<Arrow> arrows = new ArrayList<>();
    private final List<Rect> rects = new ArrayList<>();
    private final Path path = new Path();
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint();
    private final float headLength;

    public TutorialView_2(Context context) {
        this(context, null);
    }

    public TutorialView_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        headLength = 12 * density;
        arrowPaint.setColor(Color.WHITE);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeWidth(3 * density);
        arrowPaint.setStrokeCap(Paint.Cap.ROUND);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void addArrow(Arrow arrow) {
        arrows.add(arrow);
        generatePath();
    }

    public void removeArrow() {
        if (!arrows.isEmpty()) {
            arrows.remove(arrows.size() - 1);
        }
        generatePath();
    }

    public void addRect(Rect rect) {
        rects.add(rect);
        invalidate();
    }

    public void removeRect() {
        if (!rects.isEmpty()) {
            rects.remove(rects.size() - 1);
        }
        invalidate();
    }

    // A curved arrow bends through the corner (tail.x, head.y); the head's two strokes follow the line's end direction.
    public void generatePath() {
        path.reset();
        for (Arrow arrow : arrows) {
            Point head = arrow.head, tail = arrow.tail;
            float fromX = tail.x, fromY = tail.y;
            path.moveTo(fromX, fromY);
            if (arrow.curved && tail.x != head.x) {
                fromY = head.y;
                path.quadTo(fromX, fromY, head.x, head.y);
            } else {
                path.lineTo(head.x, head.y);
            }
            double angle = Math.atan2(head.y - fromY, head.x - fromX);
            for (double side : new double[] {-HEAD_ANGLE, HEAD_ANGLE}) {
                path.moveTo(head.x, head.y);
                path.lineTo((float) (head.x - headLength * Math.cos(angle + side)),
                        (float) (head.y - headLength * Math.sin(angle + side)));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(null, null);
        canvas.drawColor(0xB0000000);
        for (Rect rect : rects) {
            canvas.drawRect(rect, clearPaint);
        }
        canvas.restoreToCount(layer);
        canvas.drawPath(path, arrowPaint);
    }
}
