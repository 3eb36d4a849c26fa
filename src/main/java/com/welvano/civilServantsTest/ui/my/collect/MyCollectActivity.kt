/*
 * Shows a user's saved courses or saved questions in one container, with the course list shown
 * first. It reuses either fragment if the fragment manager already holds one, and creates new
 * instances otherwise. Clicks on the back button and the two tabs all go through onClickListener.
 * That method swaps the tab indicator images, then shows the chosen fragment and hides the other,
 * adding it to the container first if it is not yet attached.
 */
package com.welvano.civilServantsTest.ui.my.collect

import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference

/**
 * 类的介绍：我的收藏（课程 / 试题）
 */

class MyCollectActivity : BaseActivity() {
    /**
     * Backed by the Preference delegate under the key "userPid", so each read and write goes
     * through that delegate rather than a plain field.
     */
    var userPid: String by Preference(this@MyCollectActivity,"userPid","")
    /**
     * Both fragments are assigned only in initView, so onClickListener must not run before it, or
     * a lateinit access error is thrown.
     */
    lateinit var collectCourseFragment: CollectCourseFragment
    lateinit var collectQuestionFragment: CollectQuestionFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collect)
        initView()
    }

    fun initView() {
        // After the activity is recreated, the fragment manager already holds the previously added
        // fragments, so they are reused here instead of creating duplicates.
        collectCourseFragment = supportFragmentManager.fragments
            .filterIsInstance<CollectCourseFragment>().firstOrNull()
            ?: CollectCourseFragment.newInstance()
        collectQuestionFragment = supportFragmentManager.fragments
            .filterIsInstance<CollectQuestionFragment>().firstOrNull()
            ?: CollectQuestionFragment.newInstance()
        // A restored course fragment is already added; adding it again would throw.
        if (!collectCourseFragment.isAdded) {
            getTransaction().add(R.id.fragmentHolder, collectCourseFragment)
                .show(collectCourseFragment).commit()
        }
        // All three listeners forward only the clicked view's id, so onClickListener decides by id
        // alone.
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                onClickListener(v.id)
            }
        })
        findViewById<LinearLayout>(R.id.line_course).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                onClickListener(v.id)
            }
        })
        findViewById<LinearLayout>(R.id.line_test).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                onClickListener(v.id)
            }
        })
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> finish()
            R.id.line_course -> {
                findViewById<ImageView>(R.id.image_test).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.image_course).visibility = View.VISIBLE
                // The first switch to a tab adds its fragment; later switches only toggle
                // visibility, so each fragment is added at most once.
                if (collectCourseFragment.isAdded) {
                    getTransaction().show(collectCourseFragment)
                        .hide(collectQuestionFragment).commit()
                } else {
                    getTransaction().add(
                        R.id.fragmentHolder,
                        collectCourseFragment
                    ).show(collectCourseFragment).hide(collectQuestionFragment).commit()
                }
            }
            R.id.line_test -> {
                findViewById<ImageView>(R.id.image_test).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.image_course).visibility = View.INVISIBLE
                if (collectQuestionFragment.isAdded) {
                    getTransaction().show(collectQuestionFragment)
                        .hide(collectCourseFragment).commit()
                } else {
                    getTransaction().add(
                        R.id.fragmentHolder,
                        collectQuestionFragment
                    ).show(collectQuestionFragment)
                        .hide(collectCourseFragment).commit()
                }
            }
        }
    }

    /**
     * A committed transaction cannot be reused, so each call starts a fresh one.
     */
    private fun getTransaction(): FragmentTransaction {
        return supportFragmentManager.beginTransaction()
    }

}
