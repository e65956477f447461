/*
 * Read-only holder built by PlaceRepository.getAreaResult from one joined row. The names come in
 * the constructor's order: province first, then city, then area.
 */
package com.landedex.group.ui.place;

/**
 * The province, city and area names an area code belongs to.
 */
public class SearchComPlaceResult {
    private String provinceName;
    private String cityName;
    private String areaName;

    public SearchComPlaceResult(String provinceName, String cityName, String areaName) {
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.areaName = areaName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAreaName() {
        return areaName;
    }
}
