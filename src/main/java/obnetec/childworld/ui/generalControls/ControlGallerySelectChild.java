/*
 * Shows one family member from the session's customer info as a picture and first name, with a
 * select button that reports that member to a listener. A caller builds the view, sets the
 * listener with setSelectChildCallBack and calls setChild with a list position; the two calls may
 * come in either order as long as both happen before the button is pressed.
 */
package obnetec.childworld.ui.generalControls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import obnetec.childworld.R;
import obnetec.childworld.api.classes.CustomerInfo.ClsMember;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.session.SessionDataManager;

public class ControlGallerySelectChild extends LinearLayout {

    ImageView childImage;
    ObnetecTextView nameTextView;
    Button childSelectButton;
    SelectChildListener mCallBack;

    public ControlGallerySelectChild(Context context) {
        super(context);
        init(context);
    }

    public ControlGallerySelectChild(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ControlGallerySelectChild(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.control_gallery_select_child,this,true);
        childImage = (ImageView)root.findViewById(R.id.childImage);
        nameTextView = (ObnetecTextView)root.findViewById(R.id.nameTextView);
        childSelectButton = (Button)root.findViewById(R.id.childSelectButton);
    }

    public void setChild(int index) {
        // The index is a position in the session's member list and must be in range for it; the
        // member is held in a final local, so the click handler keeps reporting this member even
        // if the session list changes later.
        final ClsMember mCurrentClsMember = SessionDataManager.getCustomerInfo().getArrLstMembers().get(index);
        nameTextView.setText(mCurrentClsMember.getFirstName());
        // Picture choice: the member's round bitmap when it has images, otherwise the boy avatar
        // for a male member and the girl avatar for anyone else.
        if (mCurrentClsMember.HasImages(mCurrentClsMember)) {
            childImage.setImageBitmap(mCurrentClsMember.getBitmapRound());
        } else if (mCurrentClsMember.isMale()) {
            childImage.setImageResource(R.drawable.menu_avatar_boy);
        } else {
            childImage.setImageResource(R.drawable.menu_avatar_girl);
        }
        nameTextView.setText(mCurrentClsMember.getFirstName());

        childSelectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the member's own getIndex value, not the list position given to setChild,
                // and reads mCallBack only at click time.
                mCallBack.selectChildFromGallery(mCurrentClsMember.getIndex());
            }
        });
    }

    public void setSelectChildCallBack(SelectChildListener callBack){
        mCallBack = callBack;
    }

    public  interface SelectChildListener{
        public void selectChildFromGallery(int index);
    }
}
