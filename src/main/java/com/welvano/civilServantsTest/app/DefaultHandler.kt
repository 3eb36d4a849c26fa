/*
 * Records crashes. init installs the single instance as the default uncaught-exception handler and
 * saves the handler it replaces. Each uncaught throwable is written with app and device details to
 * a log file on external storage. It is then passed to the saved handler, or, if there was none,
 * the process is killed. init must run before any crash so that mContext is set.
 */
package com.welvano.civilServantsTest.app

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.PackageManager.NameNotFoundException
import android.os.Build
import android.os.Environment
import android.os.Process
import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date

class DefaultHandler : Thread.UncaughtExceptionHandler {

    private lateinit var mContext: Context

    companion object {

        private var mDefaultCrashHandler: Thread.UncaughtExceptionHandler? = null
        private val TAG = "DefaultHandler"
        private val DEBUG = true

        private val PATH = (Environment.getExternalStorageDirectory().path + File.separator
                + "analysis")

        val instance = DefaultHandler()

    }
    private constructor() {
    }

    fun init(context: Context) {
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
        // The application context is kept, not the caller's, so the handler does not hold an
        // activity.
        mContext = context.getApplicationContext()

    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {

        // Only I/O and package-lookup failures are caught here, so the crash still reaches the
        // saved handler after a failed write.
        try {
            writeToSDcard(ex)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: NameNotFoundException) {
            e.printStackTrace()
        }

        ex.printStackTrace()
        if (mDefaultCrashHandler != null)
            mDefaultCrashHandler!!.uncaughtException(thread, ex)
        else
            Process.killProcess(Process.myPid())
    }

    @Throws(IOException::class, NameNotFoundException::class)
    private fun writeToSDcard(ex: Throwable) {
        val sdState = Environment.getExternalStorageState()
        // Nothing is written unless external storage is mounted.
        if ( sdState != Environment.MEDIA_MOUNTED) {
            return
        }
        val path = File(PATH)
        if (!path.exists()) {
            path.mkdirs()
        }
        val timeMillis = System.currentTimeMillis()
        val time = SimpleDateFormat("yyyy-MM-ddHHmmss").format(Date(timeMillis))
        // File names have one-second resolution, and FileWriter without append replaces a file
        // that already uses that name.
        val file = File(PATH + File.separator + time + ".LOG")
        val printWriter = PrintWriter(BufferedWriter(FileWriter(file)))
        Log.e("错误日志文件路径", "" + file.absolutePath)
        printWriter.println(time)
        val pm = mContext.getPackageManager()
        val pi = pm.getPackageInfo(mContext.getPackageName(),
                PackageManager.GET_ACTIVITIES)
        printWriter.println("App Version:" + pi.versionName + "_" + pi.versionCode)
        printWriter.println("OS version:" + Build.VERSION.RELEASE + "_"
                + Build.VERSION.SDK_INT)
        printWriter.println("Vendor:" + Build.MANUFACTURER)
        printWriter.println("Model:" + Build.MODEL)
        printWriter.println("CPU ABI:" + Build.CPU_ABI)

        ex.printStackTrace(printWriter)

        // Closing flushes the buffered writer; without it the file could stay empty.
        printWriter.close()
    }
}
