/*
 * Flow layout: onMeasure and onLayout walk the visible children by the same rules. A new line
 * starts when the next child would overrun the inner width, and the walk stops at maxShowLines.
 * Measuring sums the line heights for the view's height; layout places children at those positions
 * and collapses the rest to zero size. The setters change the spacing or the line cap and request
 * a new layout.
 */
package com.app.huibo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right, wrapping to new lines; lines past maxShowLines are hidden. */
public class AutoLineFeedWidget extends ViewGroup {

    private int horizontalSpacing;
    private int verticalSpacing;
    private int maxShowLines = Integer.MAX_VALUE;

    public AutoLineFeedWidget(Context context) {
        super(context);
    }

    public AutoLineFeedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpacing(int horizontal, int vertical) {
        horizontalSpacing = horizontal;
        verticalSpacing = vertical;
        requestLayout();
    }

    public void setMaxShowLines(int lines) {
        maxShowLines = lines;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so all children fall on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, lineHeight = 0, lines = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // x already includes the spacing after the previous child. Example: inner width 100,
            // spacing 10, three children 40 wide. The first two bring x to 100; the third gives
            // 100 + 40 = 140 > 100 and starts line two. The x > 0 test lets a child wider than the
            // line sit alone on it.
            if (lines == 0 || (x > 0 && x + w > maxWidth)) {
                // With a cap of 0 the first child already breaks, so the height is only the
                // padding.
                if (lines == maxShowLines) {
                    break;
                }
                // A finished line's height is added only when the next line begins. The last line
                // is added after the loop.
                height += (lines > 0 ? lineHeight + verticalSpacing : 0);
                lines++;
                x = 0;
                lineHeight = 0;
            }
            x += w + horizontalSpacing;
            // Subtracting the trailing spacing gives a width of 90 in the example above.
            width = Math.max(width, x - horizontalSpacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = getPaddingTop(), lineHeight = 0, lines = 0;
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            // Once full is set, every later visible child is collapsed, so hidden lines stay
            // hidden even if a later child would fit.
            if (full || lines == 0 || (x > 0 && x + w > maxWidth)) {
                if (full || lines == maxShowLines) {
                    full = true;
                    child.layout(0, 0, 0, 0);
                    continue;
                }
                y += (lines > 0 ? lineHeight + verticalSpacing : 0);
                lines++;
                x = 0;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + child.getMeasuredHeight());
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
