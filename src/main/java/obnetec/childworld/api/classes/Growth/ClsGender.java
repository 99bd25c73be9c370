/*
 * Groups one gender's height graph and weight graph, both read through getters only.
 */
package obnetec.childworld.api.classes.Growth;

public class ClsGender {
    private ClsGraph Height;
    private ClsGraph Weight;

    public ClsGraph getHeight() {
        return Height;
    }

    public ClsGraph getWeight() {
        return Weight;
    }
}
