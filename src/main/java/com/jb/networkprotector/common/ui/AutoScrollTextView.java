/*
 * Paints its text as one line that slides in from the left. onDraw places it at x = scrollOffset -
 * textWidth, and while the public scrolling flag is true each frame moves it speed pixels right
 * and asks for another frame until the offset reaches the text width. Every constructor calls
 * initScroll to capture the text, paint, width and baseline, and stopScroll clears the flag and
 * repaints.
 */
package com.jb.networkprotector.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

// 自动滚动的TextView
public class AutoScrollTextView extends TextView {

    public static final String TAG = AutoScrollTextView.class.getSimpleName();

    private Paint paint = null;
    private String text = ""; // 显示内容
    private int speed = 30; // 滚动速度

    private float textWidth = 0;
    private float scrollOffset = 0;
    private float baseline = 0;

    public boolean scrolling = false; // 是否滚动

    public AutoScrollTextView(Context context) {
        super(context);
        initScroll();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroll();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroll();
    }

    // 初始化
    public void initScroll() {
        paint = getPaint();
        paint.setColor(getCurrentTextColor());
        // Text and width are a snapshot, so text set later is not painted until initScroll runs
        // again.
        text = this.getText().toString();
        textWidth = paint.measureText(text);
        scrollOffset = 0;
        // Approximates the first baseline as one text size below the top padding.
        baseline = getTextSize() + getPaddingTop();
    }

    // 停止滚动
    public void stopScroll() {
        scrolling = false;
        this.invalidate();
    }

    // 设置滚动速度
    public void setVelocity(int vel) {
        speed = vel;
    }

    // 绘制
    @Override
    public void onDraw(Canvas canvas) {
        float xoff = 0;
        float yoff = 0;
        // super.onDraw is never called, so TextView's own rendering is replaced; with scrollOffset
        // 0 the text lies wholly left of the view.
        float x = xoff - textWidth + scrollOffset;
        float y = yoff + baseline;

        canvas.drawText(text, x, y, paint);

        if (scrolling) {
            // With textWidth 100 and speed 30 the offset goes 30, 60, 90, then min(120, 100) =
            // 100, which reaches the last branch and stops scrolling with the text's left edge at
            // x = 0.
            scrollOffset = Math.min(scrollOffset + speed, textWidth);
            if (scrollOffset < textWidth) {
                this.invalidate(); // 重绘
            } else if (scrollOffset > textWidth) {
                scrollOffset = textWidth;
                this.invalidate();
            } else {
                this.stopScroll();
            }
        }
    }
}
