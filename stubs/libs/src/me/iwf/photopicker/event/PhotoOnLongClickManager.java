// Stand-in for PhotoPicker's PhotoOnLongClickManager: keeps the preview's long-press listener
// (the stand-in preview never calls it).
package me.iwf.photopicker.event;

public class PhotoOnLongClickManager {
    private static final PhotoOnLongClickManager INSTANCE = new PhotoOnLongClickManager();
    private PhotoOnLongClick listener;

    public static PhotoOnLongClickManager getInstance() {
        return INSTANCE;
    }

    public void setOnLongClickListener(PhotoOnLongClick listener) {
        this.listener = listener;
    }
}
