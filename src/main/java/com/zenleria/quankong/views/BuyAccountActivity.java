/*
 * Lists numbers for sale in a three-column grid and lets the user buy one after confirming.
 * loadData fetches two lists: display maps for the adapter, and Account objects kept in accounts.
 * A click reads accounts at the same position it was given. A confirmed purchase calls buyLianghao
 * with the user id and the account id, and success turns on the refresh spinner. Pull-to-refresh
 * calls loadData again.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.BuyAccountAdapter;
import com.zenleria.quankong.model.Account;
import com.zenleria.quankong.presenters.BuyAccountHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.UIUtils;
import com.zenleria.quankong.views.customviews.AlertDialog;

import java.util.List;
import java.util.Map;

public class BuyAccountActivity extends BaseActivity {

    RecyclerView recyclerView;
    PullRefreshLayout pullRefreshLayout;
    BuyAccountAdapter adapter;
    BuyAccountHelper helper=new BuyAccountHelper();
    /**
     * Accounts from the last successful load. The click handler indexes it by the tapped grid
     * position, so it has to line up with the adapter's data.
     */
    List<Account> accounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_account);
        initTopbar();
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        pullRefreshLayout.setRefreshStyle(1);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The dp_5 dimension is converted to pixels and applied as inner padding on all four
        // sides.
        int padding= (int) getResources().getDimension(R.dimen.dp_5);
        recyclerView.setPadding(padding,padding,padding,padding);
        adapter = new BuyAccountAdapter(this);
        adapter.setLisetener(new BuyAccountAdapter.BuyAccountAdapterLisetener() {
            @Override
            public void onItemClick(final int position) {
                // An account without an id cannot be bought, so the tap ends with a toast instead
                // of a confirmation dialog.
                if(TextUtils.isEmpty(accounts.get(position).id)){
                    UIUtils.toastLongMessage("该靓号不存在");
                    return;
                }
                AlertDialog alertDialog=new AlertDialog(BuyAccountActivity.this);
                alertDialog.setMsg("确定购买："+accounts.get(position).number+" ?");
                alertDialog.setListener(new AlertDialog.AlertDialogListener() {
                    @Override
                    public void onDialogOKClick() {
                        // The account is read from accounts when OK is pressed. Only success is
                        // handled, and it only shows the refresh spinner.
                        helper.buyLianghao(UserInfoHelper.getUserID(),accounts.get(position).id, new BuyAccountHelper.BuyLianghaoCallback() {
                            @Override
                            public void onSuccess() {
                                pullRefreshLayout.setRefreshing(true);
                            }
                        });
                    }
                });
                alertDialog.show();
            }
        });
        recyclerView.setAdapter(adapter);
        loadData();
    }

    public void loadData(){
        helper.getLianghaoList(new BuyAccountHelper.GetLianghaoListCallback() {
            @Override
            public void onSuccess(List<Map<String, String>> list,List<Account> accounts) {
                // The adapter data and accounts are replaced in the same callback, which keeps
                // their positions aligned. Failure keeps the previous data and only stops the
                // spinner.
                adapter.setArrayData(list);
                adapter.notifyDataSetChanged();
                BuyAccountActivity.this.accounts=accounts;
                pullRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure() {
                pullRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void initTopbar() {
        final ImageView topbar_left_image = (ImageView) findViewById(R.id.topbar_left_image);
        topbar_left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyAccountActivity.this.finish();
            }
        });
        // The right icon is hidden with INVISIBLE, so it keeps its space in the top bar.
        final View topbar_right_img = findViewById(R.id.topbar_right_img);
        topbar_right_img.setVisibility(View.INVISIBLE);
        final TextView topbar_title = (TextView) findViewById(R.id.topbar_title);
        topbar_title.setText("靓号购买");
    }
}
