/*
 * Renders a filled wave inside a circle or a square. updateShader draws one full sine period
 * across a bitmap the size of the view: first a translucent back wave, then an opaque front wave
 * shifted by a quarter period. It then wraps the bitmap in a shader that repeats horizontally.
 * onDraw fills the shape with that shader and scales and shifts it through a matrix built from the
 * ratio fields, so animating waveShiftRatio moves the wave without redrawing the bitmap. Nothing
 * is drawn until setShowWave(true) has been called and a shader exists, which onSizeChanged
 * provides.
 */
package com.jb.networkprotector.function.flowmanagement.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DensityUtils;

public class WaveView extends View {

    public static final int DEFAULT_FRONT_COLOR = Color.parseColor("#551c72b4");
    public static final int DEFAULT_BACK_COLOR = Color.parseColor("#2aacd2");
    public static final ShapeType DEFAULT_SHAPE = ShapeType.CIRCLE;

    public enum ShapeType {
        CIRCLE, SQUARE
    }

    private ShapeType shapeType;

    // drawing tools
    private BitmapShader waveShader;
    /**
     * Fills the shape; its shader is the wave bitmap.
     */
    private Paint wavePaint;

    /**
     * Created on the first setBorder call; while it is null, the border width counts as 0.
     */
    private Paint borderPaint;

    /**
     * Reused on each frame to position the shader.
     */
    private Matrix matrix;

    // shader matrix
    private float waterLevel;
    private float waveShiftRatio = 0f;
    private float waterLevelRatio = 0.2f;
    /**
     * 0.02 is the amplitude baked into the bitmap, so this value gives a vertical scale of 1 in
     * onDraw.
     */
    private float amplitudeRatio = 0.02f;
    /**
     * 1.0 keeps one sine period per view width.
     */
    private float waveLengthRatio = 1.0f;

    // if show default wave
    private boolean showWave;

    // wave colors
    private int frontColor = DEFAULT_FRONT_COLOR;
    private int backColor = DEFAULT_BACK_COLOR;
    // true once setWaveColor has been called; until then the built-in gradients are drawn
    private boolean customWaveColor;


    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        shapeType = DEFAULT_SHAPE;
        matrix = new Matrix();

