/*
 * Shows a fixed-layout task menu in a RecyclerView. Positions 0, 2 and 5 are blank dp_15 spacers,
 * and every other position is a cell_task row filled from the map at that position. Each row shows
 * a title, an optional icon and an optional right-hand image loaded from URLs, and its divider is
 * hidden before a spacer and on the last row. Taps are wired by position, not by data: positions
 * 1, 4, 6, 7 and 8 open WebViewActivity pages, and position 3 opens BuyAccountActivity.
 */
package com.zenleria.quankong.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.views.BuyAccountActivity;
import com.zenleria.quankong.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyViewHolder> {

    /**
     * Indexed by list position. The maps at spacer positions 0, 2 and 5 are never read, but they
     * must exist so later rows keep their positions.
     */
    List<Map<String,String>> list = new ArrayList<>();
    Context context;

    public TaskAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the list by reference without notifying the RecyclerView.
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
        // Spacer positions depend only on the index, so the list must be arranged to fit them; for
        // example, a 9-item list gives rows at 1, 3, 4, 6, 7 and 8.
        if(position==0||position==2||position==5) return 0;
        return 1;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder;
        if(viewType==0){
            View spacer = new View(context);
            // The spacer is a bare View, so its holder's view fields are all null.
            spacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) context.getResources().getDimension(R.dimen.dp_15)));
            holder = new MyViewHolder(spacer);
        }else {
            holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_task,parent,false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position ) {
        // Recomputes the type from the position instead of reading it from the holder; the index
        // rule gives the same answer as when the holder was created.
        if(getItemViewType(position)==1){
            Map<String,String> map = list.get(position);
            holder.tvTitle.setText(map.get("tvTitle"));

            // An empty or missing icon URL skips the image load entirely.
            if(!TextUtils.isEmpty(map.get("imgIcon"))){
                ImageUtil.loadImageWithUrl(map.get("imgIcon"),holder.imgIcon);
            }
            // The right image doubles as a flag: a non-empty URL shows and loads it, and otherwise
            // it is made INVISIBLE so the row keeps its width.
            if(!TextUtils.isEmpty(map.get("imgRight"))){
                holder.imgRight.setVisibility(View.VISIBLE);
                ImageUtil.loadImageWithUrl(map.get("imgRight"),holder.imgRight);
            }else {
                holder.imgRight.setVisibility(View.INVISIBLE);
            }
            // Worked cases: position 1 hides its divider because 2 is a spacer, 3 shows it because
            // 4 is a row, 4 hides it because 5 is a spacer, and the last position hides it because
            // no row follows.
            if(getItemViewType(position+1)==0||position==list.size()-1) {
                holder.lineView.setVisibility(View.INVISIBLE);
            }else {
                holder.lineView.setVisibility(View.VISIBLE);
            }

            //我的朋友圈
            if(position==1) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each web entry passes its page address in the "url" extra of the
                        // WebViewActivity intent.
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", "https://app.example/mobile/userinfo.php?act=circle");
                        context.startActivity(intent);
                    }
                });
            }
            // Opens the native BuyAccountActivity instead of a web page.
            if(position==3) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, BuyAccountActivity.class));
                    }
                });
            }
            //开通大V加速
            if(position==4){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,WebViewActivity.class);
                        intent.putExtra("url","https://app.example/mobile/uservip.php?act=openVipView");
                        context.startActivity(intent);
                    }
                });
            }
            //公会招聘
            if(position==6){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,WebViewActivity.class);
                        intent.putExtra("url","https://app.example/mobile/uservip.php?act=gonghui");
                        context.startActivity(intent);
                    }
                });
            }
            if(position==7){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,WebViewActivity.class);
                        intent.putExtra("url","https://app.example/mobile/catalog.php");
                        context.startActivity(intent);
                    }
                });
            }
            //我的广告
            if(position==8){
                // Position 8 is the last one wired here; rows after it get no click listener from
                // this method.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,WebViewActivity.class);
                        intent.putExtra("url","https://app.example/mobile/adv.php?act=my_adv_list");
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        //cell_task
        TextView tvTitle;
        ImageView imgIcon;
        ImageView imgRight;
        View lineView;

        /**
         * Also used for spacers, where every findViewById returns null because the bare View has
         * no children.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            imgRight = itemView.findViewById(R.id.imgRight);
            lineView = itemView.findViewById(R.id.lineView);
        }
    }
}
