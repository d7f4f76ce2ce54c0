/*
 * Holds permission name strings as constants in a nested permission class.
 */
package cn.tornenia.party;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String FLASHLIGHT = "android.permission.FLASHLIGHT";
        public static final java.lang.String party = "getui.permission.GetuiService.cn.tornenia.party";
    }
}
