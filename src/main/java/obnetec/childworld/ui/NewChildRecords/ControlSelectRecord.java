/*
 * A two-row switch between a growth (measure) record and a vaccination record, shown as an upper
 * and a lower row inside a resizable layout. The constructors inflate nothing:
 * setFromNavigationDrawer stores the mode and calls init, which inflates the layout and caches its
 * child views. setState needs those views, so it only works after init. Outside drawer mode,
 * tapping the upper row doubles or halves the layout's height to show or hide the lower row.
 * Tapping the lower row shrinks it, swaps the rows through setState and passes the new state to
 * the listener.
 */
package obnetec.childworld.ui.newChildRecords;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import obnetec.childworld.R;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.interfaces.OnChangeRecord;
import obnetec.childworld.ui.animation.ResizeAnimation;

public class ControlSelectRecord extends LinearLayout implements View.OnClickListener{

	Context context;
	
	ImageView mUpperImage;
	ImageView mBottomImage;
	
	View mTopLayout;
	View mBottomLayout;
	View mChooseRecordLayout;
	ImageView mArrowImage;
	
	ObnetecTextView mUpperText;
	ObnetecTextView mBottomText;
	
	View rootView;
	
	/**
	 * Set when an animation starts, not when it ends, so a second tap during a running resize
	 * already sees the new value.
	 */
	boolean isOpen = false;
	/**
	 * True means the upper row shows the growth (measure) record and the lower row the vaccination
	 * record.
	 */
	boolean isGrowth;
	boolean fromNavigationDrawer= false;
	
	
	OnChangeRecord onChangeRecordListener;
	
	public ControlSelectRecord(Context context) {
		super(context);
		 
	}
	
	public ControlSelectRecord(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public void setFromNavigationDrawer(boolean fromNavigationDrawerValue){
		fromNavigationDrawer = fromNavigationDrawerValue;
		
		// Only the flag is seeded here (true in drawer mode, false otherwise); icons and texts
		// follow it only once setState runs.
		isGrowth = fromNavigationDrawer;
		
		init(getContext());
	}
	
	
	public void init(Context newcontext) {
		context = newcontext;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the layout's views become children of this LinearLayout and the
		// returned view is this control, so the lookups below search those new children.
		rootView = inflater.inflate(R.layout.select_record_control, this, true);
		
		mTopLayout = rootView.findViewById(R.id.upperLayout);
		mBottomLayout = rootView.findViewById(R.id.bottomLayout);
		
		mChooseRecordLayout = rootView.findViewById(R.id.chooseRecordLayout);
		
		mUpperImage  = (ImageView) rootView.findViewById(R.id.upperImage);
		mBottomImage = (ImageView) rootView.findViewById(R.id.bottomImage);
		mArrowImage = (ImageView) rootView.findViewById(R.id.upperArrow);
		
		mUpperText = (ObnetecTextView)rootView.findViewById(R.id.upperText);
		mBottomText = (ObnetecTextView)rootView.findViewById(R.id.bottomText);
		
		
		// In drawer mode neither row gets a click listener and the arrow is hidden, so the rows
		// never open or switch.
		if(fromNavigationDrawer){
			mArrowImage.setVisibility(INVISIBLE);
		}else{
			mTopLayout.setOnClickListener(this);
			mBottomLayout.setOnClickListener(this);
		}
	
		
		
	}
	
	@Override
	public void onClick(View views) {
		switch(views.getId()){
			case R.id.upperLayout:
				if(isOpen){
					doCloseAnimation(false);
					
				}else{
					doOpenAnimation();
				}
				break;
			case R.id.bottomLayout:
				// A tap on the lower row always shrinks with changeState true, which swaps the two
				// rows after the shrink ends.
				doCloseAnimation(true);
				break;
		}
		
		
	}
	
	private void doOpenAnimation(){
		if(fromNavigationDrawer)return;
		// Keeps the width and doubles the height, e.g. a 60 px layout grows to 120 px.
		ResizeAnimation ra = new ResizeAnimation(mChooseRecordLayout, mChooseRecordLayout.getWidth(), mChooseRecordLayout.getHeight(), mChooseRecordLayout.getWidth(), mChooseRecordLayout.getHeight()*2);
		ra.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					isOpen = true;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mArrowImage.setImageResource(R.drawable.growth_arrow_up);
				}
			});
		
		mChooseRecordLayout.startAnimation(ra);
	}
	
	private void doCloseAnimation(final boolean changeState){
		// Integer halving, e.g. 120 px shrinks back to 60 px; an odd height such as 121 px becomes
		// 60 px.
		ResizeAnimation ra = new ResizeAnimation(mChooseRecordLayout, mChooseRecordLayout.getWidth(), mChooseRecordLayout.getHeight(), mChooseRecordLayout.getWidth(), mChooseRecordLayout.getHeight()/2);
		ra.setAnimationListener(new Animation.AnimationListener() {
			
				@Override
				public void onAnimationStart(Animation arg0) {
					isOpen = false;
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					if(changeState){
						// Flips the state before the callback, so the listener receives the
						// already-switched value.
						setState(!isGrowth);								
						ControlSelectRecord.this.onChangeRecordListener.ChangeRecordCallback(isGrowth); // Call activity function on change state
					}
					
					mArrowImage.setImageResource(R.drawable.growth_arrow_down);
				}
				
			});
		mChooseRecordLayout.startAnimation(ra);
	}
	
	/**
	 * Set the show state - growth/vaccination
	 * */
	public void setState(boolean isGrowthValue){ 
		isGrowth = isGrowthValue;
		
		// The growth state puts the measure icon and text on top; the other state shows the same
		// two entries with top and bottom swapped.
		if(isGrowth){
			mUpperImage.setImageResource(R.drawable.growth_icon);
			mBottomImage.setImageResource(R.drawable.add_vaccin);
			
			mUpperText.setText(getResources().getString(R.string.measure_record));
			mBottomText.setText(getResources().getString(R.string.vaccination_record));
			
		}else{
			mUpperImage.setImageResource(R.drawable.add_vaccin);
			mBottomImage.setImageResource(R.drawable.growth_icon);
			
			mUpperText.setText(getResources().getString(R.string.vaccination_record));
			mBottomText.setText(getResources().getString(R.string.measure_record));
		}
		
	}
	
	public void setOnChangeRecordListener(OnChangeRecord onChangeRecordValue){
		onChangeRecordListener = onChangeRecordValue;
	}
}
