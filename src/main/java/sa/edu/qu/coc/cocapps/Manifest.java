/*
 * Holds the name of the app's custom C2D_MESSAGE permission as a string constant.
 */
package sa.edu.qu.coc.cocapps;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="sa.edu.qu.coc.cocapps.permission.C2D_MESSAGE";
    }
}
