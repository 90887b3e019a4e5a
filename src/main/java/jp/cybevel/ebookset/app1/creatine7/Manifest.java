/*
 * Holds a permission name string as a constant, grouped under permission.
 */
package jp.cybevel.ebookset.app1.creatine7;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.cybevel.ebookset.app1.dynaCloud.permission.C2D_MESSAGE";
    }
}
