/*
 * Shows the user's collected courses and collected questions as two tabs that share the
 * fragmentHolder container. initView attaches the course fragment at start and wires the back
 * button and both tab rows to onClickListener. A tab tap flips the two indicator images, then
 * shows the tapped tab's fragment and hides the other, adding it first if it is not yet attached.
 * Both fragments live in fields so every switch works on the same instances, and their tags let a
 * recreated activity find the ones the fragment manager restored.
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

class CivilServantsTestMyCollectActivity : BaseActivity() {
    var userPid: String by Preference(this, "userPid", "")
    lateinit var civilServantsTestCollectCourseFragment: CivilServantsTestCollectCourseFragment
    lateinit var civilServantsTestCollectQuestionFragment: CivilServantsTestCollectQuestionFragment
    val x = intArrayOf(1, 2, 3)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collect)
        initView()
    }

    fun initView() {
        // Looking up by tag first means that after recreation the restored fragment is reused
        // instead of a fresh instance being added beside it; newInstance only runs when no
        // fragment carries the tag.
        civilServantsTestCollectCourseFragment=supportFragmentManager.findFragmentByTag("collectCourse") as? CivilServantsTestCollectCourseFragment
            ?: CivilServantsTestCollectCourseFragment.newInstance()
        civilServantsTestCollectQuestionFragment=supportFragmentManager.findFragmentByTag("collectQuestion") as? CivilServantsTestCollectQuestionFragment
            ?: CivilServantsTestCollectQuestionFragment.newInstance()
        // A restored course fragment is already added, so adding it again is skipped; on a fresh
        // start it is added and shown as the default tab.
        if (!civilServantsTestCollectCourseFragment.isAdded) {
            getTransaction()
                .add(R.id.fragmentHolder,civilServantsTestCollectCourseFragment,"collectCourse")
                .show(civilServantsTestCollectCourseFragment)
                .commit()
        }
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { view -> onClickListener(view.id) }
        findViewById<LinearLayout>(R.id.line_course).setOnClickListener { view -> onClickListener(view.id) }
        findViewById<LinearLayout>(R.id.line_test).setOnClickListener { view -> onClickListener(view.id) }
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.line_test -> {

                findViewById<ImageView>(R.id.image_test).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.image_course).visibility = View.INVISIBLE
                // The question fragment is added only on the first tap of its tab; later taps just
                // show and hide, so both fragments keep their state between switches.
                if (civilServantsTestCollectQuestionFragment.isAdded){
                    getTransaction()
                        .show(civilServantsTestCollectQuestionFragment)
                        .hide(civilServantsTestCollectCourseFragment)
                        .commit()
                }else{
                    // Adding, showing and hiding in one transaction leaves only one fragment
                    // visible in the holder after the commit.
                    getTransaction()
                        .add(R.id.fragmentHolder,civilServantsTestCollectQuestionFragment,"collectQuestion")
                        .show(civilServantsTestCollectQuestionFragment)
                        .hide(civilServantsTestCollectCourseFragment)
                        .commit()
                }

            }

            R.id.line_course -> {
                findViewById<ImageView>(R.id.image_test).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.image_course).visibility = View.VISIBLE
                if (civilServantsTestCollectCourseFragment.isAdded){
                    getTransaction()
                        .show(civilServantsTestCollectCourseFragment)
                        .hide(civilServantsTestCollectQuestionFragment)
                        .commit()
                }else{
                    getTransaction()
                        .add(R.id.fragmentHolder,civilServantsTestCollectCourseFragment,"collectCourse")
                        .show(civilServantsTestCollectCourseFragment)
                        .hide(civilServantsTestCollectQuestionFragment)
                        .commit()
                }
            }

            R.id.id_left_back -> {
                finish()
            }

        }
    }

    /**
     * Each call begins a new transaction, because a committed one cannot be reused.
     */
    private fun getTransaction(): FragmentTransaction {
        return supportFragmentManager.beginTransaction()
    }
}
