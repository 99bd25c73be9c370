/*
 * Shows a row made of a text label, an icon and a drill-down button, inflated from its own layout
 * into this LinearLayout by each of the three constructors. Callers fill it through setText,
 * setBackground, setType and setCallBackListener, and pressing the drill-down button sends the
 * stored safety type and the label's current text to the listener.
 */
package obnetec.childworld.ui.generalControls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import obnetec.childworld.R;
import obnetec.childworld.api.classes.Safety.EnumSafetyType;
import obnetec.childworld.custom.ObnetecButton;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.interfaces.OnMoreInfoCustomButtonListener;

public class ControlButtonMoreInfo extends LinearLayout {

    ObnetecTextView mTextView;
    ObnetecButton drillDownButton;
    ImageView iconImage;
    /**
     * Holds whatever setType last stored; it stays null until then and is passed to the listener
     * as is.
     */
    EnumSafetyType mEnumSafetyType;
    OnMoreInfoCustomButtonListener callBackListener;

    public ControlButtonMoreInfo(Context context) {
        super(context);
        init(context);
    }

    public ControlButtonMoreInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ControlButtonMoreInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Overloads the platform setBackground with an int resource id, but changes the icon image,
     * not the view's own background.
     */
    public void setBackground(int resourceId) {
        iconImage.setImageResource(resourceId);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setType(EnumSafetyType type) {
        mEnumSafetyType = type;
    }

    public void setCallBackListener(OnMoreInfoCustomButtonListener listener) {
        callBackListener = listener;
    }

    public void setEmpty() {
        // INVISIBLE rather than GONE, so the emptied control keeps its size in the layout.
        mTextView.setVisibility(View.INVISIBLE);
        iconImage.setVisibility(View.INVISIBLE);
        drillDownButton.setVisibility(View.INVISIBLE);
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.control_button_more_info, this, true);

        drillDownButton = (ObnetecButton) root.findViewById(R.id.drillDownButton);
        mTextView = (ObnetecTextView) root.findViewById(R.id.text);
        iconImage = (ImageView) root.findViewById(R.id.iconImage);

        drillDownButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read at click time, so later setType or setText calls change
                // what is reported; the listener is called directly, so setCallBackListener has to
                // run before the button can be pressed.
                callBackListener.onClick(mEnumSafetyType, mTextView.getText().toString());
            }
        });
    }//end Init


}
