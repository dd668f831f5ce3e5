/*
 * Builds one horizontal row of a function list: an icon and two text lines, inflated from a layout
 * into the view itself. The constructor inflates the layout, binds the child views and only then
 * applies the XML attributes, because that step writes into those children. The public setters
 * change the same three values later, and the row's height is fixed whatever its content.
 */
package com.jb.networkprotector.homex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.R;

import unnamed.DensityUtils;

public class FunctionItemView extends LinearLayout {

    private ImageView iconView;
    private TextView nameView;
    private TextView desView;

    private Context context;

    public FunctionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this view as the root attaches the layout's children directly to it, so
        // findViewById in bindViews can reach them.
        inflate(context, R.layout.view_index_function_item, this);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.drawable.selector_home_function_item_blue);
        bindViews();
        // Must follow bindViews, because until then the icon and text fields are still null.
        applyAttributes(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super measures the children with the incoming specs first. The next call replaces that
        // result with the spec's width and a fixed 60 dp height, so taller content gets no more
        // room.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                DensityUtils.dpToPx(60.0F));
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FunctionItemView);

        // Index 0 holds the icon. Without that attribute the launcher icon is shown.
        int iconRes = a.getResourceId(0, R.mipmap.ic_launcher);
        iconView.setImageResource(iconRes);

        String name = a.getString(1);
        // A missing or empty name leaves whatever text the layout defines. The description below
        // follows the same rule.
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }

        String des = a.getString(2);
        if(!TextUtils.isEmpty(des)) {
            desView.setText(des);
        }

        // The typed array comes from a pool and must be recycled once every value has been read.
        a.recycle();
    }

    private void bindViews() {
        iconView = (ImageView) findViewById(R.id.iv_item_new1);
        nameView = (TextView) findViewById(R.id.tv_item_new1);
        desView = (TextView) findViewById(R.id.tv_item_new2);
    }

    public void setFunctionIcon(@DrawableRes int res) {
        iconView.setImageResource(res);
    }

    public void setFunctionName(CharSequence name) {
        nameView.setText(name);
    }

    public void setFunctionDes(CharSequence des) {
        desView.setText(des);
    }
}
