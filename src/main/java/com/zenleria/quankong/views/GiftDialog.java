/*
 * A full-screen dialog that shows another user's card with a horizontally paged grid of gifts and
 * follow, report, details and recharge actions. The constructor wires the views, builds a
 * GiftDialogHelper that reports back through this class's listener methods, and loads gift page 0.
 * show(UserInfo) fills the card, requests the current user's balance and the shown user's full
 * profile, and works out the follow state from foucIDs. Callers set roomInfo, roomResponse and
 * foucIDs: following checks roomResponse and foucIDs, and sending a gift reads roomInfo and
 * giftInfos.
 */
package com.zenleria.quankong.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.GiftDialogAdapter;
import com.zenleria.quankong.model.GiftInfo;
import com.zenleria.quankong.model.RoomInfo;
import com.zenleria.quankong.model.RoomResponse;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.GiftDialogHelper;
import com.zenleria.quankong.presenters.PlayRoomHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.utils.UIUtils;
import com.zenleria.quankong.webview.WebViewActivity;

import java.util.List;
import java.util.Map;

/**
 * 礼物弹出框
 */

public class GiftDialog extends Dialog implements GiftDialogHelper.GiftDialogHelperListener, View.OnClickListener, GiftDialogAdapter.GiftDialogAdapterListener {

    /**
     * The user the dialog is shown for. show(UserInfo) sets it, then replaces it with the profile
     * fetched from the server, unless the dialog was shown for another user meanwhile.
     */
    public UserInfo userInfo;
    public RoomInfo roomInfo;
    public RoomResponse roomResponse;
    List<GiftInfo> giftInfos;

    /**
     * IDs that show() compares with the shown user's id to decide the follow state.
     */
    public List<String> foucIDs;

    RecyclerView recyclerView;
    GiftDialogAdapter adapter;
    public GiftDialogHelper helper;

    public TextView tvRecharge;
    public TextView tvAva; //余额
    TextView tvNickName;
    TextView tvAddr;
    TextView tvReport;
    public TextView tvDetails;
    public TextView tvKicking;
    public TextView tvJoinBlackList;
    ImageView imgHead;
    ImageView imgSex;
    TextView[] tvPages;
    public TextView tvAddFriend;

    //加关注使用的
    PlayRoomHelper playRoomHelper;

    /**
     * True when the current user follows the shown user. It picks the focus action and is flipped
     * only after a successful toggle.
     */
    boolean isFocus = false;

    OnGiftDialogListener listener;

    /**
     * Called after a follow toggle succeeds, so the owner can refresh foucIDs.
     */
    public interface OnGiftDialogListener {
        void onfoucIDsChanage();
    }

    public void setListener(OnGiftDialogListener listener) {
        this.listener = listener;
    }

    public void setTvAvaText(String text) {
        if (tvAva != null) {
            tvAva.setText(text);
        }
    }

