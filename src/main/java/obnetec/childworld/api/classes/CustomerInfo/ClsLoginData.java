/*
 * Holds login-related string fields, among them data, code, id, password, target tab, source app,
 * DSID and a security value. It has getters only, so the fields can be filled only by means that
 * write private fields directly, such as JSON deserialization.
 */
package obnetec.childworld.api.classes.CustomerInfo;

/**
 * base objects for Json Convertion
 */

public class ClsLoginData {
    private String Data;//""
    private String Code;//""
    public String getData() {
        return Data;
    }

    public String getCode() {
        return Code;
    }

    public String getId() {
        return Id;
    }

    public String getPass() {
        return Pass;
    }

    public String getTargetTab() {
        return TargetTab;
    }

    public String getSourceApp() {
        return SourceApp;
    }

    public String getDSID() {
        return DSID;
    }

    public String getSecurity() {
        return Security;
    }

    private String Id;//""
    private String Pass;//""
    private String TargetTab;//""
    private String SourceApp;//""
    private String DSID;//""
    private String Security;//""
}
