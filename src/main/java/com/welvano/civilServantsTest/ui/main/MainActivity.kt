/*
 * Runs a three-tab main screen in which a RadioGroup switches between home, course and personal
 * fragments; all three share one container and are shown or hidden rather than replaced. Login
 * state comes from the stored userPid value. The course and personal tabs open only when logged
 * in; otherwise the selection snaps back to home and the SMS login screen opens for a result,
 * which onActivityResult checks again. onCreate must call initView before any tab switch, because
 * initView assigns the lateinit fragments. An incoming intent of type "exit_login" resets every
 * stored user field to its default and returns to home.
 */
package com.welvano.civilServantsTest.ui.main

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.util.Log
import android.widget.RadioButton
import android.widget.RadioGroup

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.PermissionListener
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.fragment.CourseFragment
import com.welvano.civilServantsTest.ui.fragment.HomeFragment
import com.welvano.civilServantsTest.ui.fragment.PersonageMyFragment
import com.welvano.civilServantsTest.utils.BadgeUtils
import com.welvano.civilServantsTest.utils.toast

class MainActivity : BaseActivity() {

    /**
     * These three are assigned in initView; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var homeFragment: HomeFragment
    lateinit var courseFragment: CourseFragment
    lateinit var personageMyFragment: PersonageMyFragment
    /**
     * Starts at 0, so the first back press always shows the toast, since the current time minus 0
     * is far above 1000.
     */
    private var mStartStamp = 0L//记录上次按下返回键的时间，用来判断是否退出应用app


    //app 保存的用户信息
    var userPid by Preference(this, "userPid", "")                                             // 用户唯一标识，判断用户是否登录
    /**
     * Each property below is read and written through Preference under the quoted key, and the
     * third argument is returned when nothing is stored. The logout branch in onNewIntent writes
     * these same defaults back.
     */
    var userCategory by Preference(this, "userCategory", "")                                   // 用户类别
    var photoUrl by Preference(this, "photoUrl", "")                                           // 用户头像
    var graduatedSchool by Preference(this, "graduatedSchool", "")                             // 毕业院校
    var graduatedMajor by Preference(this, "graduatedMajor", "")                               // 毕业专业
    var learnObject by Preference(this, "learnObject", "")                                     // 学习目标
    var nickname by Preference(this, "nickname", "")                                           // 昵称
    var newInfo by Preference(this, "newInfo", "")                                             // 消息内容
    var courseInfo by Preference(this, "courseInfo", "")
    var couponInfo by Preference(this, "couponInfo", "")                                       // 优惠券信息
    var indexCoupon by Preference(this, "indexCoupon", 0)
    var regionCode by Preference(this, "regionCode", "")                                       //选择的地区编码
    /**
     * These two defaults are repeated in the exit_login branch, so a change here must be made
     * there too.
     */
    var twoDirectionId by Preference(this, "twoDirectionId", "2")                              //二级方向 id
    var oneDirectionName by Preference(this, "oneDirectionName", "公务员-笔试")                //一级方向名称



