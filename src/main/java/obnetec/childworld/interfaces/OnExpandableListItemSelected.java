package obnetec.childworld.interfaces;

import java.util.List;

import obnetec.childworld.api.classes.Records.ClsRecord;

/**
 * Row taps from the expandable lists: a record list with the tapped index, or a safety question
 * with its answer.
 */
public interface OnExpandableListItemSelected {
    void healthCenterItemCallback(List<ClsRecord> records, int index);

    void selectChildSafetyCallback(String question, String answer);
}
