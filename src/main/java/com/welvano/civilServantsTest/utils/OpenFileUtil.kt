package com.welvano.civilServantsTest.utils

import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File

object OpenFileUtil {

    /**
     * An intent that opens the file in an app for its type, found from the file's extension.
     * Returns null when the type is unknown.
     */
    fun openFile(filePath: String): Intent? {
        val file = File(filePath)
        val mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(file.extension.lowercase()) ?: return null
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setDataAndType(Uri.fromFile(file), mimeType)
        return intent
    }
}
