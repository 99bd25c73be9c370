package obnetec.childworld.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * This class is responsible for shared preferences logic.
 */
public class PreferencesManager {

    /**
     * This method is responsible for saving information in shared preferences.
     *
     * @param aContext       - Context.
     * @param aValue         - Value to save.
     * @param aKey           - Key the value is saved under.
     */
    public static void saveToPreferences(Context aContext, String aValue, String aKey) {
        try {
            SharedPreferences mSharedPref = PreferenceManager
                    .getDefaultSharedPreferences(aContext.getApplicationContext());
            SharedPreferences.Editor editor = mSharedPref.edit();
            editor.putString(aKey, aValue);
            editor.apply();
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is responsible for taking information from shared preferences.
     *
     * @param aContext    - Context.
     * @param aInformation    - Information we want to take, such as password,memberId etc.
     */
    public static String getFromPreferences(Context aContext, String aInformation) {
        String mResult = null;

        try {
            SharedPreferences mSharedPref = PreferenceManager
                    .getDefaultSharedPreferences(aContext.getApplicationContext());

            String saveProperty = mSharedPref.getString(aInformation,"");
            if (!saveProperty.equals(null) && !saveProperty.isEmpty()) {
                mResult = saveProperty;
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mResult;
    }

}
