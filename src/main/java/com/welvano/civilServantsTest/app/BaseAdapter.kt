/*
 * Keeps a list adapter's rows in one mutable list that getCount and getItem read. Helpers append,
 * prepend, replace or remove rows, and each one except clearDataWithoutNotify then calls
 * notifyDataSetChanged so the attached view redraws.
 */
package com.welvano.civilServantsTest.app

import android.content.Context
import android.view.LayoutInflater
import java.util.Collections

/**
 * 描述：base适配器
 */
abstract class BaseAdapter<T>: android.widget.BaseAdapter {

    protected var mContext: Context
    protected var mInflater: LayoutInflater
    protected val mArray: MutableList<T> = ArrayList()

    constructor(mContext: Context) {
        this.mContext = mContext
        this.mInflater = LayoutInflater.from(mContext)
    }

    override fun getCount(): Int {
        return mArray.size
    }

    override fun getItem(position: Int): T {
        return mArray[position]
    }

    /**
     * The id is just the position, so a row's id changes whenever rows are inserted or removed
     * before it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    open fun addDataAndNotify(array: List<T>) {
        mArray.addAll(array)
        notifyDataSetChanged()
    }

    open fun addDataAndNotifyClear(array: List<T>) {
        mArray.clear()
        mArray.addAll(array)
        notifyDataSetChanged()
    }

    open fun addDataAndNotifyclear(array: List<T>) {
        mArray.clear()
        mArray.addAll(array)
        notifyDataSetChanged()
    }

    /**
     * Reverses the caller's list in place before inserting it at the front: with rows [x] and
     * input [a, b], the input becomes [b, a] and the rows become [b, a, x].
     */
    open fun addDataFirstAndNotify(array: List<T>) {
        Collections.reverse(array)
        mArray.addAll(0, array)
        notifyDataSetChanged()
    }

    open fun addDataFirstAndNotify(t: T) {
        mArray.add(0, t)
        notifyDataSetChanged()
    }

    /**
     * Inserts each item at its own index, which keeps input order at the front: rows [x] plus
     * input [a, b] give [a, b, x].
     */
    open fun oneAddDataAndNotify(array: List<T>) {
        val size = array.size
        for (i in 0 until size) {
            mArray.add(i,array[i])
        }
        notifyDataSetChanged()
    }

    fun getAllArray(): List<T> {
        return mArray
    }

    fun addDataAndNotify(t: T) {
        if (t == null) {
            return
        }
        mArray.add(t)
        notifyDataSetChanged()
    }

    fun removeDataAndNotify(index: Int) {
        mArray.removeAt(index)
        notifyDataSetChanged()
    }
    fun removeDataAndNotify(t: T){
        mArray.remove(t)
        notifyDataSetChanged()
    }

    fun clearDataWithoutNotify() {
        mArray.clear()
    }

    fun clearDataWithNotify() {
        mArray.clear()
        notifyDataSetChanged()
    }
}
