/*
 * Enum of target pages, each carrying a string name that toString returns and equalsName compares.
 */
package obnetec.childworld;

public enum TargetPageEnum {

    Home("Home"),
    ChildDoc("ChildDoc");

    private final String name;

    TargetPageEnum(String s) {
        name = s;
    }

    public boolean equalsName(String name) {
        return (name == null) ? false : this.name.equals(name);
    }

    public String toString() {
        return this.name;
    }
}
