/*
 * Feeds a friends' activity feed into a RecyclerView. Position 0 is always a header showing a name
 * and avatar, and every later position is a post with text, time, avatar and up to nine pictures.
 * Rows come from string-keyed maps passed to setArrayData. getItemViewType decides header versus
 * post by position alone, and onCreateViewHolder and onBindViewHolder branch on that type.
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
import com.zenleria.quankong.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendsDynamicAdapter extends RecyclerView.Adapter<FriendsDynamicAdapter.MyViewHolder> {

    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgHead;
        TextView tvName;
        TextView tvInfo;
        TextView tvTime;
        ImageView imgBG;
        ImageView[] imgIcons;
        ImageView imgReview;
        View lineView;

        /**
         * Holds ten picture slots: slot 0 is the single-picture view and slots 1 to 9 form the
         * picture grid. Both row layouts go through this one constructor.
         */
        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvInfo = view.findViewById(R.id.tvInfo);
            tvTime = view.findViewById(R.id.tvTime);
            imgIcons = new ImageView[10];
            imgHead = view.findViewById(R.id.imgHead);
            imgReview = view.findViewById(R.id.imgReview);
            imgBG = view.findViewById(R.id.imgBG);
            imgIcons[0] = view.findViewById(R.id.imgIcon0);
            imgIcons[1] = view.findViewById(R.id.imgIcon1);
            imgIcons[2] = view.findViewById(R.id.imgIcon2);
            imgIcons[3] = view.findViewById(R.id.imgIcon4);
            imgIcons[4] = view.findViewById(R.id.imgIcon5);
            imgIcons[5] = view.findViewById(R.id.imgIcon3);
            imgIcons[6] = view.findViewById(R.id.imgIcon6);
            imgIcons[7] = view.findViewById(R.id.imgIcon7);
            imgIcons[8] = view.findViewById(R.id.imgIcon8);
            imgIcons[9] = view.findViewById(R.id.imgIcon9);
            lineView = view.findViewById(R.id.lineView);
        }
    }

    public FriendsDynamicAdapter(Context context) {
        this.context = context;
    }

    List<Map<String, Object>> list = new ArrayList<>();

    /**
     * Stores the reference only; the caller must notify the view of changes.
     */
    public void setArrayData(List<Map<String, Object>> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_friends_dynamic2, parent, false));
        } else {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_friends_dynamic, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        int type = getItemViewType(position);
        final Map<String, Object> map = list.get(position);
        if (type == 0) {
            holder.tvName.setText((String) map.get("tvName"));
            ImageUtil.loadImageWithUrl((String) map.get("imgHead"), holder.imgHead);
        } else {
            holder.tvName.setText((String) map.get("tvName"));
            holder.tvInfo.setText((String) map.get("tvInfo"));
            holder.tvTime.setText((String) map.get("tvTime"));
            ImageUtil.loadImageWithUrl((String) map.get("imgHead"), holder.imgHead);
            // The "imgIcons" value must be a non-null List of URL strings, because size() is
            // called on it for every post row.
            List<String> contentImgs = (List<String>) map.get("imgIcons");
            // Slot 0 is shown only for exactly one picture; otherwise it is set INVISIBLE, so it
            // still takes up its layout space.
            if (contentImgs.size() == 1) {
                holder.imgIcons[0].setVisibility(View.VISIBLE);
                ImageUtil.loadImageWithUrl(contentImgs.get(0), holder.imgIcons[0]);
            } else {
                holder.imgIcons[0].setVisibility(View.INVISIBLE);

            }
            // Slot i shows picture i-1 while i is at most the picture count, and is GONE
            // otherwise. E.g. three pictures fill slots 1 to 3 and hide slots 4 to 9, and pictures
            // beyond the ninth are never shown.
            for (int i = 1; i < 10; i++) {
                if (i < contentImgs.size() + 1) {
                    holder.imgIcons[i].setVisibility(View.VISIBLE);
                    ImageUtil.loadImageWithUrl(contentImgs.get(i - 1), holder.imgIcons[i]);
                } else {
                    holder.imgIcons[i].setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header depends only on position, so the first map in the list is always drawn as the
        // header whatever its contents.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }
}
