/*
 * Emoji panel shown in place of the soft keyboard for one EditText: a ViewPager of three
 * RecyclerView grids with eight columns, plus a page indicator at the bottom. Tapping an icon
 * appends a text token built from its page and index to the EditText's text and passes the result
 * to TextUtil.setImageText. The static imgMaps maps the same tokens back to drawable ids.
 * showInView and hidden attach and detach the panel from a caller-supplied parent and switch the
 * EditText's focusability, and isShow records which state the panel is in.
 */
package com.zenleria.quankong.views.customviews;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.utils.BitmapUtil;
import com.zenleria.quankong.utils.KeyboardUtil;
import com.zenleria.quankong.utils.TextUtil;
import com.zenleria.quankong.views.customviews.KSlideView.KPageControl;

import java.util.HashMap;
import java.util.Map;

public class ExpressionKeyboard extends FrameLayout {
    /**
     * True from showInView until hidden; toggleKeyboard and hiddenAll branch on it.
     */
    public boolean isShow;
    ViewGroup.LayoutParams lp;
    ViewGroup rootView;
    public static final int Page = 3;
    public static final int Row = 3;
    public static final int Column = 8;
    /**
     * Indexed [page][position]. The static block replaces each row array, so the rows hold 24, 24
     * and 20 ids, which are the icon counts the three grids show.
     */
    public static int[][] images = new int[Page][Row*Column];
    /**
     * Maps a token to its drawable id, using the same keys the click handler writes into the text.
     */
    public static Map<String,Integer> imgMaps = new HashMap<>();

