/*
 * Password-reset reply with getters and no setters; Succeed starts as the string "false" and
 * Result as a preset message.
 */
package obnetec.childworld.api.classes.Password;

public class ForgotPassword {
	private String WarningType;
	private String Succeed = "false";
	private String Result = "שגיאת תקשורת";


	public String getWarningType() {
		return WarningType;
	}

	public String getResult() {
		return Result;
	}

	public String getSucceed() {
		return Succeed;
	}
}
