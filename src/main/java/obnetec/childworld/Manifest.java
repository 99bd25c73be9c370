/*
 * Exposes one custom permission name as a string constant, nested under permission.
 */
package obnetec.childworld;

public final class Manifest {
  public final static class permission {
    public static final String C2D_MESSAGE = "obnetec.childworld.permission.C2D_MESSAGE";
  }
}
