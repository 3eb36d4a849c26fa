package com.welvano.civilServantsTest.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.io.FileOutputStream

/**
 * Draws QR codes with zxing.
 */
object TwoCodeUtils {

    /**
     * Writes a widthPix x heightPix JPEG of the code for content to filePath, black on white. The
     * logo is not drawn (callers pass none). Returns false when the content can't be encoded or the
     * file can't be written.
     */
    fun createQRImage(content: String, widthPix: Int, heightPix: Int, logoBm: Bitmap?, filePath: String): Boolean {
        return try {
            val hints = mapOf(EncodeHintType.CHARACTER_SET to "utf-8", EncodeHintType.MARGIN to 2)
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints)
            val pixels = IntArray(widthPix * heightPix) { i ->
                if (matrix.get(i % widthPix, i / widthPix)) Color.BLACK else Color.WHITE
            }
            val bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix)
            FileOutputStream(filePath).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        } catch (e: Exception) {
            false
        }
    }
}
