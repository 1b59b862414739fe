/*
 * Integer result codes passed to the portrait listener; No (0) means success, and each other value
 * names the failing step.
 */
package games.aoi.portrait;

public class ErrorCode {
    public static final int No = 0;
    public static final int Unknown = 1;
    public static final int NoPermission = 2;
    public static final int NoExternalStorage = 3;
    public static final int NoSpace = 4;
    public static final int FileTooLarge = 5;
}
