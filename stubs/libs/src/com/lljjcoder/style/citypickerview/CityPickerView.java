// Stand-in for CityPicker's CityPickerView: small working replacement. showCityPicker shows list
// dialogs in turn (province, then city and district unless the wheel type is PRO) and reports
// the picks to OnCityItemClickListener.onSelected; backing out of a dialog calls onCancel.
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.citywheel.CityParseHelper;
import java.util.List;

/**
 * showCityPicker lists whatever the helper's province array holds, so init and then initData must
 * run first, or the dialog is empty. Each pick opens the next dialog, and a level with no children
 * ends the chain with null for the rest. Without a listener, picks and cancels go nowhere.
 */
public class CityPickerView {
    private final CityParseHelper cityParseHelper = new CityParseHelper();
    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;

    public void init(Context context) {
        this.context = context;
    }

    /** Loads the built-in provinces, cities and districts. */
    public void initData() {
        cityParseHelper.initData(context);
    }

    public CityParseHelper getCityParseHelper() {
        return cityParseHelper;
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        final List<ProvinceBean> provinces = cityParseHelper.getProvinceBeenArray();
        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.get(i).getName();
        }
        show(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProvinceBean province = provinces.get(which);
                if (config.getWheelType() == CityConfig.WheelType.PRO || province.getCityList().isEmpty()) {
                    selected(province, null, null);
                } else {
                    pickCity(province);
                }
            }
        });
    }

    private void pickCity(final ProvinceBean province) {
        final List<CityBean> cities = province.getCityList();
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).getName();
        }
        show(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CityBean city = cities.get(which);
                if (city.getCityList().isEmpty()) {
                    selected(province, city, null);
                } else {
                    pickDistrict(province, city);
                }
            }
        });
    }

    private void pickDistrict(final ProvinceBean province, final CityBean city) {
        final List<DistrictBean> districts = city.getCityList();
        String[] names = new String[districts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = districts.get(i).getName();
        }
        show(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selected(province, city, districts.get(which));
            }
        });
    }

    private void show(String[] items, DialogInterface.OnClickListener onPick) {
        new AlertDialog.Builder(context)
                .setTitle(config.getTitle())
                .setItems(items, onPick)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    private void selected(ProvinceBean province, CityBean city, DistrictBean district) {
        if (listener != null) {
            listener.onSelected(province, city, district);
        }
    }
}
