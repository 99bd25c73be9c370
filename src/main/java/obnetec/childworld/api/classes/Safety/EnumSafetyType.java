package obnetec.childworld.api.classes.Safety;

/**
 * Safety categories with the numeric ids used by the server.
 */
public enum EnumSafetyType {

    /**
     * Ids match the numeric SafetyType values. SAFETY_TYPE_ALL (0) is also the fallback for
     * unknown ids.
     */
    SAFETY_TYPE_ALL(0),
    SAFETY_TYPE_AT_HOME(1),
    SAFETY_HOME_ON_THE_ROADS(2),
    SAFETY_FOOD(3),
    SAFETY_TYPE_OUTSIDE(4),
    SAFETY_TYPE_GENERAL(5)
    ;


    private final int id;

    private EnumSafetyType(int id) {
        this.id = id;
    }

    public int getValue() {
        return id;
    }
}
