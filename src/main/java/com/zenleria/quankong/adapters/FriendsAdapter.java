/*
 * Builds the contacts list as one mixed-object list: a fixed new-friends header with a
 * pending-request badge, a blank separator, the joined groups, then the supplied display entries.
 * setArrayData rebuilds that list, and getItemViewType classifies each entry by its runtime class.
 * onBindViewHolder fills the row and wires a click that opens the new-friends, group-info or
 * user-info screen. Dividers appear only between neighbouring rows of the same kind.
 */
package com.zenleria.quankong.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.TIMGroupBaseInfo;
import com.zenleria.quankong.R;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.views.GroupInfoAcitivty;
import com.zenleria.quankong.views.NewFriendsActivity;
import com.zenleria.quankong.views.UserInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.MyViewHolder> {

    Context context;

    /**
     * Type 3 rows are plain text rows from cell_friends_2 and bind only tvTitle and lineView, so
     * imgIcon and tvMsgCount stay null for them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView tvTitle;
        TextView tvMsgCount;
        View lineView;

        public MyViewHolder(View view, int type) {
            super(view);

            lineView = view.findViewById(R.id.lineView);
            tvTitle = view.findViewById(R.id.tvTitle);
            if (type != 3) {
                imgIcon = view.findViewById(R.id.imgIcom);
                tvTitle = view.findViewById(R.id.tvTitle);
                tvMsgCount = view.findViewById(R.id.tvMsgCount);
            }
        }
    }

    ArrayList<UserInfo> userInfos = new ArrayList<>();
    List<Object> dispayInfos = new ArrayList<>();
    List<TIMGroupBaseInfo> groups = new ArrayList<>();

    public FriendsAdapter(Context context) {
        this.context = context;
    }

    List<Object> list = new ArrayList<>();

    /**
     * A null argument keeps the previously stored list, so callers can update one source alone;
     * the display list is rebuilt on each call but is not pushed to the view here.
     */
    public void setArrayData(ArrayList<UserInfo> userInfos, ArrayList<Object> dispayInfos, List<TIMGroupBaseInfo> groups) {
        if (userInfos != null)
            this.userInfos = userInfos;

        if (dispayInfos != null)
            this.dispayInfos = dispayInfos;
        if (groups != null)
            this.groups = groups;
        // Counts users whose status is 0 to fill the header badge; e.g. three users with statuses
        // 0, 1, 0 give "2".
        int count = 0;
        for (UserInfo ui: this.userInfos ) {
            if (ui.status == 0) {
                ++count;
            }
        }
        HashMap<String, Object> item = new HashMap<>();
        item.put("title", "新的朋友");
        item.put("msgCount", "" + count);
        item.put("image", "drawable://2131230828");
        // Clearing first keeps repeated calls from stacking duplicate rows. The order header, ""
        // separator, groups, then display entries fixes positions 0 and 1 and starts the groups at
        // position 2.
        list.clear();
        list.add(item);
        list.add("");
        list.addAll(this.groups);
        list.addAll(this.dispayInfos);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any class not matched below falls into type 3 and is shown as a text row. This includes
        // the "" separator and any String among the display entries.
        Object obj = list.get(position);
        if (obj instanceof HashMap) {
            return 0;
        } else if (obj instanceof TIMGroupBaseInfo) {
            return 1;
        } else if (obj instanceof UserInfo) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 3) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_friends_2, parent, false), viewType);
        } else {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_friends_1, parent, false), viewType);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if (type == 3) {
            holder.tvTitle.setText((String)list.get(position));
        } else if (type == 0) {
            final HashMap<String, Object> item = (HashMap<String, Object>) list.get(position);
            ImageUtil.loadImageWithUrl((String) item.get("image"), holder.imgIcon);
            holder.tvTitle.setText((CharSequence) item.get("title"));
            // The badge shows only for a non-null count other than "0"; hiding the count's parent
            // hides the whole container holding it.
            boolean hasMsg = item.get("msgCount") == null || ((String)item.get("msgCount")).equals("0") ?false : true;
            ((ViewGroup)holder.tvMsgCount.getParent()).setVisibility(hasMsg ? View.VISIBLE: View.INVISIBLE);
            if (hasMsg) {
                holder.tvMsgCount.setText((CharSequence) item.get("msgCount"));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NewFriendsActivity.class);
                    // Passes the full user list, not only the pending ones, so the next screen
                    // receives every status.
                    intent.putParcelableArrayListExtra("userInfos", userInfos);
                    context.startActivity(intent);
                }
            });

        } else if (type == 1) {
            ((ViewGroup)holder.tvMsgCount.getParent()).setVisibility(View.INVISIBLE);
            TIMGroupBaseInfo info = (TIMGroupBaseInfo) list.get(position);
            holder.tvTitle.setText(info.getGroupName());
            ImageUtil.loadImageWithUrl(info.getFaceUrl(), holder.imgIcon, R.drawable.default_head2);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GroupInfoAcitivty.class);
                    // Reads the group from the list again at click time, using the position
                    // captured when the row was bound.
                    String groupid = ((TIMGroupBaseInfo) list.get(position)).getGroupId();
                    intent.putExtra("groupid", groupid);
                    context.startActivity(intent);

                }
            });
        } else if (type == 2) {
            ((ViewGroup)holder.tvMsgCount.getParent()).setVisibility(View.INVISIBLE);
            UserInfo info = (UserInfo) list.get(position);
            holder.tvTitle.setText(info.nickname);
            ImageUtil.loadImageWithUrl(info.headimg, holder.imgIcon, R.drawable.default_head2);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    UserInfo info = (UserInfo) list.get(position);
                    intent.putExtra("userinfo", info);
                    context.startActivity(intent);
                }
            });
        }
        if (holder.lineView != null) {
            // The divider is visible only if a next row exists and has the same type; e.g. the
            // last group before the first user row gets no divider.
            if ((position + 1 < list.size()) && (getItemViewType(position + 1) == type)) {
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.lineView.setVisibility(View.INVISIBLE);
            }
        }

    }

}
