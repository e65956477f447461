/*
 * Lets the user pick a location in up to three steps, province, then city, then district, each
 * shown as a grid on its own page of a three-page pager, and saves the chosen text when the title
 * bar's right button is pressed. Each grid click records that level's id, clears every lower
 * level's id and list, highlights the tapped cell, writes the location so far into the header
 * text, and loads the next level from PlaceRepository before moving the pager forward. The header
 * text is the only thing saved, so it must always hold the full current choice.
 */
package com.landedex.group.ui.place;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.util.AppUtils;
import com.landedex.group.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址
 */
public class FindPlaceActivity extends BaseActivity {
    private TextView locationText;
    private GridView provinceGrid, cityGrid, areaGrid;

    /**
     * The city and area adapters are rebuilt on each load, but they always wrap the same cityList
     * and areaList objects, so clearing those lists also empties whatever adapter currently shows
     * them.
     */
    private PlaceGridAdapter provinceAdapter, cityAdapter, areaAdapter;
    private String provinceId, cityId, areaId;

    private NoScrollViewPager viewPager;
    private List<View> pageViews;
    private PlacePagerAdapter pagerAdapter;

    /**
     * Created in initViews; every click handler reads place data through it.
     */
    private PlaceRepository placeRepository = null;
    private List<SearchComPlace> cityList, areaList;

    // 3: 省、市、区县三级；2: 省、市两级
    private int levelCount = 3;

