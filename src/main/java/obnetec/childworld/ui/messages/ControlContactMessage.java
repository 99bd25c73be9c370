package obnetec.childworld.ui.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obnetec.childworld.R;
import obnetec.childworld.custom.UIUtils;

/**
 * Compound view with an icon, author, date and message. It serves both as a question/answer bubble
 * and as a recommendation card.
 */
public class ControlContactMessage extends RelativeLayout {

    private Context mContext;
    private ImageView mImgIcon;
    private TextView mTxtAuthor;
    private TextView mTxtDate;
    private TextView mTxtMessage;
    private View mViewTitleSpacer;


    public ControlContactMessage(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ControlContactMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ControlContactMessage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * All constructors funnel here. attrs and defStyle are passed in but not read.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;

        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's children to it, so the
        // lookups below search those children.
        View v = li.inflate(R.layout.obnetec_view_contact_message, this);

        mImgIcon = (ImageView) v.findViewById(R.id.imgContMsgIcon);
        mTxtAuthor = (TextView) v.findViewById(R.id.txtContMsgAuthor);
        mTxtDate = (TextView) v.findViewById(R.id.txtContMsgDate);
        mTxtMessage = (TextView) v.findViewById(R.id.txtContMsgMessage);
        // Long messages scroll inside the TextView instead of making the view grow.
        mTxtMessage.setMovementMethod(new ScrollingMovementMethod()); // make scrollable
        mViewTitleSpacer = v.findViewById(R.id.viewContMsgTitleSpacer);
    }

    /**
     * The bold font is applied only for answers. Nothing here resets the typeface, so a view that
     * once showed an answer keeps bold text.
     */
    public void setData(String author, String date, String message, boolean isAnswer)  {
        if(isAnswer){
            mTxtAuthor.setTypeface(UIUtils.getBoldFont(mContext));
            mTxtDate.setTypeface(UIUtils.getBoldFont(mContext));
            mTxtMessage.setTypeface(UIUtils.getBoldFont(mContext));
        }
        mTxtAuthor.setText(author);
        mTxtDate.setText(date);
        mTxtMessage.setText(message);
        invalidate();
    }

    /**
     * Recommendation mode puts the title in the author slot. Date and spacer are set to GONE so
     * they take no space, and the icon is fixed.
     */
    public void setRecomendationData(String title, String longDescription) {
        mTxtMessage.setTypeface(UIUtils.getBoldFont(mContext));
        mTxtAuthor.setTypeface(UIUtils.getBoldFont(mContext));
        mTxtMessage.setText(longDescription);
        mTxtAuthor.setText(title);
        mTxtDate.setVisibility(View.GONE);
        mViewTitleSpacer.setVisibility(View.GONE);
        mImgIcon.setImageResource(R.drawable.main_message_icon);
    }

    public void setIcon(Bitmap bitmap) {
        mImgIcon.setImageBitmap(bitmap);
    }
    public void setResourceIcon(boolean isMale) {
        if (isMale) {
            mImgIcon.setImageResource(R.drawable.menu_avatar_boy);
        } else {
            mImgIcon.setImageResource(R.drawable.menu_avatar_girl);
        }
    }

}
