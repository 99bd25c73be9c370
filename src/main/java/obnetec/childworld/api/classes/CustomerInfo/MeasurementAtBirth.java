/*
 * Holds a member's birth weight and height as strings, with helpers that format them for display
 * and show "--" when a value is null, plus a boxed existence flag and the response result fields.
 */
package obnetec.childworld.api.classes.CustomerInfo;

/**
 * base objects for Json Convertion
 */

public class MeasurementAtBirth {
    /**
     * A boxed Boolean, so it stays null until set, and unboxing it then throws.
     */
    private Boolean IsMeasurementExists;
    private String Weight;//--string
    public void setWeight(String weight) {
        Weight = weight;
    }

    public void setHeight(String height) {
        Height = height;
    }

    private String Height;//--string
    private String WarningType;
    private String Result;//--string

    public String getWarningType() {
        return WarningType;
    }

    public String getResult() {
        return Result;
    }

    /**
     * Null shows as "--". A trailing ".00" is removed, so "3.00" becomes "3" while "3.50" and
     * "3.005" stay.
     */
    public String getWeight() {
        if (Weight == null)
            return "--";
        if (Weight.endsWith(".00"))
            return Weight.substring(0, Weight.length() - 3);
        else return Weight;
    }

    public String getHeight() {
        // Returns the raw text; getHeightRound gives the display form.
        return Height;
    }
    public String getHeightRound() {
        if (Height == null)
            return "--";
        // Parses the height as a float and truncates toward zero, so "49.8" gives "49"; text that
        // is not a number throws NumberFormatException.
        return String.valueOf(((int) Float.parseFloat(Height)));
    }

    public Boolean getIsMeasurementExists() {
        return IsMeasurementExists;
    }

    public void setMeasurementExists(Boolean measurementExists) {
        IsMeasurementExists = measurementExists;
    }
}
