/*
 * An ArrayList of measurement points given its own type, adding no members.
 */
package obnetec.childworld.api.classes.Growth;

import java.util.ArrayList;

public class ClsMeasurements_List extends ArrayList<ClsMeasurementItem>{
}
