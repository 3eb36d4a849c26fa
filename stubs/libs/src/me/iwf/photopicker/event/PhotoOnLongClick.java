// Stand-in for PhotoPicker's PhotoOnLongClick: a long-press choice in the photo preview.
package me.iwf.photopicker.event;

public interface PhotoOnLongClick {
    void sendOnLongClick(int position, String path);
}
