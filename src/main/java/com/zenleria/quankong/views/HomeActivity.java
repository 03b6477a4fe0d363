/*
 * Home tab made of a top bar with scan and search, and a list driven by HomeAdapter. The list
 * shows a banner slideshow, a fixed menu of eight entries and three product rows. The adapter is
 * given the three lists once and they are later changed in place: two HomeHelper requests fill the
 * banner images and the product rows, then call notifyDataSetChanged so the list redraws.
 * Searching opens WebViewActivity with the typed keywords, and the scan icon opens the scan
 * screen.
 */
package com.zenleria.quankong.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.HomeAdapter;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.HomeResponse;
import com.zenleria.quankong.scan.ScanImageUtil;
import com.zenleria.quankong.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends TabActivity {

    PullRefreshLayout pullRefreshLayout;
    RecyclerView recyclerView;
    /**
     * Banner image addresses. The list starts empty and is refilled in place, because the adapter
     * holds this same list.
     */
    List<String> slideData = new ArrayList<>();
    /**
     * Holds three placeholder maps, one per product row. The goods request writes into these maps
     * rather than replacing the list.
     */
    List<Map<String, String>> productsData;
    HomeHelper helper = new HomeHelper();
    View view;

    /**
     * Takes the hosting Context and passes it to TabActivity. getActivity() is used below wherever
     * a Context is needed.
     */
    public HomeActivity(Context activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initTopbar();

        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        pullRefreshLayout.setRefreshStyle(1);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pulling reloads nothing: the spinner is simply stopped after 3000 ms.
                pullRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshLayout.setRefreshing(false);
                    }
                }, 3000);

            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<Map<String, String>> menuData = new ArrayList<>();
        Map<String, String> shopsLocatedMenu = new HashMap<>();
        shopsLocatedMenu.put("title", "商家入驻");
        shopsLocatedMenu.put("image", "drawable://2131230975");
        menuData.add(shopsLocatedMenu);
        Map<String, String> roomsMenu = new HashMap<>();
        roomsMenu.put("title", "权控房间");
        roomsMenu.put("image", "drawable://2131230908");
        menuData.add(roomsMenu);
        Map<String, String> earnCashMenu = new HashMap<>();
        earnCashMenu.put("title", "天天赚现金");
        earnCashMenu.put("image", "drawable://2131231098");
        menuData.add(earnCashMenu);
        Map<String, String> promotionMenu = new HashMap<>();
        promotionMenu.put("title", "促销活动");
        promotionMenu.put("image", "drawable://2131230825");
        menuData.add(promotionMenu);
        Map<String, String> infoMenu = new HashMap<>();
        infoMenu.put("title", "信息");
        infoMenu.put("image", "drawable://2131230927");
        menuData.add(infoMenu);
        Map<String, String> currencyMenu = new HashMap<>();
        currencyMenu.put("title", "权控币");
        currencyMenu.put("image", "drawable://2131230934");
        menuData.add(currencyMenu);
        Map<String, String> travelMenu = new HashMap<>();
        travelMenu.put("title", "旅行");
        travelMenu.put("image", "drawable://2131230940");
        menuData.add(travelMenu);
        Map<String, String> categoryMenu = new HashMap<>();
        categoryMenu.put("title", "分类");
        categoryMenu.put("image", "drawable://2131230909");
        menuData.add(categoryMenu);

        productsData = new ArrayList<>();
        // Exactly three rows must exist before the goods callback runs, because it writes into
        // indexes 0 to 2.
        productsData.add(new HashMap<String, String>());
        productsData.add(new HashMap<String, String>());
        productsData.add(new HashMap<String, String>());

        final HomeAdapter adapter = new HomeAdapter(getActivity());
        adapter.setArrayData(slideData, menuData, productsData);
        recyclerView.setAdapter(adapter);


        // For row i, the left side takes goods[i] and the right side takes ads[i]. Each put is
        // guarded on its own, so a missing entry leaves only that key unset. For example, if only
        // two ads come back, row 2 gets no right-side keys but keeps its goods.
        helper.getIndexGoodsad(new HomeHelper.HomeHelperCallback() {
            @Override
            public void onSuccess(HomeResponse homeResponse) {
                for (int i = 0; i < 3; i++) {
                    try {
                        productsData.get(i).put("imgLeft", homeResponse.goods.get(i).image);
                    } catch (Exception e) {
                    }
                    try {
                        productsData.get(i).put("tvLeft", homeResponse.goods.get(i).name);
                    } catch (Exception e) {
                    }
                    try {
                        productsData.get(i).put("imgRight", homeResponse.ads.get(i).image);
                    } catch (Exception e) {
                    }
                    try {
                        productsData.get(i).put("leftUrl", homeResponse.goods.get(i).url);
                    } catch (Exception e) {
                    }
                    try {
                        productsData.get(i).put("rightUrl", homeResponse.ads.get(i).url);
                    } catch (Exception e) {
                    }
                    // Sits inside the loop, so the list is told to redraw once per row, three
                    // times in all.
                    adapter.notifyDataSetChanged();
                }
            }
        });


        helper.getIndexBanner(new HomeHelper.GetIndexBannerCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                try {
                    // Banners are kept on the adapter as raw maps, and slideData is cleared and
                    // rebuilt from each map's "image" value. If parsing throws, slideData keeps
                    // whatever it held at that point, and the list is still refreshed.
                    adapter.indexBanners = response.getList(Map.class);
                    slideData.clear();
                    for (Map<String, String> map : adapter.indexBanners) {
                        slideData.add(map.get("image"));
                    }
                } catch (Exception e) {
                }
                adapter.notifyDataSetChanged();
            }
        });

    }

    private void initTopbar() {
        findViewById(R.id.imgSys).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanImageUtil.openScanActivity(getActivity());
            }
        });
        final EditText edSearch = (EditText) findViewById(R.id.edSearch);
        edSearch.setHint("搜索商品");
        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled here. Returning false for any other
                // action lets the default editor behaviour run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager.isActive()) {
                        // Hides the soft keyboard using the focused view's window token before
                        // leaving the screen.
                        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }

                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // The keywords are URI-encoded, so "red shoes" becomes "red%20shoes" in the
                    // query.
                    intent.putExtra("url", "http://qk.example/mobile/search.php?keywords=" + Uri.encode(edSearch.getText().toString()));
                    getActivity().startActivity(intent);
                    return true;
                }
                return false;
            }
        });
    }

}
