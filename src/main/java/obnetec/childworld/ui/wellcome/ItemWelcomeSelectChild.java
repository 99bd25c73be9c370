/*
 * Builds one cell of the welcome grid: it inflates its layout into itself, shows a child's avatar
 * and first name, and turns a button tap into a change-selected-member request. setChild fills the
 * view and stores the member whose index the click handler later sends. The click casts the
 * creating context to ActivityWelcome to show that screen's progress, so the view must be created
 * with that activity.
 */
package obnetec.childworld.ui.wellcome;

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
import obnetec.childworld.net.AppNetRequests;

public class ItemWelcomeSelectChild extends LinearLayout {
    ImageView mImageViewChildAvatar;
    ImageView mImageViewChildPlaceholder;
    Button mBtnSelectedChild;
    ObnetecTextView mTxtViewName;
    /**
     * Set only by setChild, which must run before the button is tapped; the invisible padding
     * cells never receive one.
     */
    ClsMember child;

    public ItemWelcomeSelectChild(Context context) {
        super(context);
        init(context);
    }

    public ItemWelcomeSelectChild(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ItemWelcomeSelectChild(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(final Context context) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing attachToRoot as true places the inflated layout inside this LinearLayout, so the
        // lookups below search its new children.
        final View view = li.inflate(R.layout.item_welcome_select_child, this, true);

        mImageViewChildAvatar = (ImageView) view.findViewById(R.id.imageViewItemWelcomeSelectChildAvatar);
        mImageViewChildPlaceholder = (ImageView) view.findViewById(R.id.imageViewItemWelcomeSelectChildPlaceholder);
        mTxtViewName = (ObnetecTextView) view.findViewById(R.id.nameTextView);
        mBtnSelectedChild = (Button) view.findViewById(R.id.childSelectButton);

        mBtnSelectedChild.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityWelcome) context).showProgress(true);
                // The reply arrives later as an OnChangeSelectedFamilyMemberReturn bus event
                // handled by ActivityWelcome.
                AppNetRequests.getInstance().changeSelectedFamilyMember(child.getIndex());
            }
        });
    }

    public void setChild(ClsMember aChild) {
        this.child = aChild;
        // A member with images shows its round bitmap. Otherwise the placeholder is hidden and a
        // boy or girl drawable is chosen by isMale.
        if (aChild.HasImages(aChild)) {
            mImageViewChildAvatar.setImageBitmap(aChild.getBitmapRound());
        }
        else {
            mImageViewChildPlaceholder.setVisibility(View.INVISIBLE);
            mImageViewChildAvatar.setImageBitmap(null);
            if (aChild.isMale()) {
                mImageViewChildAvatar.setImageResource(R.drawable.welcome_avatar_boy);
            }
            else {
                mImageViewChildAvatar.setImageResource(R.drawable.welcome_avatar_girl);
            }
        }

        mTxtViewName.setText(aChild.getFirstName());
    }
}
