/*
 * Holds a journal report's content as one string in Data, read through getData.
 */
package obnetec.childworld.api.classes.journalReport;

import obnetec.childworld.api.classes.ClsBase;

public class ClsJournalReport extends ClsBase {

    
    private String Data;

    public ClsJournalReport() {
    }

    public String getData() {
        return Data;
    }

}
