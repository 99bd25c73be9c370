/*
 * Common base for server response objects, holding a result flag, an error header and message, a
 * warning type and a service type. The constructor presets a false result and a default Hebrew
 * error message, so an object whose fields are never filled reads as a failure.
 */
package obnetec.childworld.api.classes;

public class ClsBase {

    private String Result;
    private String Error_Message;
    private String WarningType;
    private String Error_Header;
    private String ServiceType;

    public String getWarningType() {
        return WarningType;
    }

    public Boolean getResult() {
        Boolean res;
        try {
            // Boolean.valueOf(String) does not throw: it gives true only for "true" in any letter
            // case, so "True" gives true while null or "yes" gives false.
            res = Boolean.valueOf(Result);
        } catch (Exception ex) {
            res = false;
        }
        return res;
    }
    public void setResult(String result) {
        Result = result;
    }

    public void setError_Message(String error_Message) {
        Error_Message = error_Message;
    }

    public  String GetError_Message(){return Error_Message;}

    public  String GetError_Header(){return Error_Header;}

    public String getServiceType() {
        return ServiceType;
    }

    public ClsBase()
    {
        setResult("false");
        setError_Message("שגיאת תקשורת");
    }
}
