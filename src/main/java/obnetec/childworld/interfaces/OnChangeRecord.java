package obnetec.childworld.interfaces;

/**
 * Reports the record type picked in ControlSelectRecord: true for growth, false for vaccination.
 */
public interface OnChangeRecord {
    void ChangeRecordCallback(boolean isGrowth);
}
