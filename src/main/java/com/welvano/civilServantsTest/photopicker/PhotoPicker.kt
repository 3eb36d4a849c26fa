package com.welvano.civilServantsTest.photopicker

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore

/**
 * Opens the system camera or the system image picker. The app has no picture selection screen of
 * its own, so the result comes back in the system's form: the camera with request code 101, the
 * picker with request code 233 and the chosen image's Uri as the result data (with clip data when
 * several are allowed). Preview, crop and preselection have no system counterpart and are not
 * used.
 */
object PhotoPicker {
    private const val REQUEST_CODE = 233
    private const val CAMERA_REQUEST_CODE = 101

    fun builder(): Builder {
        return Builder()
    }

    class Builder {
        private var photoCount = 1
        private var openCamera = false

        fun setPhotoCount(photoCount: Int): Builder {
            this.photoCount = photoCount
            return this
        }

        fun setShowCamera(showCamera: Boolean): Builder {
            return this
        }

        fun setPreviewEnabled(previewEnabled: Boolean): Builder {
            return this
        }

        fun setOpenCamera(openCamera: Boolean): Builder {
            this.openCamera = openCamera
            return this
        }

        fun setCrop(crop: Boolean): Builder {
            return this
        }

        fun setCropXY(cropX: Int, cropY: Int): Builder {
            return this
        }

        fun setCropColors(barColor: Int, borderColor: Int): Builder {
            return this
        }

        fun setSelected(selected: ArrayList<String>): Builder {
            return this
        }

        fun start(activity: Activity) {
            if (openCamera) {
                activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST_CODE)
            } else {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "image/*"
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, photoCount > 1)
                activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE)
            }
        }
    }
}
