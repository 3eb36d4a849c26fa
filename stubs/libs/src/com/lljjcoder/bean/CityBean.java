// Stand-in for CityPicker's CityBean: a city (id = area code, name) and its districts.
package com.lljjcoder.bean;

import java.util.ArrayList;

public class CityBean {
    private String id = "";
    private String name = "";
    private ArrayList<DistrictBean> cityList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The city's districts. */
    public ArrayList<DistrictBean> getCityList() {
        return cityList;
    }
}
