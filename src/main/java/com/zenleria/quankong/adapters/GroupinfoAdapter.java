/*
 * Shows group members with a follow or unfollow label for each member, plus blank spacer rows for
 * any entry that is not a UserInfo. setArrayData stores the list and starts refreshFoucs, which
 * asynchronously fetches the IDs the current user follows into foucIDs and redraws the list when
 * they arrive. Binding compares each member's ID with foucIDs to choose the label. A tap calls
 * foucsUser, which sends the follow or unfollow request and on success refreshes foucIDs again, so
 * the labels track the returned state.
 */
package com.zenleria.quankong.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.PlayRoomHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupinfoAdapter extends RecyclerView.Adapter<GroupinfoAdapter.MyViewHolder> {

    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView tvTitle;
        TextView tvFoucs;
        int viewType;
        View lineView;

        public MyViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;

            if (viewType == 1) {
                imgIcon = view.findViewById(R.id.imgIcon);
                tvTitle = view.findViewById(R.id.tvTitle);
                tvFoucs = view.findViewById(R.id.tvFoucs);
                lineView = view.findViewById(R.id.lineView);
            }
        }
    }

    public GroupinfoAdapter(Context context) {
        this.context = context;
    }

    List list = new ArrayList<>();

    public void setArrayData(List list) {
        this.list = list;
        refreshFoucs();
    }

    /**
     * Creates a new helper for each call; foucIDs changes only inside onSuccess, and every refresh
     * redraws the whole list.
     */
    public void refreshFoucs() {
        PlayRoomHelper helper = new PlayRoomHelper();
        helper.getFocus(UserInfoHelper.getUserID(), new PlayRoomHelper.GetFocusCallback() {
            @Override
            public void onSuccess(List<String> foucids) {
                foucIDs = foucids;
                notifyDataSetChanged();
            }

        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(final int position) {
        if (list.get(position) instanceof UserInfo) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_groupinfo, parent, false), viewType);
        } else {
            View itemView = new View(context);
            int height = (int) context.getResources().getDimension(R.dimen.dp_20);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            itemView.setLayoutParams(params);
            return new MyViewHolder(itemView, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        if (holder.viewType == 1) {
            final UserInfo userinfo = (UserInfo) list.get(position);
            ImageUtil.loadImageWithUrl(userinfo.headimg, holder.imgIcon, R.drawable.default_head2);
            holder.tvTitle.setText(userinfo.nickname);
            // Until the first fetch succeeds foucIDs is null, so member rows show avatar and name
            // but get no label text and no click handler.
            if (foucIDs != null) {
                boolean isFocus = false;
                // Scans the followed IDs one by one; e.g. with foucIDs [a, b], a member with ID b
                // is marked followed and labelled to unfollow.
                for ( String userID : foucIDs) {
                    if (userinfo.getUserid().equals(userID)) {
                        isFocus = true;
                    }
                }

                holder.tvFoucs.setText(isFocus ? "取消关注": "关注");

                // The click acts on the follow state seen at bind time; the refresh after a
                // successful request rebinds rows with the new state.
                final boolean finalIsFocus = isFocus;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        foucsUser(holder.itemView, userinfo, finalIsFocus);
                    }
                });
            }

        }
        if (holder.lineView != null) {
            // getItemViewType here returns only 0 or 1, so the 100-or-more test never holds and
            // the divider is hidden only on the last row.
            holder.lineView.setVisibility((position + 1 == list.size() || (getItemViewType(position + 1) >= 100)) ? View.INVISIBLE : View.VISIBLE);

        }
    }

    //添加/取消关注用户
    public void foucsUser(final View view, final UserInfo userInfo, boolean isFocus) {
        // Returns early with a toast when the followed IDs have not loaded or no user is given.
        if (foucIDs == null || userInfo == null) {
            UIUtils.toastLongMessage("未获取到对方信息,请重试");
            return;
        }
        // Makes the row unclickable until the request returns, so repeated taps do not send
        // overlapping requests.
        view.setClickable(false);
        PlayRoomHelper helper = new PlayRoomHelper();
        // Sends action "2" to unfollow a followed user and "1" to follow otherwise. The current
        // user is passed as follower and the fourth argument is empty.
        helper.focus(isFocus ? "2" : "1", UserInfoHelper.getUserID(), userInfo.getUserid(), "", new PlayRoomHelper.FocusCallback(){
            @Override
            public void onSuccess() {
                // Both callbacks make the row clickable again. Only success reloads foucIDs, and
                // the notifyDataSetChanged that follows updates every label.
                view.setClickable(true);
                refreshFoucs();
            }

            @Override
            public void onFailure() {
                view.setClickable(true);
            }
        });
    }
    public List<String> foucIDs;



    public interface AddGroupMemberAdapterListener {
        void onItemClick(int position, MyViewHolder holder);
    }

    AddGroupMemberAdapterListener itemClicklistener;
    public void setItemClicklistener(AddGroupMemberAdapterListener listener) {
        this.itemClicklistener = listener;
    }
}
