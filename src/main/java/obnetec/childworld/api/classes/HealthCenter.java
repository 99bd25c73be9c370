/*
 * Plain package-private holder for a health center entry's flags, name, period and date.
 */
package obnetec.childworld.api.classes;

public class HealthCenter {

    Boolean isBell;
    Boolean isDone;
    Boolean isComments;
    String name;
    int period;
    String date;
}
