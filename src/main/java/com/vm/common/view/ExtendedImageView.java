/*
 * Measures an image view so that its height follows the drawable's aspect ratio at the width it is
 * given. This happens only when the adjust_view_height attribute is set and a drawable is present.
 * Otherwise the normal ImageView measuring applies.
 */
package com.vm.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.vm.common.R;

/**
 * <p>
 * ImageView that has a feature to adjust the height of the view with respect to the image width
 * </p>
 */
public class ExtendedImageView extends ImageView{

	
	private boolean mAdjustViewHeight;
	
    
    public ExtendedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ExtendedImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        
        TypedArray a = context.obtainStyledAttributes(
                                attrs, R.styleable.ExtendedImageView, defStyle, 0);
        
        // Defaults to false, so the view measures like a plain ImageView unless the attribute is
        // set.
        mAdjustViewHeight = a.getBoolean(R.styleable.ExtendedImageView_adjust_view_height, false);
        
        a.recycle();
    }
    
    /**
     * This constructor reads no attributes, so height adjustment stays off.
     */
    public ExtendedImageView(Context context) {
        super(context);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	Drawable drawable = getDrawable();
    	int width, height;

    	if (drawable != null
    		&& mAdjustViewHeight) {
    		
    		width = View.MeasureSpec.getSize(widthMeasureSpec);
    	
    		int drwWidth = drawable.getIntrinsicWidth();
    		int drwHeight = drawable.getIntrinsicHeight();
    		
    		// Non-positive sizes, including a drawable with no intrinsic size, fall through to
    		// normal measuring. For example, width 300 with a 200x100 drawable gives
    		// ceil(300*100/200) = 150.
    		if (width > 0 && drwHeight > 0 && drwWidth > 0) {
    			
    			height = (int) Math.ceil((float) width * (float) drwHeight / (float) drwWidth);
    		
    			setMeasuredDimension(width, height);
    			return;
    		}
    	}
    	
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    }
}
