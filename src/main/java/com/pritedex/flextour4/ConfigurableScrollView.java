package com.pritedex.flextour4;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ConfigurableScrollView extends ScrollView {

    private Rect rect2;
    private Context ctx;
    private int scrollOffset = 0;

    public ConfigurableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        rect2 = new Rect(0,0,0,0);
    }

    //The offset is how many extra pixels below the stored rect the scroll should reach
    public void setScrollOffset(int offset, Rect rct){
        scrollOffset = offset;

        // A null rect keeps the previous one. Until a rect is given, the stored rect is empty at
        // 0,0.
        if(rct != null){
            rect2 = rct;
        }
    }

    /**
     * The focused child's rect is ignored. The scroll always targets the stored rect stretched
     * down by scrollOffset; for example, bottom 400 with offset 120 aims at 520.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        int offset = this.scrollOffset;

        //The stored rect is used instead of the passed one, extended by the offset
        Rect rect3 = new Rect(rect2.left, rect2.top, rect2.right, rect2.bottom+offset);

        return super.computeScrollDeltaToGetChildRectOnScreen(rect3);
    }
}
