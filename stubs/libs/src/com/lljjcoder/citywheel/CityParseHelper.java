// Stand-in for CityPicker's CityParseHelper: holds the picker's province list. initData fills it
// from the small table below (provinces, cities and districts with their area codes).
package com.lljjcoder.citywheel;

import android.content.Context;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import java.util.ArrayList;

/**
 * initData builds the tree once from TABLE. Each P row starts a province, each C row adds a city
 * to the latest province, and each D row adds a district to the latest city, so rows must keep
 * that order. A second call returns early, and the context is not read.
 */
public class CityParseHelper {
    // P = province, C = city of the province above, D = district of the city above.
    private static final String[] TABLE = {
        "P 110000 北京市",
        "C 110100 北京市",
        "D 110101 东城区", "D 110102 西城区", "D 110105 朝阳区", "D 110108 海淀区",
        "P 310000 上海市",
        "C 310100 上海市",
        "D 310101 黄浦区", "D 310104 徐汇区", "D 310115 浦东新区",
        "P 440000 广东省",
        "C 440100 广州市",
        "D 440103 荔湾区", "D 440104 越秀区", "D 440106 天河区",
        "C 440300 深圳市",
        "D 440303 罗湖区", "D 440304 福田区", "D 440305 南山区",
        "P 510000 四川省",
        "C 510100 成都市",
        "D 510104 锦江区", "D 510105 青羊区", "D 510107 武侯区",
        "C 510700 绵阳市",
        "D 510703 涪城区", "D 510704 游仙区",
    };

    private final ArrayList<ProvinceBean> provinceBeanArrayList = new ArrayList<>();
    private ArrayList<ProvinceBean> provinceBeenArray = provinceBeanArrayList;

    public ArrayList<ProvinceBean> getProvinceBeanArrayList() {
        return provinceBeanArrayList;
    }

    /** The list the picker shows. */
    public ArrayList<ProvinceBean> getProvinceBeenArray() {
        return provinceBeenArray;
    }

    public void setProvinceBeenArray(ArrayList<ProvinceBean> provinces) {
        provinceBeenArray = provinces;
    }

    public void initData(Context context) {
        if (!provinceBeanArrayList.isEmpty()) {
            return;
        }
        ProvinceBean province = null;
        CityBean city = null;
        for (String row : TABLE) {
            String[] f = row.split(" ");
            if (f[0].equals("P")) {
                province = new ProvinceBean();
                province.setId(f[1]);
                province.setName(f[2]);
                provinceBeanArrayList.add(province);
            } else if (f[0].equals("C")) {
                city = new CityBean();
                city.setId(f[1]);
                city.setName(f[2]);
                province.getCityList().add(city);
            } else {
                DistrictBean district = new DistrictBean();
                district.setId(f[1]);
                district.setName(f[2]);
                city.getCityList().add(district);
            }
        }
        provinceBeenArray = provinceBeanArrayList;
    }
}
