/*
 * Radio group that wraps its children into rows: onMeasure measures each visible child, puts it in
 * a row along the main axis (width when horizontal, height when vertical) and stores its top-left
 * corner in childPositions, indexed like the children. onLayout only copies those stored corners
 * to the children, so a measure pass must come before each layout. When a row is complete,
 * layoutRow recenters it by rewriting the stored points in place, but only in horizontal
 * orientation.
 */
package com.c2s.formlib.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

    public class FlowRadioGroup extends RadioGroup {

        public FlowRadioGroup(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPositions();
        }

        /**
         * Linear search by identity; -1 when the view is not a child, which getChildPoint turns
         * into a throwaway point.
         */
        private int findChildIndex(View view) {
            int count = getChildCount();
            for(int i = 0; i < count; i++) {
                if(getChildAt(i) == view)
                    return i;
            }
            return -1;
        }

        /**
         * Returns the live Point held in childPositions, so a caller that changes its fields moves
         * the child at the next layout; for an unknown child or a missing entry it returns a fresh
         * point whose changes are lost.
         */
        private Point getChildPoint(View view) {
            int index = findChildIndex(view);
            if(index == -1)
                return new Point(0, 0);

            if(index >= childPositions.size())
                return new Point(0, 0);

            return childPositions.get(index);

        }

        private void initPositions() {
            childPositions = new ArrayList<>();
        }

        /**
         * Only grows the list, so each child index has an entry before onMeasure writes to it with
         * set; entries beyond getChildCount after children are removed are kept but not read.
         */
        private void ensurePositions() {
            int count = getChildCount();
            while(childPositions.size() < count) {
                childPositions.add(new Point(0, 0));
            }
        }

        /**
         * Recenters a completed row: with innerWidth 100 and rowWidth 81 the first child starts at
         * paddingLeft + 9 plus its left margin, and each next child follows after the previous
         * width and right margin. Only x changes; y was already set in onMeasure.
         */
        private void layoutRow(List<View> rowViews, int innerWidth, int rowWidth, int rowHeight) {

            int orientation = getOrientation();

            if(orientation == HORIZONTAL) {
                // Rows are centered horizontally
                int horizontalOffset = getPaddingLeft() + (innerWidth - rowWidth) / 2;

                for(View view : rowViews) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                    Point p = getChildPoint(view);
                    p.x = horizontalOffset + layoutParams.leftMargin;
                    horizontalOffset += view.getMeasuredWidth() +
                            layoutParams.rightMargin;
                }
                // Emptied so the caller can collect the next row into the same list.
                rowViews.clear();
            }
        }

        private List<Point> childPositions;

        /**
         * Ignores the given bounds and places each child at the corner stored during measurement;
         * children that are GONE are still laid out at whatever point their slot holds.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int count = getChildCount();
            for(int i = 0; i < count; i++) {
                View v = getChildAt(i);
                Point p = childPositions.get(i);
                v.layout(p.x, p.y, p.x + v.getMeasuredWidth(), p.y + v.getMeasuredHeight());
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Space inside the padding; innerWidth below takes the main-axis part of it.
            int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
            int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
            int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
            int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
            int finalWidth = 0;
            int finalHeight = 0;
            int rowWidth = 0;
            int rowHeight = 0;
            int rowContentHeight = 0;
            int rowCursor = 0;
            int offset = 0;

            ensurePositions();

            int innerWidth = sizeWidth;
            int innerMode = modeWidth;


            // The main axis is the one rows grow along: width and its mode when horizontal, height
            // and its mode when vertical.
            if(getOrientation() == HORIZONTAL) {
                innerWidth = sizeWidth;
                innerMode = modeWidth;
            } else {
                innerWidth = sizeHeight;
                innerMode = modeHeight;
            }

            List<View> rowViews = new ArrayList<>();
            //Measure each child's size
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if(child.getVisibility() == GONE)
                    continue;
                int childWidthMeasureSpec;
                int childHeightMeasureSpec;

                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // Each child is measured against the whole parent space minus padding, not the
                // space left in the current row.
                childWidthMeasureSpec = RadioGroup.getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
                childHeightMeasureSpec = RadioGroup.getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

                //Measured size of the child
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                int childRealWidth, childRealHeight;

                // Swapped so the rest of the loop works in main-axis terms: realWidth is the
                // extent along the row, realHeight the extent across it.
                if(getOrientation() == HORIZONTAL) {
                    childRealWidth = childWidth;
                    childRealHeight = childHeight;
                } else {
                    childRealHeight = childWidth;
                    childRealWidth = childHeight;
                }

                // childEnd is where this child would end in the current row, and the cursor leaves
                // one pixel before the next child. With innerWidth 100 and three children 40 wide,
                // ends 40 and 81 fit and the third would end at 122, so it wraps.
                int childEnd = rowCursor + childRealWidth;
                rowCursor = childEnd + 1; // 1px gap between children

                // With an unspecified main-axis size nothing wraps and all children share one row.
                // A first child wider than innerWidth also wraps, but rowHeight is still 0 so it
                // stays at offset 0.
                if (innerMode != MeasureSpec.UNSPECIFIED && childEnd > innerWidth) {
                    // Start a new row with this child
                    layoutRow(rowViews, innerWidth, rowWidth, rowContentHeight);
                    // Moves past the previous row, whose height includes the one-pixel gap, and
                    // seeds the new row with this child alone.
                    offset += rowHeight;
                    rowHeight = childRealHeight + 1;
                    rowCursor = childRealWidth + 1;
                    rowContentHeight = childRealHeight;
                    rowWidth = childRealWidth;
                } else {
                    rowWidth = childEnd;
                }

                rowHeight = Math.max(rowHeight, childRealHeight + 1); //+1 to show stroke
                rowContentHeight = Math.max(rowContentHeight, childRealHeight);

                int finalChildPosLeft = 0;
                int finalChildPosTop = 0;
                if(getOrientation() == HORIZONTAL) {
                    // rowWidth is now this child's end, so subtracting its measured size gives its
                    // start; in the example the second child starts at paddingLeft + 41. In
                    // vertical orientation the offset and the row position swap axes.
                    finalChildPosLeft = getPaddingLeft() + rowWidth - childWidth;
                    finalChildPosTop = getPaddingTop() + offset;
                } else {
                    finalChildPosLeft = getPaddingLeft() + offset;
                    finalChildPosTop = getPaddingTop() + rowWidth - childHeight;
                }
                Point childPos = new Point(finalChildPosLeft, finalChildPosTop);
                childPositions.set(i, childPos);

                // finalWidth keeps the longest row; finalHeight ends as the last row's offset plus
                // its content height, without the trailing gap.
                finalWidth = Math.max(finalWidth, rowWidth);
                finalHeight = offset + rowContentHeight;

                rowViews.add(child);
            }

            // The loop only flushes a row when a child overflows, so the last row is recentered
            // here.
            layoutRow(rowViews, innerWidth, rowWidth, rowContentHeight);

            // Padding is added in main-axis terms, then resolveSize maps the extents back to width
            // and height, swapping them for vertical orientation.
            if(getOrientation() == HORIZONTAL) {
                finalWidth += getPaddingLeft() + getPaddingRight();
                finalHeight += getPaddingTop() + getPaddingBottom();
            } else {
                finalWidth += getPaddingTop() + getPaddingBottom();
                finalHeight += getPaddingLeft() + getPaddingRight();
            }

            int viewWidth = 0;
            int viewHeight = 0;
            if(getOrientation() == HORIZONTAL) {
                viewWidth = resolveSize(finalWidth, widthMeasureSpec);
                viewHeight = resolveSize(finalHeight, heightMeasureSpec);
            } else {
                viewWidth = resolveSize(finalHeight, widthMeasureSpec);
                viewHeight = resolveSize(finalWidth, heightMeasureSpec);
            }


            //MUST CALL THIS
            setMeasuredDimension(viewWidth,
                    viewHeight);
        }
    }
