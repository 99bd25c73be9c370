/*
 * Describes one family member from a server response, with identity, sex, birth data and an
 * optional MeasurementAtBirth, plus two bitmaps cached on the object. The bitmaps are loaded
 * through ImagesFileManager by file names built from an ID number, "R" plus the ID plus ".png" for
 * the round image and "B" plus the ID plus ".png" for the background. HasImages tries that load
 * only once per object, while reloadChildImages loads again on every call.
 */
package obnetec.childworld.api.classes.CustomerInfo;

import android.graphics.Bitmap;

import obnetec.childworld.tools.ImagesFileManager;

/**
 * base objects for Json Convertion
 */

public class ClsMember {
    private int Index;//0
    private String FullName;//""
    private String FirstName;//""
    private String LastName;//""
    private String IDCode;//""
    private String IDNumber;//""
    private String Sex;//""
    private String IsObnetecMember;//""
    private String BirthDate;//""
    private String WarningType;//""
    private String Result;//""
    private String IsMeasurementExists;//""
    private MeasurementAtBirth MeasurementAtBirth;
    private String BirthDateToDisplay;//""

    private Bitmap mBitmapRound;
    private Bitmap mBitmapBackground;
    /**
     * Set to false after the first load attempt in HasImages, so missing images are not looked up
     * again; only reloadChildImages can refill the bitmaps afterwards.
     */
    private boolean TryGetImage = true;

    public int getIndex() {
        return Index;
    }

    public String getFullName() {
        return FullName;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getIDCode() {
        return IDCode;
    }

    public String getIDNumber() {
        return IDNumber;
    }

    public String getSex() {
        return Sex;
    }

    public String getIsObnetecMember() {
        return IsObnetecMember;
    }

    public String getBirthDate() {
        return BirthDate;
    }

    public String getBirthDateToDisplay() {
        return BirthDateToDisplay;
    }

    public String getWarningType() {
        return WarningType;
    }

    public String getResult() {
        return Result;
    }

    public String getIsMeasurementExists() {
        return IsMeasurementExists;
    }

    public MeasurementAtBirth getMeasurementAtBirth() {
        return MeasurementAtBirth;
    }

    public Boolean isMale() {
        // Returns true when the sex string contains the letter ז anywhere; a null sex throws
        // NullPointerException.
        if(getSex().contains("ז"))
            return true;
        else return false;
    }

    public Bitmap getBitmapRound() {
        return mBitmapRound;
    }


    public Bitmap getBitmapBackground() {
        return mBitmapBackground;
    }

    public boolean HasImages(ClsMember selectedMember) {

        if(mBitmapRound == null || mBitmapBackground == null) {
            if(TryGetImage) {
                // The file names use the argument's ID number, not this member's; an ID of 123
                // gives R123.png and B123.png.
                mBitmapRound = ImagesFileManager.getImage("R" + selectedMember.getIDNumber() + ".png");
                mBitmapBackground = ImagesFileManager.getImage("B" + selectedMember.getIDNumber() + ".png");
                // Cleared even when a load returned null, so a missing file keeps HasImages false
                // until reloadChildImages finds both images.
                TryGetImage = false;
            }
        }

        if(mBitmapRound != null && mBitmapBackground != null)
            return true;
        else return false;
    }

    public void reloadChildImages(){
        // Unlike HasImages, this uses this member's own ID number and ignores TryGetImage.
        mBitmapRound = ImagesFileManager.getImage("R" + getIDNumber() + ".png");
        mBitmapBackground = ImagesFileManager.getImage("B" + getIDNumber() + ".png");
    }
}
