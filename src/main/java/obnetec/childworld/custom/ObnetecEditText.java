/*
 * Edit text that applies the app font on construction and offers two input filters.
 * setDecimalInputFilter limits input to a number with set digit counts around a dot.
 * setNoHebrewInputFilter rejects any insertion containing a Hebrew letter. Each setter replaces
 * the whole filter array, so the two cannot be combined through these methods, and any maxLength
 * filter from XML is dropped as well.
 */
package obnetec.childworld.custom;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ObnetecEditText extends EditText {

    public ObnetecEditText(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        if (!isInEditMode()) {
            UIUtils.assignFont(this);
        }
    }

    public ObnetecEditText(Context context) {
        super(context);

        if (!isInEditMode()) {
            UIUtils.assignFont(this);
        }
    }

    public ObnetecEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            UIUtils.assignFont(this);
        }
    }

    public ObnetecEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            UIUtils.assignFont(this);
        }
    }

    public void setDecimalInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        setFilters(new InputFilter[]{new DecimalDigitsInputFilter(digitsBeforeZero, digitsAfterZero)});
    }

    public void setNoHebrewInputFilter() {
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // One Hebrew character cancels the whole insertion, so pasting abא inserts
                // nothing. Returning null keeps the source as typed.
                for (int i = start; i < end; i++) {
                    if (isHebrew(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        }})
        ;
    }


    public class DecimalDigitsInputFilter implements InputFilter {
        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // filter checks the text the edit would leave, so the limits apply as given. With
            // (5, 2), "12345" and "12345.67" pass, while a sixth digit or a third decimal is
            // refused. A lone dot or empty text also matches.
            mPattern=Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0,"+digitsAfterZero+"})?)||(\\.)?");
        }
        
        @Override 
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Builds the text the edit would produce: dest with dstart to dend replaced by the new
            // characters. Deletions are therefore checked too.
            Matcher matcher=mPattern.matcher(new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()));
            // Returning "" cancels the edit, while null accepts it unchanged.
            if(!matcher.matches())
                return "";
            return null;
        }
    }

    /**
     * Matches only the 27 letters in alphabet, both base and final forms. Vowel points and other
     * characters pass.
     */
    private boolean isHebrew(char character) {
        String alphabet = "אבגדהוזחטיכלמנסעפצקרשתךףםןץ";
        if (alphabet.contains(String.valueOf(character))) {
            return true;
        }
        return false;
    }
}
