/*
 * Base for fragments: it records the host activity on attach, builds a storage path under an
 * amusing folder in onCreate, and gets the root view from subclasses through inflateRootView,
 * keeping it in mRootView.
 */
package com.welvano.civilServantsTest.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.io.File

/**
 * 描述：fragment 基类
 */
abstract class BaseFragment : Fragment() {

    /**
     * Set only in onAttach; reading it earlier throws because it is lateinit.
     */
    protected lateinit var mActivity : Activity
    protected lateinit var mRootView : View
    protected var filePath = Environment.getExternalStorageDirectory().absolutePath

    companion object {
        protected val TAG = "BaseFragment"
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mActivity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        filePath +=  File.separator + "amusing" +File.separator
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflateRootView(inflater)
        return mRootView
    }

    protected fun isLogin(): Boolean {
        // Reads userPid through the Preference delegate with an empty default; any non-empty value
        // counts as logged in.
        val userPid by Preference(mActivity, "userPid", "")
        return "" != userPid
    }

    /**
     * The root view from onCreateView; it throws before that has run.
     */
    fun requireView(): View = view!!

    protected fun startActivity(cls : Class<*>){
        // Uses the fragment's activity, which is null while the fragment is detached.
        startActivity(Intent(activity, cls))

    }

    protected abstract fun inflateRootView(inflater: LayoutInflater): View

}
