// Stand-in for PhotoPicker's PhotoPreview (full-screen preview of photos): the preview screen is
// not rebuilt, so start() opens nothing.
package me.iwf.photopicker;

import android.app.Activity;
import java.util.ArrayList;

public class PhotoPreview {
    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        /**
         * Each setter here ignores its argument and only returns the builder for chaining. The
         * PhotoPicker builder stores each value in the options it hands to the preview screen.
         */
        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int index) {
            return this;
        }

        public PhotoPreviewBuilder setShowDeleteButton(boolean show) {
            return this;
        }

        public PhotoPreviewBuilder setShowToolbar(boolean show) {
            return this;
        }

        public PhotoPreviewBuilder setOnLongClickListData(ArrayList<String> labels) {
            return this;
        }

        /**
         * Opens nothing, unlike PhotoPicker, whose start launches the preview activity with the
         * collected options.
         */
        public void start(Activity activity) {
        }
    }
}
