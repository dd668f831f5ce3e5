/*
 * Draws a row of five stars, each full, half or blank according to a float score. Star size comes
 * from the full-star drawable's intrinsic size, and each star occupies its width plus a 3dp gap.
 * setScore stores the score and requests a redraw through postInvalidate, which may be called from
 * any thread.
 */
package com.jb.networkprotector.function.fakefullscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jb.networkprotector.R;

import unnamed.DensityUtils;

/**
 * 按分数显示5颗星星（满星、半星、空星）
 */
public class ShuffleStartView extends View {
    private Drawable fullStarDrawable;
    private Drawable halfStarDrawable;
    private Drawable blankStarDrawable;

    private int starWidth;
    private int starHeight;
    /**
     * 分数
     */
    private float score;
    private int starSpacing;

    private int totalWidth;

    public ShuffleStartView(Context context) {
        super(context);
        init();
    }

    public ShuffleStartView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    private void init() {
        Resources res = getResources();
        fullStarDrawable = res.getDrawable(R.drawable.star_full);
        halfStarDrawable = res.getDrawable(R.drawable.star_half);
        blankStarDrawable = res.getDrawable(R.drawable.star_blank);

        starSpacing = DensityUtils.dp2px(3f);
        starHeight = fullStarDrawable.getIntrinsicHeight();
        starWidth = fullStarDrawable.getIntrinsicWidth();

        fullStarDrawable.setBounds(0, 0, starWidth, starHeight);
        halfStarDrawable.setBounds(0, 0, starWidth, starHeight);
        blankStarDrawable.setBounds(0, 0, starWidth, starHeight);

        // The gap is counted after all five stars, the last one included: 20px stars with a 3px
        // gap give (20 + 3) * 5 = 115px.
        totalWidth = (starWidth + starSpacing) * 5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the view always reports this fixed size.
        setMeasuredDimension(totalWidth, starHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 5; i++) {
            drawStar(canvas, i);
        }
    }

    private void drawStar(Canvas canvas, int index) {
        // Saving and restoring the canvas undoes the translate, so each star is offset from the
        // left edge instead of from the previous star.
        int saveCount = canvas.save();
        int offset = (starWidth + starSpacing) * index;
        canvas.translate(offset, 0);
        // pos is the score left over for this star. With score 3.4, index 2 gives 1.4 (full),
        // index 3 gives 0.4 (half) and index 4 gives -0.6 (blank). A remainder of exactly 0.5
        // draws half; anything above it draws full.
        float pos = score - index;
        if (pos <= 0) {
            blankStarDrawable.draw(canvas);
        } else if (pos <= 0.5f) {
            halfStarDrawable.draw(canvas);
        } else {
            fullStarDrawable.draw(canvas);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Scores of 5 or more draw five full stars; 0 or less draws five blank ones.
     */
    public void setScore(float score) {
        this.score = score;
        this.postInvalidate();
    }

    public float getScore() {
        return score;
    }


}
