/*
 * Filters that getRecordListWithFilter applies after choosing records by type; All applies none.
 */
package obnetec.childworld.api.classes.Records;

public enum RecordFilterEnum {
    All,
    Notes,
    Added,
    Pending,
    Done
}
