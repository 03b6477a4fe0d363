/*
 * Lists purchasable gifts in a two-column grid. GiftDialogHelper fetches them and reports two
 * parallel lists through VirtualMallView: row maps for the adapter and GiftInfo objects kept in
 * giftInfos. A buy tap opens BuyGiftsDialog for the GiftInfo at the tapped position. A successful
 * purchase fetches the list again, so the grid is refreshed.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.VirtualMallAdapter;
import com.zenleria.quankong.model.GiftInfo;
import com.zenleria.quankong.presenters.GiftDialogHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.presenters.VirtualMallView;

import java.util.List;
import java.util.Map;

public class VirtualMallActivity extends BaseActivity implements VirtualMallAdapter.VritualMallAdapterListener{

    RecyclerView recyclerView;
    VirtualMallAdapter adapter;

    GiftDialogHelper helper;
    /**
     * Set only by the fetch callback, so it is null until the first reply. Its order has to match
     * the adapter rows, because onItemBuyClick indexes it by adapter position.
     */
    List<GiftInfo> giftInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_mall);
        initTopbar();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        adapter = new VirtualMallAdapter(this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        helper = new GiftDialogHelper(new VirtualMallView() {
            @Override
            public void onGetMallGiftsNetSeccuss(List<Map<String, String>> arrayData, List<GiftInfo> giftInfos) {
                VirtualMallActivity.this.giftInfos = giftInfos;
                adapter.setArrayData(arrayData);
                adapter.notifyDataSetChanged();
            }
        });
        helper.getGifts(UserInfoHelper.getUserID(), 0);

        findViewById(R.id.tvEmptyHint).setVisibility(View.VISIBLE);
    }

    public void initTopbar() {
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView textView = (TextView) findViewById(R.id.topbar_title);
        textView.setText("礼物商城");
    }

    @Override
    public void onItemBuyClick(int position) {
        GiftInfo giftInfo = giftInfos.get(position);

        BuyGiftsDialog dialog = new BuyGiftsDialog(this);
        dialog.setListener(new BuyGiftsDialog.BuyGiftsDialogResultListener() {
            @Override
            public void onSeccess() {
                // Repeats the request from onCreate; its callback replaces both lists and redraws
                // the grid.
                helper.getGifts(UserInfoHelper.getUserID(), 0);
            }
        });
        dialog.setGiftInfo(giftInfo);
        dialog.show();
    }
}
