/*
 * Hosts two teacher fragments, home and "my", in R.id.fragmentHolder and switches between them
 * from a RadioGroup. initViewCivilTest reuses fragments the FragmentManager restored or creates
 * new ones, adds home if needed and checks the first radio button. onResume then installs the
 * listener, which adds a fragment on its first selection and afterwards only shows and hides. Back
 * needs a second press within 1000 ms to leave.
 */
package com.welvano.civilServantsTest.teacher

import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.widget.RadioButton
import android.widget.RadioGroup

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.utils.toast

class CivilServantsTestTeacherMainActivity : BaseActivity() {
    /**
     * Time of the last back press that showed the prompt; starting at 0 makes the first press
     * always prompt.
     */
    private var mStartStamp: Long = 0
    var userPid:String by Preference(this, "userPid","")
    /**
     * Both are set in initViewCivilTest from onCreate, before onResume installs the listener that
     * reads them.
     */
    lateinit var teacherMyFragment:CivilServantsTestTeacherMyFragment
    lateinit var hometeacherFragment:CivilServantsTestHomeTeacherFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_teacher)
        initViewCivilTest()

    }

    /**
     * Runs on every resume and replaces the previous listener, and because setting a listener does
     * not fire it, the selected tab stays as it was.
     */
    override fun onResume() {
        super.onResume()
        (findViewById(R.id.navigationGroup ) as RadioGroup).setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.radioMenu1 -> {
                    val radioButton = findViewById(R.id.radioMenu1) as RadioButton
                    radioButton.setChecked(true)
                    if (hometeacherFragment.isAdded) {
                        getTransaction()
                                .show(hometeacherFragment)
                                .hide(teacherMyFragment)
                                .commit()
                    } else {
                        getTransaction()
                                .add(R.id.fragmentHolder, hometeacherFragment)
                                .show(hometeacherFragment)
                                .commit()
                    }
                }

                R.id.radioMenu2 -> {
                    val radioButton = findViewById(R.id.radioMenu2) as RadioButton
                    radioButton.setChecked(true)
                    if (teacherMyFragment.isAdded) {
                        getTransaction()
                                .show(teacherMyFragment)
                                .hide(hometeacherFragment)
                                .commit()
                    } else {
                        // On the first pick of the second tab, the "my" fragment is added and home
                        // is hidden in one transaction, so only one is visible.
                        getTransaction()
                                .add(R.id.fragmentHolder, teacherMyFragment)
                                .show(teacherMyFragment)
                                .hide(hometeacherFragment)
                                .commit()
                    }
                }
            }
        }
    }
    fun initViewCivilTest() {

        // After recreation the FragmentManager may already hold a restored instance, and
        // filterIsInstance finds it so no second copy is added; only when none exists does
        // newInstance create one.
        teacherMyFragment=supportFragmentManager.fragments.filterIsInstance<CivilServantsTestTeacherMyFragment>().firstOrNull() ?: CivilServantsTestTeacherMyFragment.newInstance()
        hometeacherFragment=supportFragmentManager.fragments.filterIsInstance<CivilServantsTestHomeTeacherFragment>().firstOrNull() ?: CivilServantsTestHomeTeacherFragment.newInstance()
        // The home fragment is added here, unless it was restored, because check() below runs
        // before the listener from onResume exists and so triggers no switch.
        if (!hometeacherFragment.isAdded) getTransaction().add(R.id.fragmentHolder,hometeacherFragment)
                .show(hometeacherFragment)
                .commit()
        (findViewById(R.id.navigationGroup ) as RadioGroup).check(R.id.radioMenu1)
    }

    override fun onBackPressed() {
        // Example: a press at 5000 ms shows the toast and stores 5000; a press at 5600 (600 ≤
        // 1000) calls super, while one at 6200 would prompt again and restart the window.
        if (System.currentTimeMillis() - mStartStamp > 1000) {
            toast(this, "再按一次返回键退出应用")
            mStartStamp = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }
    /**
     * Each call begins a fresh transaction, so every switch commits its own.
     */
    private fun getTransaction(): FragmentTransaction {
        return supportFragmentManager.beginTransaction()
    }
}
