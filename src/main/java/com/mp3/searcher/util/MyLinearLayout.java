/*
 * A LinearLayout that runs the normal measurement pass, then reports a size 300 pixels smaller in
 * each direction than the size the parent offered.
 */
package com.mp3.searcher.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {
    private static String LOG_TAG = MyLinearLayout.class.getName();

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Static, so one count is shared by every instance and keeps rising for the life of the
     * process.
     */
    static int called = 0;
    @Override
    public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
           L.d(LOG_TAG,"CALLED" + called++);
           int width = getMeasuredWidth();
           int height = getMeasuredHeight();          
           L.d(LOG_TAG,"widthadsf: " + width);
           L.d(LOG_TAG, "heightasdf: " + height);
           int screenWidth = getResources().getDisplayMetrics().widthPixels;
           // Uses the parent's spec sizes, not the children's measured size: a 1080 by 1920 spec
           // yields 780 by 1620. A spec below 300 gives a negative size, and the result of
           // super.onMeasure is replaced.
           setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec)-300, MeasureSpec.getSize(heightMeasureSpec)-300);
           width = getMeasuredWidth();
           height = getMeasuredHeight();
           L.d(LOG_TAG,"setMeasuredDimension: " + width);
           L.d(LOG_TAG, "setMeasuredDimension: " + height);

    }

}
