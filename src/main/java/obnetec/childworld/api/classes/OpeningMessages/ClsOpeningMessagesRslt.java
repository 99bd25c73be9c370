/*
 * Result object extending ClsBase that carries a list of opening messages, returned as the held
 * list itself.
 */
package obnetec.childworld.api.classes.OpeningMessages;

import java.util.List;

import obnetec.childworld.api.classes.ClsBase;

public class ClsOpeningMessagesRslt extends ClsBase {

    //region Fields
    private List<ClsMessage> OpeningMessages_List;
    //endregion

    //region Getters

    public List<ClsMessage> getOpeningMessages_List() {
        return OpeningMessages_List;
    }
    //endregion

}
