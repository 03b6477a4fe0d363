/*
 * Builds a settings list for a RecyclerView from a list of string maps. An empty map becomes a
 * thin blank spacer, and any other map becomes a row showing its "tvTitle" and "tvDetails" values.
 * What a row does on tap depends on matching its title against fixed literals. One row clears the
 * app cache after a confirm dialog. One logs out through MineHelper and then resets cookies,
 * stored user info and login state. Three open a WebViewActivity page. Every other title is handed
 * to the registered SettingAdapterListener. Dividers are hidden on the row just before a spacer
 * and on the last row.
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
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.presenters.LoginHelper;
import com.zenleria.quankong.presenters.MineHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.CacheUtil;
import com.zenleria.quankong.utils.UIUtils;
import com.zenleria.quankong.views.LoginActivity;
import com.zenleria.quankong.views.customviews.AlertDialog;
import com.zenleria.quankong.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.MyViewHolder> {

    /**
     * Public and replaceable through setArrayData; each position holds one map, and an empty map
     * marks a spacer row.
     */
    public List<Map<String,String>> list = new ArrayList<>();

    Context context;

    /**
     * May be null; only rows whose title matches none of the handled literals call it.
     */
    SettingAdapterListener clickListener;

    public void setClickListener(SettingAdapterListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * Pass an Activity here, because the logout path casts this context to Activity to send its
     * broadcast.
     */
    public SettingAdapter(Context context){
        this.context = context;
    }

    /**
     * Keeps the given list by reference and does not notify the RecyclerView, so callers call
     * notifyDataSetChanged afterwards; the raw List type means element types are not checked here.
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
        // Returns 0 (spacer) for an empty map and also for a position past the end, which lets
        // onBindViewHolder ask about position+1 on the last row without an
        // IndexOutOfBoundsException.
        if(position>=list.size()||list.get(position).isEmpty()) return 0;
        return 1;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder viewHolder;
        if(viewType==0){
            View view = new View(context);
            // The spacer is a bare View sized to the dp_10 dimension, whose pixel value is
            // truncated to int; it has none of the row subviews, so its holder fields stay null.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) context.getResources().getDimension(R.dimen.dp_10)));
            viewHolder = new MyViewHolder(view,viewType);
        }else {
            // attachToRoot is false because the RecyclerView attaches the row itself; passing
            // parent still lets the layout's params resolve against it.
            viewHolder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_setting,parent,false),viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Spacer holders are left untouched; only viewType 1 holders have the text and image
        // views.
        if(holder.viewType==1) {
            Map<String, String> map = list.get(position);

            String title = map.get("tvTitle");
            holder.tvTitle.setText(title);
            holder.tvDetails.setText(map.get("tvDetails"));

            // The arrow shows on every row but the logout row, which hides it below.
            holder.imgRight.setVisibility(View.VISIBLE);
            // Titles are matched with the literal first, so a null title falls through to the
            // listener branch instead of throwing.
            if ("清理缓存空间".equals(title)) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog dialog = new AlertDialog(context);
                        dialog.setMsg("是否清空缓存？");
                        dialog.setListener(new AlertDialog.AlertDialogListener() {
                            @Override
                            public void onDialogOKClick() {
                                // After clearing, both the visible text and the backing map are
                                // set to "0K", so a later rebind of this row shows the same value.
                                CacheUtil.clearAllCache(context);
                                UIUtils.toastLongMessage("缓存已清空");
                                holder.tvDetails.setText("0K");
                                map.put("tvDetails", "0K");
                            }
                        });
                        dialog.show();
                    }
                });
            } else if ("退出权控".equals(title)) {
                holder.imgRight.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog dialog = new AlertDialog(context);
                        dialog.setMsg("是否退出权控？");
                        dialog.setListener(new AlertDialog.AlertDialogListener() {
                            @Override
                            public void onDialogOKClick() {
                                // MineHelper.logout runs first with the stored user ID. Only in
                                // onSuccess are cookies removed, LoginActivity started, the exit
                                // broadcast sent through the context cast to Activity (a
                                // non-Activity context throws ClassCastException), user info
                                // emptied and LoginHelper.logout called.
                                new MineHelper().logout(UserInfoHelper.getUserID(), new MineHelper.MineHelperCallback() {
                                    @Override
                                    public void onSuccess() {
                                        //clear cookie
                                        removeCookie(context);
                                        //jump to login
                                        context.startActivity(new Intent(context, LoginActivity.class));
                                        ((Activity) context).sendBroadcast(new Intent("bd_sxb_exit"));
                                        //clear user info
                                        UserInfoHelper.saveUserInfo(new HashMap<String, String>());
                                        // The LoginHelper logout callback is empty, so nothing
                                        // further happens once it reports success.
                                        new LoginHelper().logout(new LoginHelper.LogoutCallback() {
                                            @Override
                                            public void success() {
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        dialog.show();
                    }
                });
            } else if ("余额支付密码".equals(title)) {
                // Opens WebViewActivity with the page address passed in the "url" extra; the next
                // two branches do the same with other pages.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url","https://app.example/mobile/security.php?act=payment_password_reset");
                        context.startActivity(intent);
                    }
                });
            } else if("帮助".equals(title)) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", "https://app.example/mobile/article_cat.php?id=3");
                        context.startActivity(intent);
                    }
                });
            }else if("修改手机号".equals(title)) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", "https://app.example/mobile/security.php?act=edit_mobile");
                        context.startActivity(intent);
                    }
                });
            }else {
                // Any title not matched above, including null, is forwarded with the position this
                // row was bound at; without a listener the tap does nothing.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickListener!=null) clickListener.rowClick(title,position);
                    }
                });
            }

            // Hides the divider when the next position is a spacer or past the end. For rows [A,
            // B, {}, C], A shows its line, B hides it before the spacer, and C hides it because
            // position 4 returns type 0.
            holder.lineView.setVisibility(getItemViewType(position+1)==0?View.INVISIBLE:View.VISIBLE);
        }

    }

    //clear cookie
    private void removeCookie(Context context) {
        // createInstance must run before CookieSyncManager.getInstance, which throws
        // IllegalStateException otherwise; sync afterwards pushes the removal to storage.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        // Also saves an empty user-info map, the same reset the logout success handler performs
        // after calling this method.
        UserInfoHelper.saveUserInfo(new HashMap<String, String>());
    }

    /**
     * Serves both row kinds; for the spacer View every findViewById returns null, so only viewType
     * 1 holders may touch the views.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        //common
        int viewType;

        ImageView imgRight;
        View lineView;
        TextView tvTitle,tvDetails;

        /**
         * viewType is stored so onBindViewHolder can tell a spacer from a row without recomputing
         * it.
         */
        public MyViewHolder(View itemView,int viewType) {
            super(itemView);
            this.viewType = viewType;

            tvTitle =  itemView.findViewById(R.id.tvTitle);
            tvDetails =  itemView.findViewById(R.id.tvDetails);
            imgRight = itemView.findViewById(R.id.imgRight);
            lineView = itemView.findViewById(R.id.lineView);

        }
    }

    /**
     * Receives taps on rows the adapter does not handle itself, with the row's title and bound
     * position.
     */
    public interface SettingAdapterListener{
        void rowClick(String title,int position);
    }
}