    /**
     * Holds the launch "type" extra, or "" when it is absent; only "exit_login" triggers any
     * action, in onNewIntent.
     */
    var type: String = ""
    /**
     * Changes only in the RadioGroup listener and only after the tab has actually opened;
     * chooseFragment leaves it unchanged.
     */
    var thisRadio: Int = R.id.radioMenu1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        type = intent.getStringExtra("type") ?: ""
        initView()
    }

    /**
     * Runs when an intent reaches this instance while it is already running.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The badge reset happens on every new intent, whatever its type.
        CONST.COUNT = 0//计数清零
        BadgeUtils.setCount(CONST.COUNT, this)//显示角标，清零
        type = intent!!.getStringExtra("type") ?: ""
        // Any type other than "exit_login" gets only the badge reset above.
        when {
            type == "exit_login" -> {
                userPid = ""
                userCategory = ""
                photoUrl = ""
                graduatedSchool = ""
                graduatedMajor = ""
                learnObject = ""
                nickname = ""
                newInfo = ""
                couponInfo = ""
                courseInfo = ""
                indexCoupon = 0
                regionCode = ""
                twoDirectionId = "2"
                oneDirectionName = "公务员-笔试"
                // Checking the button fires the listener only if the check changes. The
                // chooseFragment call after it makes sure home is shown even when radioMenu1 was
                // already checked.
                findViewById<RadioButton>(R.id.radioMenu1).isChecked = true
                chooseFragment(findViewById<RadioButton>(R.id.radioMenu1).id)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("XXXXX", "onActivityResult------MainActivity")
        // Request code 1 is the one loginDialog uses; a result from that request other than 100 is
        // ignored.
        if (requestCode == 1 && resultCode == 100) {
            // If the login screen returned without a stored userPid, home is selected again.
            if (!islogin()) {
                findViewById<RadioButton>(R.id.radioMenu1).isChecked = true
            }
        }
    }


    /**
     * Shows the tab for checkedId and hides the other two, adding the fragment to fragmentHolder
     * the first time; any other id does nothing. Unlike the listener in initView, this method
     * applies no login check.
     */
    fun chooseFragment(checkedId: Int) {
        when (checkedId) {
            R.id.radioMenu1 -> {
                // Adding an already added fragment throws IllegalStateException, so an added one
                // is only shown.
                if (homeFragment.isAdded) {
                    getTransaction().show(homeFragment).hide(courseFragment).hide(personageMyFragment).commit()
                } else {
                    getTransaction().add(R.id.fragmentHolder, homeFragment).show(homeFragment).hide(courseFragment)
                        .hide(personageMyFragment).commit()
                }
            }
            R.id.radioMenu2 -> {
                if (courseFragment.isAdded) {
                    getTransaction().show(courseFragment).hide(homeFragment).hide(personageMyFragment).commit()
                } else {
                    getTransaction().add(R.id.fragmentHolder, courseFragment).show(courseFragment).hide(homeFragment)
                        .hide(personageMyFragment).commit()
                }
            }
            R.id.radioMenu3 -> {
                if (personageMyFragment.isAdded) {
                    getTransaction().show(personageMyFragment).hide(homeFragment).hide(courseFragment).commit()
                } else {
                    getTransaction().add(R.id.fragmentHolder, personageMyFragment).show(personageMyFragment)
                        .hide(homeFragment).hide(courseFragment).commit()
                }
            }
        }
    }


    fun initView() {
        requestPermission()//申请权限
        // After recreation the manager already holds restored fragments; reusing them avoids
        // stacking a second copy in the container. A new instance is made only when none is found.
        homeFragment = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()
            ?: HomeFragment.newInstance()
        courseFragment = supportFragmentManager.fragments.filterIsInstance<CourseFragment>().firstOrNull()
            ?: CourseFragment.newInstance()
        personageMyFragment = supportFragmentManager.fragments.filterIsInstance<PersonageMyFragment>().firstOrNull()
            ?: PersonageMyFragment.newInstance()
        // Home is added here directly unless it was restored. The check() below runs before the listener is set, so it
        // only marks the button and does not add home a second time.
        if (!homeFragment.isAdded) getTransaction().add(R.id.fragmentHolder, homeFragment).show(homeFragment).commit()
        findViewById<RadioGroup>(R.id.navigationGroup).check(R.id.radioMenu1)
        // Repeats the show/hide logic of chooseFragment, but gates tabs 2 and 3 on login and
        // records the opened tab in thisRadio.
        findViewById<RadioGroup>(R.id.navigationGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioMenu1 -> {
                    if (homeFragment.isAdded) {
                        getTransaction().show(homeFragment).hide(courseFragment).hide(personageMyFragment).commit()
                    } else {
                        getTransaction().add(R.id.fragmentHolder, homeFragment).show(homeFragment).hide(courseFragment)
                            .hide(personageMyFragment).commit()
                    }
                    thisRadio = R.id.radioMenu1
                }
                R.id.radioMenu2 -> {
                    // For example, with no user logged in, tapping tab 2 leaves thisRadio and the
                    // visible fragment unchanged and opens the login screen.
                    if (isLogin()) {
                        thisRadio = R.id.radioMenu2
                        if (courseFragment.isAdded) {
                            getTransaction().show(courseFragment).hide(homeFragment).hide(personageMyFragment).commit()
                        } else {
                            getTransaction().add(R.id.fragmentHolder, courseFragment).show(courseFragment).hide(homeFragment)
                                .hide(personageMyFragment).commit()
                        }
                    } else {
                        // Checking radioMenu1 re-enters this listener through the radioMenu1
                        // branch, so home is shown before loginDialog starts the login screen.
                        findViewById<RadioButton>(R.id.radioMenu1).isChecked = true
                        loginDialog()
                    }
                }
                R.id.radioMenu3 -> {
                    if (isLogin()) {
                        thisRadio = R.id.radioMenu3
                        if (personageMyFragment.isAdded) {
                            getTransaction().show(personageMyFragment).hide(homeFragment).hide(courseFragment).commit()
                        } else {
                            getTransaction().add(R.id.fragmentHolder, personageMyFragment).show(personageMyFragment)
                                .hide(homeFragment).hide(courseFragment).commit()
                        }
                    } else {
                        findViewById<RadioButton>(R.id.radioMenu1).isChecked = true
                        loginDialog()
                    }
                }
            }
        }
    }

    /**
     * Reads userPid fresh through a local delegate, and returns true for any non-empty value.
     */
    fun islogin(): Boolean {
        val userPid by Preference(this, "userPid", "")
        return if ("" != userPid) {
            true
        } else {
            false
        }
    }

    fun loginDialog() {
        // Request code 1 ties the result to the check in onActivityResult; the "main" type tells
        // the login screen who opened it.
        val intent = Intent(this, PhoneSmsLoginActivity::class.java)
        intent.putExtra("type", "main")
        startActivityForResult(intent, 1)
    }

    override fun onBackPressed() {
        // Example: a press at 5000 ms with mStartStamp 0 shows the toast and stores 5000; a press
        // at 5600 ms gives 600, which is not above 1000, so the app exits; a press at 6200 ms
        // instead would show the toast again.
        if (System.currentTimeMillis() - mStartStamp > 1000) {
            toast("再按一次返回键退出应用")
            mStartStamp = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Returns a fresh transaction on each call; every caller commits it once, and commit runs it
     * later on the main thread.
     */
    private fun getTransaction(): FragmentTransaction {
        val fm = supportFragmentManager
        return fm.beginTransaction()
    }

    private fun showFragment(fragment: Fragment, tag: String) {
        // A fragment is added only when it is not attached and no fragment holds the tag.
        // commitAllowingStateLoss lets this run even after state is saved, at the cost of the
        // change being lost if the activity is restored.
        if (!fragment.isAdded && supportFragmentManager.findFragmentByTag(tag) == null) {
            val ft = supportFragmentManager.beginTransaction()
            supportFragmentManager.executePendingTransactions()
            ft.add(R.id.fragmentHolder, fragment, tag)
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * The listener only logs, so nothing else in this activity depends on whether these
     * permissions are granted.
     */
    private fun requestPermission() {
        requestRunTimePermission(
            arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), object : PermissionListener {
                override fun onGranted() {
                    Log.e("XXXXX", "========所有权限授权成功==========")
                }

                override fun onGranted(grantedPermission: List<String>) {
                    Log.e("XXXXX", "========授权失败权限集合==========")
                }

                override fun onDenied(deniedPermission: List<String>) {
                    Log.e("XXXXX", "========授权成功权限集合==========")
                }
            })
    }
}
