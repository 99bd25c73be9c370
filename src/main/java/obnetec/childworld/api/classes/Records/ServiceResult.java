/*
 * Element type of the journal reply's service result list; adds nothing to ClsBase.
 */
package obnetec.childworld.api.classes.Records;

import obnetec.childworld.api.classes.ClsBase;

public class ServiceResult extends ClsBase {}
