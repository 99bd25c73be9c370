/*
 * The four states a version check can report, from VALID to INVALID.
 */
package obnetec.childworld.api.classes.Version;

public enum EnumVersionStatusType {

	VALID, 
	UPDATE, 
	WARNING,
	INVALID;
}
