// Stand-in for the TutorialView library's arrow (no registry serves it): a tail-to-head arrow, curved unless set straight.
package TutorialView;

import android.graphics.Point;
import android.graphics.Rect;

public class Arrow {

    Point head;
    Point tail;
    boolean curved = true;

    public void setHead(Point head) {
        this.head = head;
    }

    public void setTail(Point tail) {
        this.tail = tail;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
    }

    // Moves the tail to the point of the rect nearest the head, so the arrow starts at the rect's edge.
    public void adjustTail(Rect rect) {
        tail.set(Math.max(rect.left, Math.min(head.x, rect.right)), Math.max(rect.top, Math.min(head.y, rect.bottom)));
    }
}
