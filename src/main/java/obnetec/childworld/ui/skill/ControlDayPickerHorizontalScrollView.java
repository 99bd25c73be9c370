/*
 * Horizontal strip that lays out every item of a ControlDateSelector.dateAdapter at once, without
 * view recycling. setAdapter clears the single child container and re-adds all items, inserting
 * each at index 0, so the last adapter item ends up leftmost. Any exception while filling is
 * caught and printed, which can leave the strip partly filled.
 */
package obnetec.childworld.ui.skill;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class ControlDayPickerHorizontalScrollView extends HorizontalScrollView {


    ControlDateSelector.dateAdapter mAdapter;
    public ControlDayPickerHorizontalScrollView(Context context) {
        super(context);
    }

    public ControlDayPickerHorizontalScrollView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlDayPickerHorizontalScrollView(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(ControlDateSelector.dateAdapter adapter){
        setScrollBarSize(0);//remove scroll bar
        mAdapter = adapter;
        try {
            fillViewWithAdapter(adapter);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void fillViewWithAdapter(ControlDateSelector.dateAdapter adapter){
        // The layout must give this scroll view a ViewGroup as its first child; the items are
        // placed inside it.
        ViewGroup parent = (ViewGroup) getChildAt(0);
        parent.removeAllViews();
        int itemCount = adapter.getCount();
        for(int i = 0; i < itemCount; ++i) {
            View item = adapter.getView(i, null, parent);
            // Inserting at 0 reverses the order: for a 30-day month the children read 30, 29 and
            // so on down to 1.
            parent.addView(item, 0);
        }
    }
}
