/*
 * Resolves a folder under the external storage root and creates it with mkdirs. When mkdirs
 * returns false, createNewFile runs, and the absolute path is returned either way.
 */
package com.welvano.civilServantsTest.utils

import android.os.Environment
import java.io.File
import java.io.IOException

object FileUtil {

    /**
     * 确保外部存储下的目录存在，返回其绝对路径
     */
    @JvmStatic
    @Throws(IOException::class)
    fun isExistDir(saveDir: String): String {
        // 下载位置
        val downloadFile = File(Environment.getExternalStorageDirectory(), saveDir)
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile()
        }
        return downloadFile.absolutePath
    }

}
