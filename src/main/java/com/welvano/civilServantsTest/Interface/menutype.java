/*
 * Integer codes for menu and filter item types, from category levels through sign-up, bidding,
 * time, money, region and distance. The values 0 to 13 are all distinct.
 */
package com.welvano.civilServantsTest.Interface;

public interface menutype {
    /**
     * 一级类别类型
     */
    int TYPE_CATEGORY_0 = 0;
    /**
     * 二级类别类型
     */
    int TYPE_CATEGORY_1 = 1;
    /**
     * 三级类别类型
     */
    int TYPE_CATEGORY_2 = 2;

    /**
     * 报名状态类型
     */
    int TYPE_SIGN = 4;
    int TYPE_BIDDING = 3;
    int TYPE_BIDDING_STATUS = 5;
    /**
     * 开标时间 该类型用于判定
     */
    int TYPE_START_TIME = 6;
    int PUBLISH_TIME = 7;
    /**
     * 工程预算 该类型用于判定
     */
    int TYPE_MONEY = 8;

    /**
     * 报名时间段 该类型用于判定
     */
    int TYPE_SIGN_TIME = 9;

    /**
     * 保证金 该类型用于判定
     */
    int TYPE_PICK_MONEY = 10;

    int TYPE_PROVINCE = 11;
    int TYPE_CITY = 12;

    /**
     * 定位功能
     */
    int TYPE_DISTANCE = 13;
}
