/*
 * One graph point with an integer X and a float Y.
 */
package obnetec.childworld.api.classes.Growth;

public class ClsMeasurementItem{
    private int X;
    private float Y;

    public int getX() {
        return X;
    }

    public float getY() {
        return Y;
    }
}
