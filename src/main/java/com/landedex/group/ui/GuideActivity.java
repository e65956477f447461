/*
 * Shows full-screen intro pictures in a ViewPager, one ImageView per entry of guideImages, with a
 * start button that appears only on the second page. Tapping start records "enter_guide" as true
 * in sharedPrefs, opens MainActivity and closes the guide. The window is made full-screen with no
 * title before the base setup runs, and the base layout is turned off.
 */
package com.landedex.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;

/**
 * 引导界面
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    /**
     * Drawable ids shown in page order; getCount returns the array's length, so adding an id adds
     * a page.
     */
    private int[] guideImages = new int[]{R.mipmap.guide_icon1, R.mipmap.guide_icon2};
    private Button startButton;

    @Override
    protected boolean hasBaseLayout() {
        return false;
    }

    @Override
    protected int getCustomStatusColor() {
        return R.color.transparent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window feature requests must come before the content view is set, so they are made
        // before super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.guide_pager);
        startButton = findViewById(R.id.start);
    }

    @Override
    public void initData() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Index 1 is the last page only while guideImages has two entries; the button's
                // state before the first page change comes from the layout.
                if (position != 1) {
                    startButton.setVisibility(View.INVISIBLE);
                } else {
                    startButton.setVisibility(View.VISIBLE);
                }
            }
        });
        startButton.setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        GuidePagerAdapter adapter = new GuidePagerAdapter();
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start) {
            // Storing enter_guide as true marks the guide as seen; finishing takes the guide off
            // the back stack, so back from MainActivity does not return to it.
            this.sharedPrefs.saveBoolean("enter_guide", true);
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }
    }

    @Override
    public void onResult(Object result, String tag) {

    }

    @Override
    public void onFailure(String tag) {

    }

    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a plain identity
            // check matches a view to its page.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(GuideActivity.this);
            view.setBackgroundResource(guideImages[position]);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view undoes the addView in instantiateItem; a page is rebuilt when it
            // is swiped back into range.
            container.removeView((View) object);
        }
    }
}