    public GiftDialog(@NonNull Context context, PlayRoomHelper playRoomHelper) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_gift);
        this.playRoomHelper = playRoomHelper;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // With HORIZONTAL orientation the span count of 2 means two rows, and gifts scroll
        // sideways.
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        adapter = new GiftDialogAdapter(context);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);


        helper = new GiftDialogHelper(this, playRoomHelper);
        tvRecharge = (TextView) findViewById(R.id.tvRecharge);
        tvAva = (TextView) findViewById(R.id.tvAva);
        tvNickName = (TextView) findViewById(R.id.tvNickName);
        tvAddr = (TextView) findViewById(R.id.tvAddr);
        tvReport = (TextView) findViewById(R.id.tvReport);
        tvDetails = (TextView) findViewById(R.id.tvDetails);
        tvKicking = (TextView) findViewById(R.id.tvKicking);
        tvJoinBlackList = (TextView) findViewById(R.id.tvJoinBlackList);
        imgHead = (ImageView) findViewById(R.id.imgHead);
        imgSex = (ImageView) findViewById(R.id.imgSex);

        // topview and bottomview have no case in onClick, so their clicks are taken and do
        // nothing; only centent and imgClose close the dialog.
        findViewById(R.id.centent).setOnClickListener(this);
        findViewById(R.id.imgClose).setOnClickListener(this); //关闭
        findViewById(R.id.tvReport).setOnClickListener(this);
        findViewById(R.id.topview).setOnClickListener(this);
        findViewById(R.id.bottomview).setOnClickListener(this);

        // Tab i corresponds to loadPageData(i) for i from 0 to 3.
        tvPages = new TextView[4];
        tvPages[0] = (TextView) findViewById(R.id.tvPage0);
        tvPages[1] = (TextView) findViewById(R.id.tvPage1);
        tvPages[2] = (TextView) findViewById(R.id.tvPage2);
        tvPages[3] = (TextView) findViewById(R.id.tvPage3);
        tvPages[0].setOnClickListener(this);
        tvPages[1].setOnClickListener(this);
        tvPages[2].setOnClickListener(this);
        tvPages[3].setOnClickListener(this);

        tvRecharge.setOnClickListener(this);

        tvAddFriend = (TextView) findViewById(R.id.tvAddFriend);
        tvAddFriend.setOnClickListener(this);


        // Gifts are requested at construction, before any user is shown.
        loadPageData(0);
    }

    //加载数据
    @Override
    public void onGetGiftsNetSeccuss(List<Map<String, String>> arrayData, List<GiftInfo> giftInfos) {
        // Kept so that onItemClick can index it by adapter position; the helper supplies both
        // lists together.
        this.giftInfos = giftInfos;
        adapter.setArrayData(arrayData);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSendGiftNetSeccess() {
        UIUtils.toastLongMessage("赠送成功");
    }

    @Override
    public void onNoGifts(GiftInfo giftInfo) {
        // Offers to buy the gift the user lacks. After a purchase, the current user's profile is
        // requested again, as show() does for the balance.
        BuyGiftsDialog buyGiftsDialog = new BuyGiftsDialog(getContext());
        buyGiftsDialog.setListener(new BuyGiftsDialog.BuyGiftsDialogResultListener() {
            @Override
            public void onSeccess() {
                helper.getUserinfo(UserInfoHelper.getUserID(), null);
            }
        });
        buyGiftsDialog.setGiftInfo(giftInfo);
        buyGiftsDialog.show();
    }

    @Override
    public void onGetUserinfoNetSeccess(UserInfo userInfo) {
        // For example, integral 120 is shown as "120权控币".
        tvAva.setText(userInfo.integral + "权控币");
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show(). Zero decor padding with
        // MATCH_PARENT in both directions makes the dialog fill the screen.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    public void show(final UserInfo userInfo) {
        this.userInfo = userInfo;
        tvNickName.setText(userInfo.nickname);
        // Sex 2 selects nan; any other value, 0 included, selects nl.
        imgSex.setImageResource(userInfo.sex == 2 ? R.drawable.nan : R.drawable.nl);
        ImageUtil.loadImageWithUrl(userInfo.headimg, imgHead, R.drawable.default_head);
        tvAddr.setText(userInfo.address);
        // The null callback means only the listener method onGetUserinfoNetSeccess receives this
        // result, which updates the balance label.
        helper.getUserinfo(UserInfoHelper.getUserID(), null);

        // Swaps the field for the other user's full profile when it arrives, if the dialog still
        // shows that user. Report, follow and gift clicks read the field at the time of the click.
        helper.getUserinfo(userInfo.getUserid(), new GiftDialogHelper.GetUserinfoCallback() {
            // The check compares object identity. Calling show again, even for the same user with
            // a new UserInfo object, makes this earlier response be dropped.
            @Override
            public void onSuccess(UserInfo profile) {
                //对方的userInfo
                if (GiftDialog.this.userInfo == userInfo)
                    GiftDialog.this.userInfo = profile;
            }
        });

        // isFocus is recomputed on each show. When foucIDs is null, the previous isFocus, button
        // text and details visibility carry over from the last user.
        if (foucIDs != null) {
            isFocus = false;
            for (String foucID : foucIDs) {
                if (userInfo.getUserid().equals(foucID)) {
                    isFocus = true;
                }
            }
            tvAddFriend.setText(isFocus ? "取消关注" : "关注");
            tvDetails.setVisibility(isFocus ? View.VISIBLE : View.GONE);
        }

        // The listener is replaced on each show. It reads the userInfo field at click time, so it
        // uses the fetched profile's id once that has arrived.
        tvDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", "http://app.example/mobile/userinfo.php?act=info&user_id=" + userInfo.getUserid());
                getContext().startActivity(intent);
            }
        });

        // Goes through the overridden show() so the full-screen window layout is applied.
        show();
    }

    @Override
    public void dismiss() {
        // Any exception from super.dismiss() is ignored, so dismiss can be called when the window
        // is already gone.
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * The gift request is always sent, but tabs are only recoloured for indexes 0 to 3. For index
     * 5, the loop returns on its first pass and the colours stay as they were.
     */
    public void loadPageData(int pageIndex) {
        helper.getGifts(UserInfoHelper.getUserID(), pageIndex);
        if (tvPages == null) {
            return;
        }
        for (int i = 0; i < tvPages.length; i++) {
            if (pageIndex >= tvPages.length) {
                return;
            }
            if (i == pageIndex) {
                tvPages[i].setTextColor(Color.RED);
            } else {
                tvPages[i].setTextColor(Color.parseColor("#444444"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.centent:
            case R.id.imgClose:
                dismiss();
                break;
            case R.id.tvAddFriend:
                //关注或取消关注
                if (roomResponse == null || foucIDs == null || userInfo == null || TextUtils.isEmpty(userInfo.getUserid())) {
                    UIUtils.toastLongMessage("未获取到对方信息,请重试");
                    return;
                }
                // Disabled until either callback runs, so a second tap cannot send a duplicate
                // request.
                tvAddFriend.setClickable(false);
                // Sends action "2" when already following and "1" otherwise. The room id is
                // converted to a string.
                playRoomHelper.focus(isFocus ? "2" : "1", UserInfoHelper.getUserID(), userInfo.getUserid(), roomResponse.room.roomid + "", new PlayRoomHelper.FocusCallback() {
                    @Override
                    public void onSuccess() {
                        tvAddFriend.setClickable(true);

                        // The state flips only on success; on failure isFocus and the button text
                        // stay unchanged.
                        isFocus = !isFocus;
                        tvAddFriend.setText(isFocus ? "取消关注" : "关注");
                        tvDetails.setVisibility(isFocus ? View.VISIBLE : View.GONE);

                        if (listener != null) {
                            listener.onfoucIDsChanage();
                        }
                    }

                    @Override
                    public void onFailure() {
                        tvAddFriend.setClickable(true);
                        // The details link is shown again according to the unchanged isFocus.
                        tvDetails.setVisibility(isFocus ? View.VISIBLE : View.GONE);
                    }
                });
                break;
            case R.id.tvReport:
                Intent intent = new Intent(getContext(), ReportActivity.class);
                // The report screen gets whatever userInfo holds at click time, which may be the
                // fetched profile.
                intent.putExtra("userInfo", userInfo);
                getContext().startActivity(intent);
                break;
            case R.id.tvPage0:
                loadPageData(0);
                break;
            case R.id.tvPage1:
                loadPageData(1);
                break;
            case R.id.tvPage2:
                loadPageData(2);
                break;
            case R.id.tvPage3:
                loadPageData(3);
                break;
            case R.id.tvRecharge: //快速充值
                getContext().startActivity(new Intent(getContext(), Recharge2Activity.class));
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Without a user, only a toast is shown. Otherwise the dialog closes first and the gift
        // for this grid position is sent, with success announced by onSendGiftNetSeccess.
        if (userInfo == null) {
            UIUtils.toastShortMessage("未获取到用户信息");
        } else {
            dismiss();
            helper.sendGift(roomInfo.userid, UserInfoHelper.getUserID(), userInfo, giftInfos.get(position), null);
        }
    }
}
