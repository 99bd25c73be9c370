/*
 * Shows a tooltip layout that moves itself in front of its siblings and then hides itself three
 * seconds after it is constructed.
 */
package obnetec.childworld.ui.generalControls;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import obnetec.childworld.R;

public class ControlToolTip extends LinearLayout {



    public ControlToolTip(Context context) {
        super(context);
        init(context);
    }

    public ControlToolTip(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ControlToolTip(Context context, AttributeSet attrs){
        super (context, attrs);
        init(context);

    }


    public void init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so hiding root hides the whole
        // control.
        final View root = inflater.inflate(R.layout.control_tool_tip,this,true);

        //region Auto hide self after 3 seconds
        root.bringToFront();
        // The Handler is bound to the looper of the constructing thread, normally the main thread;
        // the delay counts from init, not from when the tooltip first appears, and GONE also frees
        // its layout space.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                root.setVisibility(GONE);
            }
        }, 3000);




        //endregion


    }


}
