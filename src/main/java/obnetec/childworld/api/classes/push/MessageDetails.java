/*
 * Mutable set of strings describing a message: its date, subject, MemberID, MemberIDCode, facility
 * and service provider. Each field has a getter and setter, and Message nests one instance as its
 * MessageDetails.
 */
package obnetec.childworld.api.classes.push;

public class MessageDetails {

    /**
     * Kept as a string rather than a date type, so no parsing or format check happens here.
     */
    private String Date;
    private String Subject;
    private String MemberID;
    private String MemberIDCode;
    private String Facility;

    private String ServiceProvider;

    public MessageDetails() {

    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getMemberID() {
        return MemberID;
    }

    public void setMemberID(String memberID) {
        MemberID = memberID;
    }

    public String getMemberIDCode() {
        return MemberIDCode;
    }

    public void setMemberIDCode(String memberIDCode) {
        MemberIDCode = memberIDCode;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getFacility() {
        return Facility;
    }

    public void setFacility(String facility) {
        Facility = facility;
    }

    public String getServiceProvider() {
        return ServiceProvider;
    }

    public void setServiceProvider(String serviceProvider) {
        ServiceProvider = serviceProvider;
    }
}
