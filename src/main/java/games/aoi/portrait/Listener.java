/*
 * Callback that receives a portrait request's ErrorCode and the image path, which is empty on
 * failure.
 */
package games.aoi.portrait;

public interface Listener {
    void onPortraitFinish(final int err, final String path);
}
