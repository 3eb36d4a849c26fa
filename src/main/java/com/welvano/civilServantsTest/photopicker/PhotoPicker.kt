package com.welvano.civilServantsTest.photopicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import java.io.File

/**
 * Takes a picture with the system camera or picks pictures with the system picker, through
 * [PickerActivity], which copies them to files of the app and answers as the callers read it: the
 * camera, and any pick with crop, with request code 101 and the file's path under "CAMEAR_PATH";
 * the album with request code 233 and the paths under "SELECTED_PHOTOS". Preview, crop and
 * preselection have no system counterpart: a crop pick is handed on whole.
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
        private var crop = false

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
            this.crop = crop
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
            val onePath = openCamera || crop
            val intent = Intent(activity, PickerActivity::class.java)
                    .putExtra("camera", openCamera).putExtra("onePath", onePath)
                    .putExtra("count", if (onePath) 1 else photoCount)
            activity.startActivityForResult(intent, if (onePath) CAMERA_REQUEST_CODE else REQUEST_CODE)
        }
    }

    /** Hands the request to the system camera or picker and answers with the pictures' files. */
    class PickerActivity : Activity() {
        private val camera by lazy { intent.getBooleanExtra("camera", false) }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState != null) return
            if (camera) {
                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST_CODE)
            } else {
                val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getIntExtra("count", 1) > 1)
                startActivityForResult(Intent.createChooser(pick, "选择图片"), REQUEST_CODE)
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            val paths = ArrayList<String>()
            if (resultCode == RESULT_OK && data != null) {
                val bitmap = data.extras?.get("data") as? Bitmap
                if (camera && bitmap != null) {
                    val file = newFile()
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                    paths.add(file.path)
                }
                val uris = ArrayList<Uri>()
                data.clipData?.let { clip -> (0 until clip.itemCount).mapTo(uris) { clip.getItemAt(it).uri } }
                if (uris.isEmpty()) data.data?.let { uris.add(it) }
                for (uri in uris.take(intent.getIntExtra("count", 1))) {
                    val file = newFile()
                    contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
                    paths.add(file.path)
                }
            }
            if (paths.isEmpty()) {
                setResult(RESULT_CANCELED)
            } else if (intent.getBooleanExtra("onePath", false)) {
                setResult(RESULT_OK, Intent().putExtra("CAMEAR_PATH", paths[0]))
            } else {
                setResult(RESULT_OK, Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths))
            }
            finish()
        }

        private fun newFile() = File(cacheDir, "photo_${System.nanoTime()}.jpg")
    }
}
