/*
 * Lists header strings mixed with UserInfo rows, and marks each user as picked or already in the
 * group. setArrayData copies the row objects into the adapter's own list, keeps groupMembers by
 * reference and does not refresh, so the caller must notify afterwards. getItemViewType decides
 * both the layout that is inflated and how a position is cast when bound. A tap on a user row
 * passes the row's holder along with its position, so the listener can repaint that row directly.
 */
package com.zenleria.quankong.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class AddGroupMemberAdapter extends RecyclerView.Adapter<AddGroupMemberAdapter.MyViewHolder> {
   /**
    * Holds header strings and UserInfo objects in display order; bind casts every entry that is
    * not a UserInfo to String.
    */
   public List<Object> list = new ArrayList<>();
    Context context;

    public void setItemClicklistener(AddGroupMemberAdapterListener itemClicklistener) {
        this.itemClicklistener = itemClicklistener;
    }

    AddGroupMemberAdapterListener itemClicklistener;
    public List<UserInfo> groupMembers;

    public AddGroupMemberAdapter(Context context) {
        this.context = context;
    }

    public void setArrayData(List<Object> list, List<UserInfo> groupMembers) {
        this.groupMembers = groupMembers;
        // Clearing and refilling keeps this list apart from the caller's, so later edits to the
        // argument list leave the rows as they are.
        this.list.clear();
        this.list.addAll(list);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = list.get(position);
        if (obj instanceof UserInfo) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        if (viewType == 0) {
            return new AddGroupMemberAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_friends_2, parent, false), viewType);
        } else {
            return new AddGroupMemberAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_add_gourp_memeber, parent, false), viewType);
        }

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        int type = getItemViewType(position);
        if (type == 0) {
            holder.tvTitle.setText((String) list.get(position));
        } else if (type == 1) {

            final UserInfo userInfo = (UserInfo) list.get(position);
            ImageUtil.loadImageWithUrl(userInfo.headimg, holder.imgIcon);
            holder.tvTitle.setText(userInfo.nickname);

            // A row is gray only when the user is both unselected (selected == 0) and not found in
            // groupMembers; being selected and already being a member both give red.
            if (userInfo.selected == 0 && !isExistsGroup(userInfo)) {
                holder.imgSelect.setBackgroundColor(Color.GRAY);
            } else {
                holder.imgSelect.setBackgroundColor(Color.RED);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one from bind time, and the holder is passed so the
                    // listener can change imgSelect without a rebind.
                    if (itemClicklistener != null)
                        itemClicklistener.onItemClick(position, holder);
                }
            });

            // The line under a user row shows only when the next row is also a user. For rows
            // ["A", u1, u2, "B", u3], u1 shows it, u2 hides it before header "B", and u3 hides it
            // as the last row.
            int nextType;
            if (position + 1 < list.size())
                nextType = getItemViewType(position + 1);
            else
                nextType = -1;

            if (position + 1 < list.size() && nextType == type) {
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.lineView.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Matches members by userid with equals. Any exception during the scan, such as iterating a
     * null groupMembers, is caught and yields false, so the user counts as not in the group.
     */
    public boolean isExistsGroup(UserInfo userInfo) {
        try {
            for (UserInfo member : groupMembers) {
                if (member.getUserid().equals(userInfo.getUserid())) {
                    return true;
                }
            }

        } catch (Exception e) {
        }
        return false;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView tvTitle;
        View lineView;
        ImageView imgSelect;

        public MyViewHolder(View view, int type) {
            super(view);

            lineView = view.findViewById(R.id.lineView);
            tvTitle = view.findViewById(R.id.tvTitle);
            // Header rows look up only lineView and tvTitle; imgIcon and imgSelect stay null
            // there, so bind touches them only for type 1.
            if (type != 0) {
                imgIcon = view.findViewById(R.id.imgIcom);
                imgSelect = view.findViewById(R.id.imgSelect);
                tvTitle = view.findViewById(R.id.tvTitle);
            }
        }
    }

    public interface AddGroupMemberAdapterListener {
        void onItemClick(int position, MyViewHolder holder);
    }
}
