/*
 * Carousel built in code: a ViewPager fills the frame and a KPageControl lies over its bottom
 * edge. The pager's page-change listener keeps the selected dot in step with the current page.
 * setArrayData resets the dot count and rebuilds the pages through the inner SlideAdapter, which
 * reads the outer arrayData list. Each page is an ImageView loaded by ImageUtil from its URL, and
 * taps go to the listener set with setOnSlideViewListener.
 */
package com.zenleria.quankong.views.customviews.KSlideView;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenleria.quankong.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: a pager of pictures loaded from URLs with a row of page dots over its bottom.
 * A tap reports the picture's 1-based index and its URL.
 */
public class KSlideView extends FrameLayout {
    ViewPager viewPager;
    KPageControl pageControl;
    /**
     * Built when the field is initialised, so it already exists when the constructor passes it to
     * setAdapter.
     */
    SlideAdapter adapter = new SlideAdapter();
    /**
     * Starts empty, so the pager has no pages and getCount is 0 before any data is set.
     */
    List<String> arrayData = new ArrayList<>();
    OnSlideViewListener listener;

    public KSlideView(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions are 0-based, like the dot indices.
                pageControl.setSelectedIndex(position);
            }
        });
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        pageControl = new KPageControl(context);
        // 8 dp in pixels, used for the dot size, the gap, the bar height and the bottom margin; at
        // density 3 that is 24 px.
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        pageControl.setItemWidth(w);
        pageControl.setSpace(w);
        // The bar is full width and one dot tall, so KPageControl centres the row of dots across
        // the pager.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w);
        lp.gravity = Gravity.BOTTOM;
        lp.bottomMargin = w;
        addView(pageControl, lp);
    }

    /**
     * Gives callers the dot view so they can set its images.
     */
    public KPageControl getPageCotrol() {
        return pageControl;
    }

    /**
     * Takes a copy: the caller may keep changing its own list until it calls this again.
     */
    public void setArrayData(List<String> arrayData) {
        this.arrayData = new ArrayList<>(arrayData);
        // getItemPosition returns POSITION_NONE, so this drops every existing page and builds each
        // one again.
        adapter.notifyDataSetChanged();
        pageControl.setCount(this.arrayData.size());
        // The pager may keep its current item across the reload, so the selected dot is read back
        // from it.
        pageControl.setSelectedIndex(viewPager.getCurrentItem());
    }

    public void setOnSlideViewListener(OnSlideViewListener listener) {
        this.listener = listener;
    }

    public interface OnSlideViewListener {
        void itemClick(int index, String imgName);
    }

    class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return arrayData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // position and url are captured for the click handler, so each page reports its own
            // values.
            final String url = arrayData.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageUtil.loadImageWithUrl(url, imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.itemClick(position + 1, url);
                }
            });
            // The page must be added to the container and returned as its key; isViewFromObject
            // then matches by identity.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt whenever the data is set again.
            return POSITION_NONE;
        }
    }
}
