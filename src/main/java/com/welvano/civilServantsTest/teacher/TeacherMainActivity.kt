/*
 * Hosts two fragments in R.id.fragmentHolder and switches between them with a RadioGroup, showing
 * one and hiding the other. initView reuses fragments the manager already holds by tag, otherwise
 * creates them, and adds only the home fragment up front. onResume installs the checked-change
 * listener, which adds the "teacherMy" fragment the first time its tab is chosen. Back presses
 * exit only when two come within one second.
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

class TeacherMainActivity : BaseActivity(){

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private var mStartStamp:Long = 0
    var userPid:String by Preference(this@TeacherMainActivity,"userPid", "")
    lateinit var teacherMyFragment:TeacherMyFragment
    lateinit var hometeacherFragment:HomeTeacherFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_teacher)
        initView()
    }

    fun initView(){
        // Looking up by tag reuses fragments restored after recreation instead of adding
        // duplicates, so these tags must match the ones passed to add.
        teacherMyFragment = supportFragmentManager.findFragmentByTag("teacherMy") as? TeacherMyFragment ?: TeacherMyFragment.newInstance()
        hometeacherFragment = supportFragmentManager.findFragmentByTag("homeTeacher") as? HomeTeacherFragment ?: HomeTeacherFragment.newInstance()
        val rdb = findViewById(R.id.navigationGroup) as RadioGroup
        if(!hometeacherFragment.isAdded){
            getTransaction().
                    add(R.id.fragmentHolder, hometeacherFragment, "homeTeacher").
                    show(hometeacherFragment).
                    commit()
        }
        // This check runs before onResume sets the listener, so it selects the tab without
        // starting a transaction.
        rdb.check(R.id.radioMenu1)
    }

    override fun onResume() {
        super.onResume()
        val rdb = findViewById(R.id.navigationGroup) as RadioGroup
        // A new listener replaces the previous one on each resume.
        rdb.setOnCheckedChangeListener{group, checkedId ->
            when(checkedId){
                R.id.radioMenu1->{
                    (findViewById(R.id.radioMenu1) as RadioButton).isChecked = true
                    if(hometeacherFragment.isAdded){
                        getTransaction().
                                show(hometeacherFragment).
                                hide(teacherMyFragment).
                                commit()
                    }else{
                        getTransaction().
                                add(R.id.fragmentHolder, hometeacherFragment, "homeTeacher").
                                show(hometeacherFragment).
                                commit()
                    }
                }
                R.id.radioMenu2->{
                    (findViewById(R.id.radioMenu2) as RadioButton).isChecked = true
                    // The "teacherMy" fragment is added lazily here on the first selection of the
                    // second tab; later selections only show and hide.
                    if(teacherMyFragment.isAdded){
                        getTransaction().
                                show(teacherMyFragment).
                                hide(hometeacherFragment).
                                commit()
                    }else{
                        getTransaction().
                                add(R.id.fragmentHolder, teacherMyFragment, "teacherMy").
                                show(teacherMyFragment).
                                hide(hometeacherFragment).
                                commit()
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Example: stamp 0, press at 5000 ms gives 5000 > 1000, so it shows the hint and stores
        // 5000; a press at 5600 gives 600, so it exits; a press at 6200 instead gives 1200 and
        // shows the hint again.
        if(System.currentTimeMillis() - mStartStamp > 1000){
            toast(this@TeacherMainActivity, "再按一次返回键退出应用")
            mStartStamp = System.currentTimeMillis()
        }else {
            super.onBackPressed()
        }
    }

    /**
     * Each call opens a fresh transaction that the caller must commit.
     */
    private fun getTransaction():FragmentTransaction{
        return supportFragmentManager.beginTransaction()
    }
}