        // set the paint for wave
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        // Equal values skip invalidate, so repeated animator values that change nothing cause no
        // redraw.
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }

    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        if (this.waterLevelRatio != waterLevelRatio) {
            this.waterLevelRatio = waterLevelRatio;
            invalidate();
        }
    }

    public float getAmplitudeRatio() {
        return amplitudeRatio;
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        if (this.amplitudeRatio != amplitudeRatio) {
            this.amplitudeRatio = amplitudeRatio;
            invalidate();
        }
    }

    public float getWaveLengthRatio() {
        return waveLengthRatio;
    }

    public void setWaveLengthRatio(float waveLengthRatio) {
        // No invalidate here; the new ratio applies on the next draw.
        this.waveLengthRatio = waveLengthRatio;
    }

    /**
     * Set if show wave or not.
     *
     * @param showWave true if needed to show default wave.
     */
    public void setShowWave(boolean showWave) {
        // No invalidate here; the change shows on the next draw.
        this.showWave = showWave;
    }

    /**
     * Set the width and color of the border.
     *
     * @param borderWidth in pixel
     * @param borderColor
     */
    public void setBorder(int borderWidth, int borderColor) {
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
        }
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    /**
     * Set the color of the wave.
     *
     * @param front front wave color
     * @param back  back wave color
     */
    public void setWaveColor(int front, int back) {
        this.frontColor = front;
        this.backColor = back;
        this.customWaveColor = true;
        // Dropped so that onDraw never uses the shader with the old colors; updateShader rebuilds
        // it at once.
        this.waveShader = null;
        updateShader();
        invalidate();
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap matches the view size, so it is rebuilt on every size change.
        updateShader();
    }

    /**
     * Depth of the wave surface from the top, as a fraction of the height; 0.2 places it 20% down,
     * with everything below it filled.
     */
    private double waterRatio = 0.2f;
    private double angularFrequency;
    private float amplitudePx;

    public void setWaterRatio(double waterRatio) {
        // Only invalidates. The level lives in the bitmap, which only updateShader rebuilds, so
        // the new level shows after the next size change, setWaveColor call or call to the
        // two-argument overload.
        if (this.waterRatio != waterRatio) {
            this.waterRatio = waterRatio;
            invalidate();
        }
    }

    public void setWaterRatio(double waterRatio, boolean needRefresh) {
        // Rebuilds the bitmap and redraws even when the ratio is unchanged.
        this.waterRatio = waterRatio;

        updateShader();
        invalidate();
    }

    private float viewWidth;

    private void updateShader() {
        // One full sine period spans the width: at the column equal to the width, the phase
        // reaches 2π.
        angularFrequency = 2 * Math.PI / getWidth();

        // Example with height 200 and waterRatio 0.2: the amplitude is 4 px and the water level is
        // 40 px, so the surface moves between 36 and 44.
        amplitudePx = getHeight() * 0.02f;

        float waterLevel = (float) (getHeight() * waterRatio);
        this.waterLevel = waterLevel;
        viewWidth = getWidth();

        // Falls back to 240 dp when the view is not measured yet, since createBitmap rejects a
        // zero size.
        int bitmapWidth = getWidth() == 0 ? DensityUtils.dpToPx(240) : getWidth();
        int bitmapHeight = getHeight() == 0 ? DensityUtils.dpToPx(240) : getHeight();


        Bitmap waveBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(waveBitmap);

        // the upper Paint
        Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {
            {
                // Without setWaveColor, the back wave uses a built-in, half-transparent vertical
                // gradient; after it, the back wave is one solid color.
                Shader mShader = new LinearGradient(
                        0, 0, 0, bitmapHeight,
                        customWaveColor ? new int[]{backColor, backColor} : new int[]{0x80946af3, 0x80cc83f2},
                        null,
                        Shader.TileMode.CLAMP);

                setShader(mShader);
            }
        };

        int sampling = getWidth() + 1;
        int drawBottom = getHeight() + 1;

        float[] pointsY = new float[sampling];
        for (int i = 0; i < sampling; i++) {
            // Each column is filled from the sine surface down past the bottom edge, so the bitmap
            // holds water below the curve and transparency above it.
            float fx1 = (float) (waterLevel + amplitudePx * Math.sin(i * angularFrequency));
            canvas.drawLine(i, fx1, i, drawBottom, shaderPaint);

            // Kept so the front wave can reuse the same samples at a shifted index.
            pointsY[i] = fx1;
        }


        // the main Paint
        Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {
            {
                Shader mShader = new LinearGradient(
                        0, 0, 0, bitmapHeight,
                        customWaveColor ? new int[]{frontColor, frontColor} : new int[]{0xff946af3, 0xffcc83f2},
                        null,
                        Shader.TileMode.CLAMP);

                setShader(mShader);
            }
        };

        // Example for width 400: the offset is 100 and there are 401 samples, so column 0 takes
        // pointsY[100], a quarter period ahead. Near the right edge, the index wraps back to the
        // start through the modulo.
        int offset = (int) (viewWidth / 4);
        // 错开四分之一个正弦周期

        for (int i = 0; i < sampling; i++) {
            int indexId = (i + offset) % sampling;
            canvas.drawLine(i, pointsY[indexId], i, drawBottom, mainPaint);
        }

        // REPEAT lets the shifted shader tile the single period horizontally; CLAMP extends the
        // top and bottom rows vertically.
        waveShader = new BitmapShader(waveBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);

        wavePaint.setShader(waveShader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // modify paint shader according to
        // shapeType, waveShiftRatio, waterLevelRatio, amplitudeRatio, waveLengthRatio
        // properties
        if (showWave && waveShader != null) {
            // first call after updateShader
            if (wavePaint.getShader() == null) {
                // Restores the shader after an earlier frame cleared it in the else branch.
                wavePaint.setShader(waveShader);
            }
            // modify paint shader by set matrix of it
            matrix.setScale(waveLengthRatio / 1.0f, amplitudeRatio / 0.02f, 0, waterLevel);
            // shift the wave horizontally
            matrix.postTranslate(waveShiftRatio * getWidth(), 0);

            // Scaling is about (0, waterLevel), so the water level stays in place. An
            // amplitudeRatio of 0.04 gives a y-scale of 2 and doubles the wave's height. A
            // waveShiftRatio of 0.5 shifts the wave half a period, and 1.0 shifts it a full period
            // back to the start.
            waveShader.setLocalMatrix(matrix);

            float borderWidth = borderPaint == null ? 0 : borderPaint.getStrokeWidth();
            switch (shapeType) {
                case CIRCLE:
                    // draw border
                    if (borderWidth > 0) {
                        // Example with width 200 and border 4: the border circle has radius 97 and
                        // the content circle radius 96, both centered on the view.
                        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, (getWidth() - borderWidth) / 2.0f - 1.0f, borderPaint);
                    }
                    // draw inner content
                    float radius = getWidth() / 2.0f - borderWidth;
                    canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, radius, wavePaint);
                    break;
                case SQUARE:
                    // draw border
                    if (borderWidth > 0) {
                        // Inset by half the stroke, so the border stroke stays within the view.
                        canvas.drawRect(
                                borderWidth / 2.0f,
                                borderWidth / 2.0f,
                                getWidth() - borderWidth / 2.0f - 0.5f,
                                getHeight() - borderWidth / 2.0f - 0.5f,
                                borderPaint);
                    }
                    // draw inner content
                    canvas.drawRect(
                            borderWidth,
                            borderWidth,
                            getWidth() - borderWidth,
                            getHeight() - borderWidth,
                            wavePaint);
                    break;
            }
        } else {
            // Clearing the shader here makes the restore branch above reinstall waveShader when
            // the wave is shown again.
            wavePaint.setShader(null);
        }
    }

}
