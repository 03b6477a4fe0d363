/*
 * Shows a recharge list where rows of type 1 inflate cell_recharge2 and every other type becomes a
 * blank dp_20 spacer. getItemViewType parses each map's "type" string, and onCreateViewHolder
 * builds the holder from it. The holder looks up child views only for type 1. onBindViewHolder
 * then fills the icon, title and button text from the map's keys and sends button taps to the
 * optional Recharge2AdapterListener. It also hides a row's divider when that row is last or the
 * next row's type is 100 or more.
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

public class Recharge2Adapter extends RecyclerView.Adapter<Recharge2Adapter.MyViewHolder> {
    List<Map<String, String>> list = new ArrayList<>();
    Context mContext;
    Recharge2AdapterListener listener;

    public void setListener(Recharge2AdapterListener listener
    ) {
        this.listener = listener;
    }

    public Recharge2Adapter(Context mContext
    ) {
        this.mContext = mContext ;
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
        // A missing or non-numeric "type" makes parseInt throw. The divider check below reads the
        // next row's type through this same method.
        return Integer.parseInt(list.get(position).get("type"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        if (viewType == 1){

            View view = LayoutInflater.from(mContext).inflate(R.layout.cell_recharge2, parent, false);
            return new MyViewHolder(view,viewType);
        }else {
            // Every type other than 1 gets this spacer. Its holder leaves all child fields null,
            // so the type-1 binding code never touches it.
            View view = new View(mContext);
            int h = (int) mContext.getResources().getDimension(R.dimen.dp_20);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            return new MyViewHolder(view, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        Map<String, String> item = list.get(position);
        if (holder.viewType == 1){

            // R.drawable.wdlq is passed as the fallback image for a missing or failing "imgIcon"
            // URL.
            ImageUtil.loadImageWithUrl(item.get("imgIcon"),holder.imgIcon, R.drawable.wdlq);
            holder.tvTitle.setText(item.get("tvTitle"));
            holder.tvRecharge.setText(item.get("tvRecharge"));
            holder.tvRecharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener gets the tapped TextView itself, not a position or the map.
                        // It must work out the row from the view if it needs one.
                        listener.onItemBtnClick(holder.tvRecharge);
                    }
                }
            });
        }
        if (holder.lineView != null) {
            // The size check comes first so the next row's type is never read past the end. With
            // types [1, 1, 100], row 0 shows its divider, while row 1 hides it because the next
            // type is 100.
            holder.lineView.setVisibility((position + 1 == list.size() || getItemViewType(position+1) >= 100) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView tvTitle;
        TextView tvRecharge;
        View lineView;
        int viewType;

        public MyViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;

            // Only type 1 inflates a layout with these ids. Other types keep null fields, which is
            // why the divider is null-checked during binding.
            if (viewType == 1){
                imgIcon =(ImageView) view.findViewById(R.id.imgIcon);
                tvTitle =(TextView) view.findViewById(R.id.tvTitle);
                tvRecharge =(TextView) view.findViewById(R.id.tvRecharge);
                lineView = view.findViewById(R.id.lineView);
            }
        }
    }

    public interface Recharge2AdapterListener {
        void onItemBtnClick(TextView tvRecharge);
    }
}
