/*
 * Feeds a RecyclerView with a profile page built from a list of string maps. Row 0 is a profile
 * header, empty maps become fixed-height spacers, and every other map is a menu row with a title
 * and icon. getItemViewType classifies each position, onCreateViewHolder builds the matching view,
 * and MyViewHolder looks up only that type's widgets. onBindViewHolder then fills those widgets
 * and attaches click handlers that start other screens. Menu rows are routed by their title text,
 * so a title not matched in onBindViewHolder gets no handler from it.
 */
package com.zenleria.quankong.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.utils.UIUtils;
import com.zenleria.quankong.views.CardsActivity;
import com.zenleria.quankong.views.FansActivity;
import com.zenleria.quankong.views.MainActivity;
import com.zenleria.quankong.views.SendC2CMsgActivity;
import com.zenleria.quankong.views.SettingActivity;
import com.zenleria.quankong.views.SwitchLoginActivity;
import com.zenleria.quankong.views.WalletActivity;
import com.zenleria.quankong.views.customviews.ImageCodeDialog;
import com.zenleria.quankong.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MineAdapter extends RecyclerView.Adapter<MineAdapter.MyViewHolder> {
    Context context;
    /**
     * Rows in display order. The keys depend on the row type: for example tvUserName and imgHead
     * for the header, and tvTitle and imgIcon for menu rows.
     */
    List<Map<String, String>> list = new ArrayList<>();
    /**
     * Assigned from outside. The header's code button reads it only when tapped, so it may be set
     * after binding.
     */
    public UserInfo userInfo;

    public MineAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Replaces the backing list by reference and does not notify the RecyclerView, so new rows
     * appear only after a notify call. Later changes to the passed list show up here directly.
     */
    public void setArrayData(List<Map<String, String>> datas) {
        list = datas;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Position 0 is always the header, whatever its map holds. After that, an empty map gives 1
     * (spacer) and a non-empty map gives 2 (menu row).
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position < list.size()) {
            if (list.get(position).isEmpty()) return 1;
            return 2;
        }
        // Positions past the end return 10. This lets onBindViewHolder ask about position + 1 on
        // the last row without an IndexOutOfBoundsException; no created row ever has this type.
        return 10;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(context).inflate(R.layout.cell_mine, parent, false);
            return new MyViewHolder(v, viewType);
        }
        // Spacer: a plain full-width View as tall as the dp_15 dimension. It has no widgets, and
        // onBindViewHolder sets nothing on it.
        if (viewType == 1) {
            View v = new View(context);
            int height = (int) context.getResources().getDimension(R.dimen.dp_15);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new MyViewHolder(v, viewType);
        }
        // Type 2, and any other type, uses the menu-row layout.
        View v = LayoutInflater.from(context).inflate(R.layout.cell_task, parent, false);
        return new MyViewHolder(v, viewType);
    }

    /**
     * Opens WebViewActivity on the profile-edit page, passing the address in the "url" extra. The
     * header's avatar and info text both call it.
     */
    public void openUsereditActivity() {
        Intent i = new Intent(context, WebViewActivity.class);
        String url = "http://app.example/mobile/userinfo.php?act=useredit";
        i.putExtra("url", url);
        context.startActivity(i);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Fetched before the type check, so spacer rows also fetch their empty map, but nothing
        // from it is used.
        final Map<String, String> item = list.get(position);

        // Click listeners are set again on every header bind, replacing any that the recycled
        // holder carried.
        if (holder.viewType == 0) {
            ImageUtil.loadImageWithUrl(item.get("imgHead"), holder.imgHead, R.drawable.default_head);
            holder.itemView.findViewById(R.id.imgRQImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A null userInfo or an empty mobile shows a toast and returns, so the dialog
                    // is built only when both are present.
                    if (null == userInfo || TextUtils.isEmpty(userInfo.mobile)) {
                        UIUtils.toastLongMessage("未获取到您到信息");
                        return;
                    }

                    ImageCodeDialog dialog = new ImageCodeDialog(context);
                    dialog.imgValue = userInfo.getQ_name();
                    dialog.show();
                }
            });

            holder.imgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openUsereditActivity();
                }
            });

            holder.tvInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUsereditActivity();
                }
            });

            // Texts come straight from the map; a missing key gives null, which a TextView shows
            // as empty text.
            holder.tvUserName.setText(item.get("tvUserName"));
            holder.tvInfo.setText(item.get("tvInfo"));
            holder.tvFriendCount.setText(item.get("tvFriendCount"));
            holder.tvFocusOn.setText(item.get("tvFocusOn"));
            holder.tvFans.setText(item.get("tvFans"));
            holder.tvQID.setText(item.get("tvQID"));
            ((ViewGroup) holder.tvFriendCount.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 好友
                    MainActivity.selectTab(context, 1);

                }
            });
            ((ViewGroup) holder.tvFocusOn.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 关注
                    Intent intent = new Intent(context, FansActivity.class);
                    // The following count opens FansActivity with type 1 and the fans count opens
                    // it with type 0. This extra alone tells the same screen which list to serve.
                    intent.putExtra("type", 1);
                    context.startActivity(intent);

                }
            });
            ((ViewGroup) holder.tvFans.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 粉丝
                    Intent intent = new Intent(context, FansActivity.class);
                    intent.putExtra("type", 0);
                    context.startActivity(intent);

                }
            });


        } else if (holder.viewType == 2) {
            // A title is expected here; the string comparisons below use constant.equals(title),
            // so a null title matches no branch instead of throwing.
            String title = item.get("tvTitle");
            holder.tvTitle.setText(title);

            ImageUtil.loadImageWithUrl(item.get("imgIcon"), holder.imgIcon);
            // The divider shows only when the next row is also a menu row; before a spacer (1) or
            // on the last row (10) it is INVISIBLE but keeps its space. For [header, {}, A, B, {},
            // C], A at 2 sees 2 and shows it, B at 3 sees the spacer and hides it, and C at 5 sees
            // 10 and hides it.
            if (getItemViewType(position + 1) == 2) {
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.lineView.setVisibility(View.INVISIBLE);
            }

            // The title text is the only key for each action, so these literals must match the
            // tvTitle values the caller puts in the list.
            if ("收藏".equals(title)) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", "http://app.example/mobile/user.php?act=collection_list");
                        context.startActivity(intent);
                    }
                });

            } else if ("设置".equals(title)) {

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, SettingActivity.class));
                    }
                });

            } else if ("卡包".equals(title)) {

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, CardsActivity.class));
                    }
                });

            } else if ("钱包".equals(title)) {

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, WalletActivity.class));
                    }
                });

            } else if ("相册".equals(title)) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", "https://app.example/mobile/userinfo.php?act=show_circle&user_id=" + UserInfoHelper.getUserID());
                        context.startActivity(intent);
                    }
                });
            } else if ("多账号登录".equals(title)) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, SwitchLoginActivity.class));
                    }
                });
            } else if ("谁看过我".equals(title)) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", "http://app.example/mobile/uservip.php?act=myFriendReadLogs");
                        context.startActivity(intent);
                    }
                });

            } else if ("我看过谁".equals(title)) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", "http://app.example/mobile/uservip.php?act=myReadLogs");
                        context.startActivity(intent);
                    }
                });

            } else if ("我的订单".equals(title)) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", "http://app.example/mobile/user.php?act=order_list");
                        context.startActivity(intent);
                    }
                });

            } else if ("我的店铺".equals(title)) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", "http://app.example/mobile/apply.php");
                        context.startActivity(intent);
                    }
                });

            } else if ("权控客服".equals(title)) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a UserInfo for a fixed chat partner from literal id, nickname and
                        // head image values rather than a loaded profile. SendC2CMsgActivity
                        // receives it under the "userInfo" extra.
                        UserInfo userInfo = new UserInfo();
                        userInfo.userid = "93";
                        userInfo.nickname = "权控客服";
                        userInfo.headimg = "a";

                        Intent intent = new Intent(context, SendC2CMsgActivity.class);
                        intent.putExtra("userInfo", userInfo);
                        context.startActivity(intent);
                    }
                });
            }


        }

    }

    /**
     * Holds the widgets of one row type. Fields for the other type stay null, so code must check
     * viewType before touching them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        // for cell_mine
        ImageView imgHead;
        TextView tvUserName;
        TextView tvInfo;
        TextView tvFriendCount;
        TextView tvFocusOn;
        TextView tvFans;
        TextView tvQID;

        // for cell_task
        TextView tvTitle;
        ImageView imgIcon;
        ImageView imgRight;
        View lineView;

        /**
         * Stored so onBindViewHolder branches on the type the view was built for.
         */
        int viewType;

        /**
         * Looks up views once per holder, according to the type passed from onCreateViewHolder. A
         * spacer (type 1) looks up nothing.
         */
        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (viewType == 0) {
                imgHead = (ImageView) itemView.findViewById(R.id.imgHead);
                tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
                tvInfo = (TextView) itemView.findViewById(R.id.tvInfo);
                tvFriendCount = (TextView) itemView.findViewById(R.id.tvFriendCount);
                tvFocusOn = (TextView) itemView.findViewById(R.id.tvFocusOn);
                tvFans = (TextView) itemView.findViewById(R.id.tvFans);
                tvQID = (TextView) itemView.findViewById(R.id.tvQID);

            } else if (viewType == 2) {

                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
                imgRight = (ImageView) itemView.findViewById(R.id.imgRight);
                lineView = itemView.findViewById(R.id.lineView);

            }


        }
    }
}
