/*
 * Read-only holder for a version check result: error code, EnumVersionStatusType status, update
 * URL and message, exposed through getters only.
 */
package obnetec.childworld.api.classes.Version;

public class ClsVersion {

	private String error_code;
	private EnumVersionStatusType status;
	private String updateUrl;
	private String message;
	
	public ClsVersion() {
		super();
	}

	public String getError_code() {
		return error_code;
	}

	public EnumVersionStatusType getStatus() {
		return status;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public String getMessage() {
		return message;
	}
}