    @Override
    public void initData() {
        // The prompt is compared as literal text, so any location text other than that exact
        // prompt counts as a valid choice and is saved under "user_area" before the screen closes.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String location = locationText.getText().toString();
                if ("请选择省份".equals(location)) {
                    AppUtils.showToast("请选择省份");
                } else {
                    sharedPrefs.saveString("user_area", location);
                    finish();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_place_main;
    }

    @Override
    public void initViews() {
        placeRepository = new PlaceRepository(this);

        locationText = findViewById(R.id.sg_tv_findplace);
        viewPager = findViewById(R.id.place_viewpager);

        pageViews = new ArrayList<>();
        // All three pages come from the same grid layout, so each grid is found by the same view
        // id inside its own inflated page.
        View province = LayoutInflater.from(this).inflate(R.layout.search_place_gridview_main, null);
        View city = LayoutInflater.from(this).inflate(R.layout.search_place_gridview_main, null);
        View area = LayoutInflater.from(this).inflate(R.layout.search_place_gridview_main, null);

        provinceGrid = province.findViewById(R.id.gridview_place);
        cityGrid = city.findViewById(R.id.gridview_place);
        areaGrid = area.findViewById(R.id.gridview_place);

        final List<SearchComPlace> provinceList = placeRepository.getProvinceList();

        cityList = new ArrayList<>();
        areaList = new ArrayList<>();

        // Single-element arrays let the anonymous click listeners below write these names, since
        // captured locals must be effectively final.
        final String[] provinceName = new String[1];
        final String[] cityName = new String[1];

        provinceAdapter = new PlaceGridAdapter(this, provinceList);
        provinceGrid.setAdapter(provinceAdapter);
        provinceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchComPlace searchComPlace = provinceList.get(position);
                if (searchComPlace == null) return;
                provinceId = searchComPlace.getId();
                // Choosing a province invalidates any earlier city and district choice, so both
                // ids and both lists are reset before anything new is loaded.
                cityId = "";
                areaId = "";

                //每次点击置空和重新添加数据
                cityList.clear();
                areaList.clear();

                provinceName[0] = searchComPlace.getName();
                locationText.setText(provinceName[0]);
                provinceAdapter.setSelectedPosition(position);
                //两级城市
                if (levelCount == 2) {
                    // In two-level mode a province whose id is one of the codes in isSpecialRegion
                    // or isMunicipality ends the selection at the province, leaving the header as
                    // the province name alone; an id that is not a number is only logged and the
                    // flow goes on to cities.
                    try {
                        //港澳台
                        if (FindPlaceActivity.isSpecialRegion(Integer.valueOf(provinceId))) {
                            return;
                        }
                        //直辖市
                        if (FindPlaceActivity.isMunicipality(Integer.valueOf(provinceId))) {
                            return;
                        }
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    viewPager.setCurrentItem(1);

                    // If the repository returns null or an empty list, the old city adapter stays
                    // attached but its backing list was just cleared, so the city page goes empty.
                    List<SearchComPlace> cList = placeRepository.getCityList(provinceId);
                    if (cList != null && cList.size() > 0) {
                        cityList.addAll(cList);
                        cityAdapter = new PlaceGridAdapter(FindPlaceActivity.this, cityList);
                        cityGrid.setAdapter(cityAdapter);
                        cityAdapter.notifyDataSetChanged();
                        // The page count never changes; this only asks the pager to refresh its
                        // pages.
                        pagerAdapter.notifyDataSetChanged();
                    }
                } else if (levelCount == 3) {
                    // In three-level mode only the isSpecialRegion codes stop at the province; a
                    // municipality id such as 110000 still goes on to its city page.
                    try {
                        //港澳台
                        if (FindPlaceActivity.isSpecialRegion(Integer.valueOf(provinceId))) {
                            return;
                        }
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    viewPager.setCurrentItem(1);

                    List<SearchComPlace> cList = placeRepository.getCityList(provinceId);
                    if (cList != null && cList.size() > 0) {
                        cityList.addAll(cList);
                        cityAdapter = new PlaceGridAdapter(FindPlaceActivity.this, cityList);
                        cityGrid.setAdapter(cityAdapter);
                        cityAdapter.notifyDataSetChanged();
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on the city grid only happen after a province click has filled cityList
                // and set provinceId.
                SearchComPlace searchComPlace = cityList.get(position);
                if (searchComPlace == null) return;
                cityId = searchComPlace.getId();
                areaId = "";
                areaList.clear();

                // The header's province name comes from a repository lookup on the city id rather
                // than from the earlier province click.
                String provinceCode = placeRepository.getProvinceCode(cityId);
                String provinceNameTemp = placeRepository.getProvinceName(provinceCode);
                //直辖市
                if (isMunicipality(Integer.parseInt(provinceId))) {
                    cityName[0] = "";
                    locationText.setText(provinceNameTemp);
                } else {
                    cityName[0] = searchComPlace.getName();
                    locationText.setText(provinceNameTemp + " " + cityName[0]);
                }
                cityAdapter.setSelectedPosition(position);

                //三级城市
                if (levelCount == 3) {
                    viewPager.setCurrentItem(2);
                    List<SearchComPlace> aList = placeRepository.getAreaList(cityId);
                    if (aList != null && aList.size() > 0) {
                        areaList.addAll(aList);
                        areaAdapter = new PlaceGridAdapter(FindPlaceActivity.this, areaList);
                        areaGrid.setAdapter(areaAdapter);
                        areaAdapter.notifyDataSetChanged();
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        areaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchComPlace searchComPlace = areaList.get(position);
                if (searchComPlace == null) return;
                areaId = searchComPlace.getId();
                areaAdapter.setSelectedPosition(position);

                // The area result carries all three names, so the header is rebuilt entirely from
                // it; for municipality provinces the city name is dropped, giving "province area".
                SearchComPlaceResult areaResult = placeRepository.getAreaResult(areaId);
                //直辖市
                if (isMunicipality(Integer.parseInt(provinceId))) {
                    locationText.setText(areaResult.getProvinceName() + " " + areaResult.getAreaName());
                } else {//普通省市
                    locationText.setText(areaResult.getProvinceName() + " " + areaResult.getCityName() + " " + areaResult.getAreaName());
                }
            }
        });

        pageViews.add(province);
        pageViews.add(city);
        pageViews.add(area);

        // pagerAdapter is assigned only here, after the listeners that use it are set; those
        // listeners run only on user clicks, by which time it exists.
        pagerAdapter = new PlacePagerAdapter(this, pageViews);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onFailure(String requestId) {
    }

    @Override
    public void onResult(Object result, String requestId) {
    }

    @Override
    public void initListeners() {
        setTitleText("地区");
        rightText.setText("保存");
        rightText.setVisibility(View.VISIBLE);
    }

    /**
     * Serves the three prebuilt page views in list order instead of creating pages, so pages keep
     * their grids and adapters while the pager adds and removes them.
     */
    class PlacePagerAdapter extends PagerAdapter {
        private List<View> pageViews;
        private Context context;

        public PlacePagerAdapter(Context context, List<View> pageViews) {
            this.context = context;
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The returned key is the page view itself, which is why isViewFromObject can compare
            // by identity.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    /**
     * 港澳台
     */
    public static boolean isSpecialRegion(int code) {
        // Linear scan over three fixed codes; returns true when the code equals any of them, so
        // 810000 gives true and 110000 gives false.
        int[] codes = new int[]{710000, 810000, 820000};
        boolean exist = false;
        for (int i = 0; i < codes.length; i++) {
            if (code == codes[i]) exist = true;
        }
        return exist;
    }

    /**
     * 直辖市
     */
    public static boolean isMunicipality(int code) {
        // Same scan over four fixed codes; 500000 gives true, while any code in isSpecialRegion
        // gives false.
        int[] codes = new int[]{110000, 120000, 310000, 500000};
        boolean exist = false;
        for (int i = 0; i < codes.length; i++) {
            if (code == codes[i]) {
                exist = true;
            }
        }
        return exist;
    }
}
