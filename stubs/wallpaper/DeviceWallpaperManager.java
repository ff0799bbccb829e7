/*
 * Stand-in for the device's wallpaper service in Robolectric runs: a shadow of WallpaperManager
 * (Robolectric's own cannot load on SDK 35) that keeps a copy of the bitmap setBitmap is given,
 * once for each flag in which (FLAG_SYSTEM, FLAG_LOCK), and answers a new wallpaper id.
 */
package wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class DeviceWallpaperManager {
    private final Map<Integer, Bitmap> bitmaps = new HashMap<>();
    private int lastId;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        for (int flag : new int[] {WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK}) {
            if ((which & flag) != 0) bitmaps.put(flag, fullImage.copy(fullImage.getConfig(), false));
        }
        return ++lastId;
    }

    /** The bitmap last set for FLAG_SYSTEM or FLAG_LOCK, or null. */
    public Bitmap getBitmap(int flag) {
        return bitmaps.get(flag);
    }
}
