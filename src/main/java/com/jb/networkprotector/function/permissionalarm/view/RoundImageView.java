/*
 * ImageView in which every way of setting an image (resource, drawable or bitmap) ends in a
 * RoundBitmapDrawable built from a border colour, a border width and a circle flag. The
 * one-argument overrides take those three values from fields, which come from XML attributes or
 * the setters, while the four-argument overloads take them as parameters. A null drawable is
 * replaced by the default_icon bitmap before it is wrapped.
 */
package com.jb.networkprotector.function.permissionalarm.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

import unnamed.BitmapHelper;

public class RoundImageView extends AppCompatImageView {
    private int borderColor;
    private int borderWidth;
    /**
     * The one-argument constructor reads no attributes, so such a view keeps border colour 0
     * (transparent), width 0 and false until a setter changes them.
     */
    private boolean circle = false;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * The superclass constructor runs before this, so any android:src it loaded was drawn with the
     * default fields. Reading src again and setting it here applies the XML values. Only
     * java.lang.Error is caught, so a RuntimeException reaches the constructor's caller.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        try {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.round_imageview);
            // Reads by position in the round_imageview array: 0 is the colour, 1 is a dimension
            // cut down to int pixels, and 2 is the circle flag.
            borderColor = array.getColor(0, Color.TRANSPARENT);
            borderWidth = (int) array.getDimension(1, 0);
            circle = array.getBoolean(2, false);
            array.recycle();
            int src = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", -1);
            if (src != -1) {
                setImageResource(src, borderColor, borderWidth, circle);
            }
        } catch (java.lang.Error e) {
            e.printStackTrace();
        }
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse. Like the
     * other setters, this only stores the value, and it takes effect on the next setImage call,
     * not on the image already shown.
     */
    public void setBorderColor(String borderColor) {
        this.borderColor = Color.parseColor(borderColor);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    @Override
    public void setImageResource(int resId) {
        setImageResource(resId, this.borderColor, this.borderWidth, this.circle);
    }

    public void setImageResource(int resId, int border_color, int border_width, boolean circle) {
        Resources resources = getResources();
        setImageDrawable(resources.getDrawable(resId), border_color, border_width, circle);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        setImageDrawable(drawable, this.borderColor, this.borderWidth, this.circle);
    }

    public void setImageDrawable(Drawable drawable, int borderColor, int borderWidth, boolean circle) {
        Bitmap bitmap = toBitmapOrDefault(drawable);
        setImageBitmap(bitmap, borderColor, borderWidth, circle);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, this.borderColor, this.borderWidth, this.circle);
    }

    public void setImageBitmap(Bitmap bitmap, int border_color, int border_width, boolean circle) {
        RoundBitmapDrawable drawable = new RoundBitmapDrawable(bitmap, border_color, border_width, circle);
        // Calls the superclass version so the wrapped drawable does not go back through the
        // overridden setImageDrawable, which would convert it to a bitmap and wrap it again.
        super.setImageDrawable(drawable);
    }

    private static Bitmap toBitmapOrDefault(Drawable drawable) {
        if (null == drawable) {
            // The cast expects default_icon to load as a BitmapDrawable, and it throws
            // ClassCastException otherwise.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ContextCompat.getDrawable(TheApplication.getAppContext(), R.drawable.default_icon);
            return bitmapDrawable.getBitmap();
        } else {
            return BitmapHelper.toBitmap(drawable);
        }
    }
}
