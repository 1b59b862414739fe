/*
 * Callback that receives the request code, the permission name and whether it was granted, once a
 * permission request completes or fails.
 */
package games.aoi.permission;

public interface Listener {
    void OnPermissionResult(int requestCode, String permission, boolean granted);
}
