/*
 * A share panel for a growth image. The host hands in a bitmap with setGrowth, and the email, SMS
 * and WhatsApp buttons pass that bitmap to ShareUtils. The Facebook button is forwarded to a
 * listener the host registers. The close button slides the panel's container out and then empties
 * it. The single onClick dispatches every button by view id.
 */
package obnetec.childworld.ui.growth;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import obnetec.childworld.R;
import obnetec.childworld.tools.ShareUtils;
import obnetec.childworld.ui.animation.SlideAnimation;

public class ControlGrowthShare extends LinearLayout implements View.OnClickListener {

	public static final String TAG = "ControlGrowthShare";

	ShareDialogListener mCallback;

	ImageView mImgViewShareGrowth;

	ImageButton mBtnGrowthShareEmail;

	ImageButton mBtnGrowthShareSms;

	ImageButton mBtnGrowthShareWhatsUp;

	ImageButton mBtnGrowthShareFacebook;

	ImageButton mBtnCloseGrowthShareControl;

	Bitmap mGrowthBitmap;

	View rootView;

	Context context;

	public ControlGrowthShare(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ControlGrowthShare(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Inflating with attachToRoot true adds the layout's children to this LinearLayout and returns
	 * this view itself, so rootView and this are the same object.
	 */
	public void init(Context context) {

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rootView = inflater.inflate(R.layout.share_control_growth, this, true);

		mImgViewShareGrowth = (ImageView) rootView.findViewById(R.id.mImgViewShareGrowth);

		mBtnGrowthShareEmail = (ImageButton) rootView.findViewById(R.id.mBtnGrowthShareEmail);

		mBtnGrowthShareSms = (ImageButton) rootView.findViewById(R.id.mBtnGrowthShareSms);

		mBtnGrowthShareWhatsUp = (ImageButton) rootView.findViewById(R.id.mBtnGrowthShareWhatsUp);

		mBtnGrowthShareFacebook = (ImageButton) rootView.findViewById(R.id.mBtnGrowthShareFacebook);

		mBtnCloseGrowthShareControl = (ImageButton) rootView.findViewById(R.id.mBtnCloseGrowthShareControl);

		mBtnGrowthShareEmail.setOnClickListener(this);
		mBtnGrowthShareSms.setOnClickListener(this);
		mBtnGrowthShareWhatsUp.setOnClickListener(this);
		mBtnGrowthShareFacebook.setOnClickListener(this);
		mBtnCloseGrowthShareControl.setOnClickListener(this);
	}

	/**
	 * Must be called before any share button is pressed; until then mGrowthBitmap is null and that
	 * null is what reaches ShareUtils.
	 */
	public void setGrowth(Bitmap bitmap) {
		mGrowthBitmap = bitmap;
		mImgViewShareGrowth.setImageBitmap(bitmap);
		mImgViewShareGrowth.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	@Override
	public void onClick(View v) {

		// One listener serves all five buttons, so a new button needs both a setOnClickListener
		// call in init and a case here.
		switch (v.getId()) {

		case R.id.mBtnCloseGrowthShareControl:
			closeControl();
			break;

		case R.id.mBtnGrowthShareEmail:
			doShareEmail();
			break;

		case R.id.mBtnGrowthShareFacebook:
			doShareFacebook();
			break;

		case R.id.mBtnGrowthShareSms:
			doShareSms();
			break;

		case R.id.mBtnGrowthShareWhatsUp:
			doShareWhatsApp();
			break;
		}
	}

	private void doShareEmail() {
		// The two trailing arguments are passed as empty strings for the email, SMS and WhatsApp
		// shares alike.
		ShareUtils.doShareEmail(getContext(),mGrowthBitmap,"","");
	}

	protected void doShareSms() {
		ShareUtils.doShareSms(getContext(),mGrowthBitmap,"","");
	}

	private void doShareWhatsApp() {
		ShareUtils.doShareWhatsApp(getContext(),mGrowthBitmap,"","");
	}

	public interface ShareDialogListener {
		void onFacebookShareClick();
	}

	public void setOnFacebookShareListener(ShareDialogListener listener) {
		mCallback = listener;
	}

	/**
	 * setOnFacebookShareListener must have been called first; otherwise mCallback is null and this
	 * throws.
	 */
	private void doShareFacebook() {
		mCallback.onFacebookShareClick();
	}

	/**
	 * The slide-out animates this control's container rather than the control itself, and the
	 * removal waits for the animation to end.
	 */
	private void closeControl() {

		ViewGroup parent = (ViewGroup) rootView.getParent();

		SlideAnimation.slidOutBottom(getContext(), parent, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				ViewGroup parent = (ViewGroup) rootView.getParent();

				// removeAllViews clears every child of the container, not only this control, so
				// anything else placed in it is removed too.
				parent.removeAllViews();

				rootView.requestLayout();
			}
		});
	}

}
