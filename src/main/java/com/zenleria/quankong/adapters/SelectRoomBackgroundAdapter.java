package com.zenleria.quankong.adapters;

import android.app.Activity;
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
import com.zenleria.quankong.utils.SpUtil;
import com.zenleria.quankong.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectRoomBackgroundAdapter extends RecyclerView.Adapter<SelectRoomBackgroundAdapter.MyViewHolder> {
    List<Map<String, String>> list = new ArrayList<>();
    Context mContext;

    public SelectRoomBackgroundAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setArrayData(List<Map<String, String>> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list count as type 0. The divider check relies on this when it
        // asks about position + 1 on the last row.
        if (position < list.size() && !list.get(position).isEmpty()) {
            return 1;
        }
        return 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // An empty map yields this spacer. The holder still calls findViewById on it, which finds
        // nothing, so its fields stay null.
        if (viewType == 0) {
            View view = new View(mContext);
            int h = (int) mContext.getResources().getDimension(R.dimen.dp_10);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            return new MyViewHolder(view, viewType);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.cell_selected_room_background, parent, false);
        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        if (holder.viewType == 1) {
            final Map<String, String> background = list.get(position);
            ImageUtil.loadImageWithUrl(background.get("imgIcon"), holder.imgIcon);
            holder.tvName.setText(background.get("tvName"));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception is swallowed, such as a null or non-numeric imgIcon or a
                    // context that isn't an Activity. In that last case the value is already saved
                    // and the toast shown before the cast fails.
                    try {
                        String str = background.get("imgIcon");
                        str = str.replaceAll("drawable://", "");
                        int res = Integer.parseInt(str);
                        SpUtil.putInt("room_bg", res);

                        UIUtils.toastLongMessage("设置成功");
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                    }
                }
            });

            if (holder.lineView != null) {
                // Rows before a spacer, and the last row, hide their divider, because both
                // neighbours report type 0.
                holder.lineView.setVisibility(getItemViewType(position + 1) == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View lineView;
        ImageView imgIcon;
        TextView tvName;
        int viewType;

        public MyViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;

            tvName = (TextView) view.findViewById(R.id.tvName);
            imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
            lineView = view.findViewById(R.id.lineView);
        }
    }
}
