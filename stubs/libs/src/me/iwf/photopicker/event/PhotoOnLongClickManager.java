// Stand-in for PhotoPicker's PhotoOnLongClickManager: takes the preview's long-press listener and
// keeps none (the stand-in preview never calls it).
package me.iwf.photopicker.event;

public class PhotoOnLongClickManager {
    private static final PhotoOnLongClickManager INSTANCE = new PhotoOnLongClickManager();

    public static PhotoOnLongClickManager getInstance() {
        return INSTANCE;
    }

    public void setOnLongClickListener(PhotoOnLongClick listener) {
    }
}
