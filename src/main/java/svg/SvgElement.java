package svg;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Element of a drawing document: a group of child elements that can be selected for editing.
 */
public class SvgElement {

    private final List<SvgElement> children = new ArrayList<>();
    private boolean selected = false;

    public List<SvgElement> getChildren() {
        return children;
    }

    public void addChild(SvgElement child) {
        children.add(child);
    }

    public boolean isSelected() {
        return selected;
    }

    public void toggleSelected() {
        selected = !selected;
    }

    /**
     * Draws the children in document order, the first one at the bottom.
     */
    public void draw(Canvas canvas) {
        for (SvgElement child : children) {
            child.draw(canvas);
        }
    }
}
