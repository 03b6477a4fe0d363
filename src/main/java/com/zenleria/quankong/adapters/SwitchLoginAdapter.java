/*
 * Renders an account-switching list for a RecyclerView from string maps whose "type" entry picks
 * the cell. Type 1 is an account cell with avatar, name, ID and optional arrow and close icons,
 * type 2 is a settings-style row, and any other number is a blank spacer. Type 2 rows act on their
 * title when tapped: one literal opens LoginActivity, and another opens LoginActivity and finishes
 * the host activity. The viewType chosen in getItemViewType is stored in each holder and drives
 * both which views are looked up and how the row is bound.
 */
package com.zenleria.quankong.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.views.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SwitchLoginAdapter extends RecyclerView.Adapter<SwitchLoginAdapter.MyViewHolder>  {

    /**
     * Each map needs a "type" entry holding an integer string; spacer maps need nothing else.
     */
    List<Map<String,String>> list = new ArrayList<>();
    Context context;

    public SwitchLoginAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the list by reference and does not notify the RecyclerView, so callers trigger a
     * refresh themselves.
     */
    public void setArrayData(List list){
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A missing or non-numeric "type" makes parseInt throw NumberFormatException; for example,
        // "2" gives a settings row and "0" a spacer.
        return Integer.parseInt(list.get(position).get("type"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder;
        switch (viewType){
            case 1:
                holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_switch_login1,parent,false),viewType);
                break;
            case 2:
                holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_setting,parent,false),viewType);
                break;
                // Any type other than 1 or 2 lands here, so unknown values still render as a
                // dp_10-high gap instead of failing.
                default:
                    View spacer = new View(context);
                    int height = (int) context.getResources().getDimension(R.dimen.dp_10);
                    spacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
                    holder = new MyViewHolder(spacer,viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Map<String,String> map = list.get(position);
        switch (holder.viewType){
            case 1:
                ImageUtil.loadImageWithUrl(map.get("imgHead"),holder.imgHead);
                holder.tvName.setText(map.get("tvName"));
                holder.tvID.setText(map.get("tvID"));
                // Only the presence of the key matters, so even an empty string shows the arrow.
                // INVISIBLE keeps the arrow's space, while the close icon below uses GONE and
                // frees its space.
                holder.imgRight.setVisibility(map.get("imgRight")!=null?View.VISIBLE:View.INVISIBLE);

                holder.imgClose.setVisibility(map.get("imgClose")!=null?View.VISIBLE:View.GONE);

                break;
            case 2:
                holder.tvTitle.setText(map.get("tvTitle"));
                holder.tvDetails.setText(map.get("tvDetails"));

                // The title is read from the TextView at tap time, so the comparison uses what is
                // shown rather than the map.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if("添加新账号".equals(holder.tvTitle.getText())) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                        }else if("退出当前账号".equals(holder.tvTitle.getText())){
                            // Starts login first and then finishes the current screen, which
                            // requires context to be an Activity; any other Context makes the cast
                            // throw ClassCastException.
                            context.startActivity(new Intent(context, LoginActivity.class));
                            ((Activity)context).finish();
                        }
                    }
                });
                break;

        }
    }


    public class MyViewHolder extends RecyclerView.ViewHolder{

        //common
        int viewType;



        //cell_switch_login1
        ImageView imgHead,imgRight,imgClose;
        TextView tvName,tvID;
        View lineView;

        //cell_setting
        TextView tvTitle,tvDetails;


        public MyViewHolder(View itemView,int viewType) {
            super(itemView);
            this.viewType = viewType;

            // Views are looked up only for types 1 and 2; for spacers every field stays null, and
            // onBindViewHolder has no case for them.
            switch (viewType){
                case 1:
                    imgClose = itemView.findViewById(R.id.imgClose);
                    imgHead = itemView.findViewById(R.id.imgHead);
                    imgRight = itemView.findViewById(R.id.imgRight);
                    tvName = itemView.findViewById(R.id.tvName);
                    tvID = itemView.findViewById(R.id.tvID);
                    // lineView is found for type 1 but never set during binding, so it keeps the
                    // visibility given by the layout.
                    lineView = itemView.findViewById(R.id.lineView);
                    break;
                case 2:
                    imgRight = itemView.findViewById(R.id.imgRight);

                    tvTitle = itemView.findViewById(R.id.tvTitle);
                    tvDetails = itemView.findViewById(R.id.tvDetails);
                    break;

            }
        }
    }
}
