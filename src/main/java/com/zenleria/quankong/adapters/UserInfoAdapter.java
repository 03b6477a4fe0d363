/*
 * Shows a user's profile as a RecyclerView list of rows, each a string map whose "type" key picks
 * one of four inflated cell layouts or a blank spacer. getItemViewType parses that key,
 * onCreateViewHolder builds the matching view, and MyViewHolder looks up only the widgets that
 * layout has, leaving the rest null; onBindViewHolder then fills those widgets from the same map.
 * Click handlers open a web page, a message screen or a friend-info screen, or confirm a delete
 * and report it through the listener. The userInfo field is read when a row is clicked, not when
 * it is bound, so it can be set after the data.
 */
package com.zenleria.quankong.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.views.FriendsInfoActivity;
import com.zenleria.quankong.views.SendC2CMsgActivity;
import com.zenleria.quankong.views.customviews.AlertDialog;
import com.zenleria.quankong.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserInfoAdapter extends RecyclerView.Adapter<UserInfoAdapter.MyViewHolder> {

    /**
     * Rows in display order; each map holds a "type" key plus the text, URL or visibility values
     * its cell type reads.
     */
    List<Map<String,String>> list = new ArrayList<>();
    Context context;

    /**
     * Read at click time by type 3 rows and by type 4 rows that are not delete buttons; while it
     * is null those clicks do nothing.
     */
    public UserInfo userInfo;

    /**
     * Told about confirmed deletes; while null, confirming a delete has no effect.
     */
    UserInfoAdapterListener listener;

    public void setListener(UserInfoAdapterListener listener) {
        this.listener = listener;
    }

    public UserInfoAdapter(Context context){
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, without copying it or notifying, so the RecyclerView only
     * shows new or changed rows once the caller notifies the adapter.
     */
    public void setArrayData(List<Map<String,String>> data){
        this.list = data;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Every row needs a numeric "type"; a missing or non-numeric value makes Integer.parseInt
     * throw NumberFormatException, here and in the divider check of onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        String type = this.list.get(position).get("type");
        return Integer.parseInt(type);
    }

    /**
     * Types 1 to 4 get their own layouts, 100 gets a 15dp blank strip and any other value a 20dp
     * one. Spacers are given viewType 0, so the holder looks up no widgets and binding leaves them
     * untouched.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(this.context).inflate(R.layout.cell_user_info1, viewGroup, false);
            return new MyViewHolder(v,viewType);
        } else if (viewType == 2){
            View v = LayoutInflater.from(this.context).inflate(R.layout.cell_user_info2, viewGroup, false);
            return new MyViewHolder(v,viewType);
        } else if (viewType == 3){
            View v = LayoutInflater.from(this.context).inflate(R.layout.cell_user_info3, viewGroup, false);
            return new MyViewHolder(v,viewType);
        } else if (viewType == 4){
            View v = LayoutInflater.from(this.context).inflate(R.layout.cell_user_info4, viewGroup, false);
            return new MyViewHolder(v,viewType);
        } else if (viewType == 100){
            View v = new View(context);
            int h = (int) context.getResources().getDimension(R.dimen.dp_15);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
            v.setLayoutParams(lp);
            return new MyViewHolder(v,0);
        } else{
            View v = new View(context);
            int h = (int) context.getResources().getDimension(R.dimen.dp_20);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
            v.setLayoutParams(lp);
            return new MyViewHolder(v,0);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {

        Map<String, String> map = this.list.get(position);

        if (myViewHolder.viewType == 1) {
            ImageUtil.loadImageWithUrl(map.get("imgIcon"),myViewHolder.imgIcon);
            ImageUtil.loadImageWithUrl(map.get("imgSex"),myViewHolder.imgSex);
            myViewHolder.tvName.setText(map.get("tvName"));
            myViewHolder.tvID.setText(map.get("tvID"));
            myViewHolder.tvNickName.setText(map.get("tvNickName"));
        } else if (myViewHolder.viewType == 2){
            myViewHolder.tvTitle.setText(map.get("tvTitle"));
            myViewHolder.tvDetails.setText(map.get("tvDetails"));
            // The map stores a View visibility constant as a string, such as "0" for VISIBLE or
            // "8" for GONE.
            myViewHolder.imgMore.setVisibility(Integer.parseInt(map.get("imgMore")));
            // An empty listener replaces any handler this recycled view kept from an earlier row.
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else if (myViewHolder.viewType == 3){
            myViewHolder.tvTitle.setText(map.get("tvTitle"));
            // Slot j reads map key "imgIcon"+j, so keys imgIcon0 to imgIcon3 fill the four icon
            // views.
            for (int j = 0; j < myViewHolder.imgIcons.length; j++) {
                ImageUtil.loadImageWithUrl(map.get("imgIcon"+j),myViewHolder.imgIcons[j]);
            }
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The page address is built from the user id at click time, so it follows
                    // whatever userInfo holds then.
                    if (userInfo != null) {

                        String userid = userInfo.getUserid();

                        Intent intent = new Intent(context,WebViewActivity.class);
                        String url = "https://api.example/mobile/userinfo.php?act=show_circle&user_id="+userid;
                        intent.putExtra("url",url);
                        context.startActivity(intent);
                    }

                }
            });
        } else if (myViewHolder.viewType == 4){
            myViewHolder.tvSend.setText(map.get("tvSend"));
            // The label decides the action: "删除" (delete) gives a red button that asks for
            // confirmation first, any other label a green one that opens the message screen for
            // userInfo.
            if ("删除".equals(myViewHolder.tvSend.getText().toString())) {
                myViewHolder.tvSend.setBackgroundColor(Color.parseColor("#FF2222"));
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog alert = new AlertDialog(context);
                        alert.setMsg("确定删除该好友吗？");
                        alert.setListener(new AlertDialog.AlertDialogListener() {
                            @Override
                            public void onDialogOKClick() {
                                if (listener != null) {
                                    // Reports the position captured when this row was bound, not
                                    // one looked up at click time.
                                    listener.onDelete(position);
                                }
                            }
                        });
                        alert.show();
                    }
                });
            } else {
                myViewHolder.tvSend.setBackgroundColor(Color.parseColor("#22FF22"));
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (userInfo != null) {
                            Intent intent = new Intent(context,SendC2CMsgActivity.class);
                            intent.putExtra("userInfo",userInfo);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }
        // hide the divider on the last row and before spacer rows
        if (myViewHolder.lineView != null) {
            // Only types of 100 or more count as spacers here. For rows of types [2, 2, 100], row
            // 0 keeps its line and row 1 hides it because row 2 is a spacer; the size check runs
            // first, so position+1 is never read past the end.
            myViewHolder.lineView.setVisibility(
                    position+1 == list.size() || getItemViewType(position+1) >= 100
                            ? View.INVISIBLE : View.VISIBLE
            );
        }
        // Runs after the type branches, so a row titled "设置备注和标签" (set remark and tags) gets this
        // handler in place of the one set above.
        if (myViewHolder.tvTitle != null && "设置备注和标签".equals(myViewHolder.tvTitle.getText())) {
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, FriendsInfoActivity.class));
                }
            });
        }
    }

    /**
     * Caches the widgets of one cell type; fields its layout lacks stay null, which
     * onBindViewHolder relies on for lineView and tvTitle.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        int viewType;

        ImageView imgIcon,imgMore,imgSex;
        TextView tvName,tvID, tvTitle,tvDetails, tvNickName;
        ImageView[] imgIcons;

        TextView tvSend;
        View lineView;

        public MyViewHolder(View view,int viewType) {
            super(view);
            this.viewType = viewType;
            if (viewType == 1) {
                imgIcon = view.findViewById(R.id.imgIcon);
                imgSex = view.findViewById(R.id.imgSex);
                tvName = view.findViewById(R.id.tvName);
                tvID = view.findViewById(R.id.tvID);
                tvNickName = view.findViewById(R.id.tvNickName);
            } else if (viewType == 2){
                tvTitle = view.findViewById(R.id.tvTitle);
                tvDetails = view.findViewById(R.id.tvDetails);
                imgMore = view.findViewById(R.id.imgMore);
                lineView = view.findViewById(R.id.lineView);
            } else if (viewType == 3){
                tvTitle = view.findViewById(R.id.tvTitle);
                imgMore = view.findViewById(R.id.imgMore);
                lineView = view.findViewById(R.id.lineView);
                // Array order matters: layout view imgIcon1 is slot 0 and so shows map key
                // imgIcon0.
                imgIcons = new ImageView[]{
                        view.findViewById(R.id.imgIcon1),
                        view.findViewById(R.id.imgIcon2),
                        view.findViewById(R.id.imgIcon3),
                        view.findViewById(R.id.imgIcon4)
                };
            } else if (viewType == 4){
                tvSend = view.findViewById(R.id.tvSend);
            }
        }
    }

    /**
     * Receives the adapter position of a row whose delete was confirmed in the dialog.
     */
    public interface UserInfoAdapterListener {
        void onDelete(int pos);
    }

}
