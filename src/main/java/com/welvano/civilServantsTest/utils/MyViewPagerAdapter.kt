/*
 * Serves a fixed list of fragments to a ViewPager. setData must be called before the pager asks
 * for getCount or getItem, since both dereference the list with !!.
 */
package com.welvano.civilServantsTest.utils

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class MyViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private var fragmentList: ArrayList<Fragment>? = null;
    fun setData(fragmentList: ArrayList<Fragment>){
        this.fragmentList=fragmentList;

    }

    override fun getItem(arg0: Int): Fragment {
        return fragmentList!![arg0]
    }

    override fun getCount(): Int {
        return fragmentList!!.size
    }

}
