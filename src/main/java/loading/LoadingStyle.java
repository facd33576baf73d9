/*
 * Holds the spinner style values that LoadingView.setStyle accepts.
 */
package loading;

public class LoadingStyle {

    public enum Type {
        /** Arcs of the given colours turning around a full circle. */
        COMPLETE_ARC
    }
}
