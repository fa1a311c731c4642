package com.pritedex.flextour4;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ConfigurableScrollView extends ScrollView {

    private Rect storedRect;
    private int scrollOffset = 0;

    public ConfigurableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        storedRect = new Rect(0,0,0,0);
    }

    //The offset is how many extra pixels below the stored rect the scroll should reach
    public void setScrollOffset(int offset, Rect rct){
        scrollOffset = offset;

        // A null rect keeps the previous one. Until a rect is given, the stored rect is empty at
        // 0,0.
        if(rct != null){
            storedRect = rct;
        }
    }

    /**
     * The focused child's rect is ignored. The scroll always targets the stored rect stretched
     * down by scrollOffset; for example, bottom 400 with offset 120 aims at 520.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        //The stored rect is used instead of the passed one, extended by the offset
        Rect scrollRect = new Rect(storedRect.left, storedRect.top, storedRect.right, storedRect.bottom+scrollOffset);

        return super.computeScrollDeltaToGetChildRectOnScreen(scrollRect);
    }
}
