/*
 * Holds a custom permission name as a constant that code can reference.
 */
package games.aoi.bumper;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.galvadex.tgame.cn.permission.JPUSH_MESSAGE";
    }
}
