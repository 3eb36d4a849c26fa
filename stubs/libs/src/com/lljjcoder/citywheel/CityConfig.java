// Stand-in for CityPicker's CityConfig: the picker keeps the title and the wheel type; the style
// settings are accepted and not used.
package com.lljjcoder.citywheel;

/**
 * Only the title and wheel type reach the built config, with defaults of an empty title and
 * PRO_CITY_DIS. Every other builder call returns the builder unchanged, including the starting
 * province, city and district, so nothing is preselected.
 */
public class CityConfig {
    public enum WheelType { PRO, PRO_CITY_DIS }

    private final String title;
    private final WheelType wheelType;

    CityConfig(Builder builder) {
        title = builder.title;
        wheelType = builder.wheelType;
    }

    public String getTitle() {
        return title;
    }

    public WheelType getWheelType() {
        return wheelType;
    }

    public static class Builder {
        private String title = "";
        private WheelType wheelType = WheelType.PRO_CITY_DIS;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder setCityWheelType(WheelType wheelType) {
            this.wheelType = wheelType;
            return this;
        }

        public Builder setLineColor(String color) {
            return this;
        }

        public Builder confirTextColor(String color) {
            return this;
        }

        public Builder titleTextColor(String color) {
            return this;
        }

        public Builder visibleItemsCount(int count) {
            return this;
        }

        public Builder province(String province) {
            return this;
        }

        public Builder city(String city) {
            return this;
        }

        public Builder district(String district) {
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            return this;
        }

        public Builder setCustomItemLayout(int layout) {
            return this;
        }

        public Builder setCustomItemTextViewId(int textViewId) {
            return this;
        }

        public Builder setShowGAT(boolean show) {
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
