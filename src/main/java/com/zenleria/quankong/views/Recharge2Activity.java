/*
 * Sells fixed coin packages, shows the current coin balance and opens a PayDialog for the package
 * the user picks. Each package row is a map holding a title and a price text that starts with "¥".
 * The adapter passes the tapped price TextView to onItemBtnClick, which turns it into an amount
 * for the dialog. The balance is fetched again in onResume, so it is fresh whenever the screen
 * comes back to the front. A successful payment shows a toast and closes the screen.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.Recharge2Adapter;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.GiftDialogHelper;
import com.zenleria.quankong.presenters.HappyCurrencyHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.UIUtils;
import com.zenleria.quankong.views.customviews.PayDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Recharge2Activity extends BaseActivity implements Recharge2Adapter.Recharge2AdapterListener {
    RecyclerView recyclerView;
    Recharge2Adapter adapter;
    List<Map<String,String>> arrayData;
    TextView myKLB;
    /**
     * One dialog is shared by every package; only the amount passed to show() changes.
     */
    PayDialog payDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge2);

        initTopbar();

        myKLB = (TextView)findViewById(R.id.myKLB);

        // Built with the same "2" argument that RechargeActivity uses for coinPayDialog, and with
        // useBalancePay set to 1, which that class does not set.
        payDialog = new PayDialog(this, "2");
        payDialog.useBalancePay = 1;
        payDialog.setListener(new PayDialog.PayDialogListener() {
            @Override
            public void onSuccess() {
                UIUtils.toastLongMessage("充值成功");
                finish();
            }
        });

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Six fixed packages, all of type "1". onItemBtnClick relies on every tvRecharge value
        // starting with the one-character "¥" prefix.
        arrayData = new ArrayList<>();
        HashMap<String,String> map;
        map = new HashMap<>();
        map.put("type", "1");
        map.put("tvTitle", "60权控币");
        map.put("tvRecharge", "¥6");
        arrayData.add(map);

        map = new HashMap<>();
        map.put("type", "1");
        map.put("tvTitle", "120权控币");
        map.put("tvRecharge", "¥12");
        arrayData.add(map);

        map = new HashMap<>();
        map.put("type", "1");
        map.put("tvTitle", "300权控币");
        map.put("tvRecharge", "¥30");
        arrayData.add(map);

        map = new HashMap<>();
        map.put("type", "1");
        map.put("tvTitle", "600权控币");
        map.put("tvRecharge", "¥60");
        arrayData.add(map);

        map = new HashMap<>();
        map.put("type", "1");
        map.put("tvTitle", "1080权控币");
        map.put("tvRecharge", "¥108");
        arrayData.add(map);

        map = new HashMap<>();
        map.put("type", "1");
        map.put("tvTitle", "5180权控币");
        map.put("tvRecharge", "¥518");
        arrayData.add(map);

        adapter = new Recharge2Adapter(this);
        adapter.setListener(this);
        adapter.setArrayData(arrayData);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to the foreground. The balance text is
        // filled in only when the helper calls back with success.
        new HappyCurrencyHelper().getUserInfo(UserInfoHelper.getUserID(), new GiftDialogHelper.GetUserinfoCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                myKLB.setText("剩余"+userInfo.integral+"权控币");
            }
        });
    }

    public void initTopbar(){
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView)findViewById(R.id.topbar_title);
        tvTitle.setText("购买权控币");
    }

    @Override
    public void onItemBtnClick(TextView tv) {
        // Drops the first character, the currency sign. For example, "¥108" becomes "108", which
        // parses to 108.0 below.
        String str = tv.getText().toString().substring(1);
        try{
            double amount = Double.parseDouble(str);
            payDialog.show(amount);
        }catch (NumberFormatException e){
            UIUtils.toastLongMessage("请输入正确到金额");
        }
    }

}
