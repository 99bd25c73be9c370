/*
 * Holds one shared constant for the common animation duration value.
 */
package obnetec.childworld;

public class Globals {

    public static final int COMMON_ANIMATION_DURATION = 300;
}
