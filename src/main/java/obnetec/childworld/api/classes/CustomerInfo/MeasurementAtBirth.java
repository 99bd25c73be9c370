package obnetec.childworld.api.classes.CustomerInfo;

/**
 * base objects for Json Convertion
 */

public class MeasurementAtBirth {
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
     * Null shows as "--". ".00" is removed wherever it appears, so "3.00" becomes "3" while "3.50"
     * stays.
     */
    public String getWeight() {
        if (Weight == null)
            return "--";
        if (Weight.contains(".00"))
            return Weight.replace(".00", "");
        else return Weight;
    }

    public String getHeight() {
        return Height;
    }
    /**
     * Truncates toward zero: "52.9" gives "52". Non-numeric text throws NumberFormatException.
     */
    public String getHeightRound() {
        if (Height == null)
            return "--";
        return String.valueOf(((int) Float.parseFloat(Height)));
    }

    public Boolean getIsMeasurementExists() {
        return IsMeasurementExists;
    }

    public void setMeasurementExists(Boolean measurementExists) {
        IsMeasurementExists = measurementExists;
    }
}
