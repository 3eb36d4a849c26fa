// Stand-in for CityPicker's DistrictBean: a district (id = area code, name).
package com.lljjcoder.bean;

public class DistrictBean {
    private String id = "";
    private String name = "";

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
}
