/*
 * Lets a footer popup ask its host to close it with an animation.
 */
package obnetec.childworld.ui.skill;

import java.util.Calendar;

public interface OnFooterPopupCloseListener 
{
	void closePopupWithAnimation();
	void closePopupWithAnimation(String childImageSrc);
	void closePopupWithAnimation(Calendar calBirthdate);
}