    static {
        images[0] = new int[]{R.drawable.emoji_1f600,R.drawable.emoji_1f601,R.drawable.emoji_1f602,
                R.drawable.emoji_1f603,R.drawable.emoji_1f604,R.drawable.emoji_1f605,
                R.drawable.emoji_1f606,R.drawable.emoji_1f607,R.drawable.emoji_1f608,
                R.drawable.emoji_1f609,R.drawable.emoji_1f610,R.drawable.emoji_1f611,
                R.drawable.emoji_1f612,R.drawable.emoji_1f613,R.drawable.emoji_1f614,
                R.drawable.emoji_1f615,R.drawable.emoji_1f616,R.drawable.emoji_1f617,
                R.drawable.emoji_1f618,R.drawable.emoji_1f619,R.drawable.emoji_1f620,
                R.drawable.emoji_1f621,R.drawable.emoji_1f622,R.drawable.emoji_1f623,};

        images[1] = new int[]{ R.drawable.emoji_1f624,R.drawable.emoji_1f625,R.drawable.emoji_1f626,
                R.drawable.emoji_1f627,R.drawable.emoji_1f628,R.drawable.emoji_1f629,
                R.drawable.emoji_1f630,R.drawable.emoji_1f631,R.drawable.emoji_1f632,
                R.drawable.emoji_1f633,R.drawable.emoji_1f634,R.drawable.emoji_1f635,
                R.drawable.emoji_1f636,R.drawable.emoji_1f637,R.drawable.emoji_1f638,
                R.drawable.emoji_1f640,R.drawable.emoji_1f641,R.drawable.emoji_1f642,
                R.drawable.emoji_1f643,R.drawable.emoji_1f644,R.drawable.emoji_1f645,
                R.drawable.emoji_1f646,R.drawable.emoji_1f647,R.drawable.emoji_1f648,};

        images[2] = new int[]{R.drawable.emoji_1f649,R.drawable.emoji_1f650,R.drawable.emoji_1f651,
                R.drawable.emoji_1f652,R.drawable.emoji_1f653,R.drawable.emoji_1f654,
                R.drawable.emoji_1f655,R.drawable.emoji_1f656,R.drawable.emoji_1f657,
                R.drawable.emoji_1f658,R.drawable.emoji_1f659,R.drawable.emoji_1f660,
                R.drawable.emoji_1f661,R.drawable.emoji_1f662,R.drawable.emoji_1f663,
                R.drawable.emoji_1f664,R.drawable.emoji_1f665,R.drawable.emoji_1f666,
                R.drawable.emoji_1f667,R.drawable.emoji_1f668,

        };
        // Indices below 10 get "&0" before the page: page 1, index 5 gives "&01-5&", while page 2,
        // index 12 gives "&2-12&".
        for (int p=0;p< images.length;p++){
            for (int r=0;r< images[p].length;r++){
                if(r < 10)
                    imgMaps.put("&0"+p+"-"+r+"&",images[p][r]);
                else
                    imgMaps.put("&"+p+"-"+r+"&",images[p][r]);
            }
        }
    }
    public EditText editText;
    ViewPager viewPager;
    MyPageAdapter adapter;
    KPageControl pageControl;
    Context context;
    public ExpressionKeyboard(Context context, EditText editText){
        super(context);
        this.editText = editText;
        this.context = context;
        setBackgroundColor(Color.WHITE);
        // Height is three rows of square cells plus room for the indicator. If dp_360 were 1080 px
        // and dp_20 were 60 px, a cell is 1080/8 = 135, the grid is 405 and the pager is 465.
        int h = (int) context.getResources().getDimension(R.dimen.dp_360)/Column * Row;
                h+= (int)context.getResources().getDimension(R.dimen.dp_20);
        viewPager = new ViewPager(context);
        viewPager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,h));
        // pageControl is created further down, but this listener reads it only when a page is
        // selected, after the constructor has finished.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageControl.setSelectedIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        adapter = new MyPageAdapter();
        // The array must be filled before setAdapter, because getCount reads its length.
        adapter.recyclerViews = new RecyclerView[Page];
        for (int i = 0;i< adapter.recyclerViews.length;i++){
            adapter.recyclerViews[i] = new RecyclerView(context);
            adapter.recyclerViews[i].setLayoutManager(new GridLayoutManager(context,Column));
            adapter.recyclerViews[i].setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Each grid gets its own adapter keyed by page index; all of them write into the same
            // EditText.
            adapter.recyclerViews[i].setAdapter(new MyRecyclerAdapter(context,i,editText));
        }
        viewPager.setAdapter(adapter);
        addView(viewPager);

        pageControl = new KPageControl(context);
        pageControl.setCount(Page);
        int w = (int) context.getResources().getDimension(R.dimen.dp_9);
        pageControl.setItemWidth(w);
        pageControl.setSpace((int) context.getResources().getDimension(R.dimen.dp_10));
        // The indicator dots are square w×w bitmaps, darker grey for the current page and light
        // grey for the others, each passed through cornerBitmap.
        pageControl.selectedImage = BitmapUtil.createBitmapWithColor(Color.parseColor("#999999"),w,w);
        pageControl.selectedImage = BitmapUtil.cornerBitmap(pageControl.selectedImage);
        pageControl.normalImage = BitmapUtil.createBitmapWithColor(Color.parseColor("#EEEEEE"),w,w);
        pageControl.normalImage = BitmapUtil.cornerBitmap(pageControl.normalImage);

        // The indicator sits 10 dp above the bottom, inside the extra dp_20 added to the pager's
        // height.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,w);
        flp.gravity = Gravity.BOTTOM;
        flp.bottomMargin = (int) context.getResources().getDimension(R.dimen.dp_10);
        addView(pageControl,flp);
    }


    /**
     * When the panel is showing, a call hides it and brings the soft keyboard back for the
     * EditText.
     */
    public void toggleKeyboard(ViewGroup viewGroup, final ViewGroup.LayoutParams layoutParams){
        if(!isShow)

            showInView(viewGroup,layoutParams);
         else {
            hidden();
            KeyboardUtil.showKeyboard(editText);
        }

    }

    public void showInView(final ViewGroup viewGroup, final ViewGroup.LayoutParams layoutParams){
        // The EditText stops taking focus while the panel is up; hidden() restores both flags.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        KeyboardUtil.hiddenKeyboard(editText);
        rootView = viewGroup;
        lp = layoutParams;
        // The panel is attached 100 ms later, while isShow becomes true at once; if it was hidden
        // (or already attached) meanwhile, nothing is added.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rootView != null && getParent() == null)
                    rootView.addView(ExpressionKeyboard.this,lp);
            }
        },100);
        isShow = true;
    }
    public void hidden(){
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        try {
            // Any exception is ignored here, which covers hidden() running while rootView is still
            // null because the panel was never shown.
            rootView.removeView(ExpressionKeyboard.this);
        }catch (Exception e){

        }
        // Clearing rootView also keeps a still-pending delayed add from attaching the panel.
        rootView = null;
        isShow = false;
    }

    /**
     * Closes whichever input is open: the soft keyboard, the panel, or both.
     */
    public void hiddenAll(){
        if(KeyboardUtil.isShow(context))
            KeyboardUtil.hiddenKeyboard(editText);
        if(isShow)
            hidden();
    }

    /**
     * Serves the prebuilt RecyclerViews as pages. instantiateItem returns the view itself, so
     * isViewFromObject can compare by identity.
     */
    public static class MyPageAdapter extends PagerAdapter{
        public RecyclerView[] recyclerViews;
        @Override
        public int getCount() {
            return recyclerViews.length;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(recyclerViews[position]);
            return recyclerViews[position];
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(recyclerViews[position]);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

    /**
     * Grid for one page's icons; each position indexes images[page].
     */
    public static class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder>{
        int page;
        EditText editText;
        Context context;

        public MyRecyclerAdapter(Context context, int page, EditText editText){
            this.context = context;
            this.page = page;
            this.editText = editText;
        }
        @Override
        public int getItemCount() {
            return images[page].length;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            ImageView imageView = new ImageView(context);
            // The cell side is dp_360 split into eight columns, and the icon is centred at half
            // that size: a 135 px cell holds a 67 px icon.
            int w = (int) context.getResources().getDimension(R.dimen.dp_360)/Column;
            int icoW = (int) (w * 0.5);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(icoW, icoW);
            flp.gravity = Gravity.CENTER;
            imageView.setLayoutParams(flp);
            // This id is what MyViewHolder uses to find the icon with findViewById.
            imageView.setId(R.id.imgIcon);

            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(w, w));
            frameLayout.addView(imageView);
            return new MyViewHolder(frameLayout);
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
            myViewHolder.imgIcon.setImageResource(images[page][position]);
            myViewHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                   String text;
                    // Builds the same token format as the imgMaps keys and appends it to the
                    // current text, so a tap on page 0, index 3 adds "&00-3&".
                    if(position < 10)
                        text = editText.getText()+"&0"+page+"-"+position+"&";
                    else
                        text = editText.getText()+"&"+page+"-"+position+"&";
                    TextUtil.setImageText(context,text,editText);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{
            ImageView imgIcon;
            public MyViewHolder(View view) {
                super(view);
                imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
            }
        }
    }
}
