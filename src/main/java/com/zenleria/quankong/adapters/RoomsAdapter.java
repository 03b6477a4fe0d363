/*
 * Shows a grid or list of rooms from string maps, with a rotating background colour per row.
 * Tapping a row looks up the RoomInfo at the same index in the public roomInfos list and asks
 * RoomsHelper to join it with the current user id. On success it opens PlayRoomActivity with the
 * RoomResponse. If the room needs a password, a JoinRoomDialog is shown, and its OK button retries
 * the join with the typed password through the same callback. Both list and roomInfos must be set
 * before rows are tapped.
 */
package com.zenleria.quankong.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.RoomInfo;
import com.zenleria.quankong.model.RoomResponse;
import com.zenleria.quankong.presenters.RoomsHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.test.PlayRoomActivity;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.views.JoinRoomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoomsAdapter extends RecyclerView.Adapter<RoomsAdapter.MyViewHolder> {
    public List<Map<String, String>> list = new ArrayList<>();
    Context mContext;
    RoomsHelper roomsHelper;
    /**
     * Must line up index for index with list, and must not be null when a row is tapped. The click
     * handler reads roomInfos.get(position) directly.
     */
    public List<RoomInfo> roomInfos;

    public RoomsAdapter(Context mContext) {
        this.mContext = mContext;
        roomsHelper = new RoomsHelper(null);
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
        return 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.cell_rooms, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Colours cycle by position modulo the six-entry array, so position 7 takes index 1 and
        // position 12 takes index 0.
        holder.imgBG.setBackgroundColor(holder.bgColors[position % holder.bgColors.length]);

        final Map<String, String> room = list.get(position);
        holder.tvRoomName.setText(room.get("roomName"));
        holder.tvUserName.setText(room.get("userName"));
        holder.tvPeopleNum.setText(room.get("peopleNum"));

        ImageUtil.loadImageWithUrl(room.get("imgHead"), holder.imgHead, R.drawable.ic_launcher);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The room id comes from roomInfos, not from the map that filled the row. A
                // shorter or null roomInfos throws here on tap.
                final int roomId = roomInfos.get(position).roomid;
                final String userID = UserInfoHelper.getUserID();

                final JoinRoomDialog dialog = new JoinRoomDialog(mContext);
                // The first attempt sends no password. A password-protected room answers through
                // onPasswordError instead of onSuccess.
                roomsHelper.joinRoom(roomId, userID, new RoomsHelper.RoomResponeCallback() {
                    @Override
                    public void onSuccess(RoomResponse roomResponse) {

                        // Called on every success, including the first attempt when the dialog was
                        // never shown.
                        dialog.dismiss();

                        Intent intent = new Intent(mContext, PlayRoomActivity.class);
                        // The launched activity receives type 0 and the RoomResponse as a
                        // Parcelable inside the "BundleExtra" bundle.
                        intent.putExtra("type", 0);

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("RoomResponse", roomResponse);
                        intent.putExtra("BundleExtra", bundle);

                        mContext.startActivity(intent);
                    }

                    @Override
                    public void onPasswordError(final int roomid, final String userid, final RoomsHelper.RoomResponeCallback callback) {
                        // Each password error resets the OK listener. The retry reuses the
                        // callback handed back, so a wrong password brings the dialog back and a
                        // right one reaches onSuccess.
                        dialog.setListener(new JoinRoomDialog.JoinRoomDialogListener() {
                            @Override
                            public void onDialogOKClick(String password) {
                                roomsHelper.joinRoom(roomid, userid, password, callback);
                            }
                        });
                        dialog.show();
                    }
                });
            }
        });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Six colours, rebuilt for each holder. onBindViewHolder indexes into them with position
         * modulo their length.
         */
        int[] bgColors = {Color.parseColor("#feca39"),
                Color.parseColor("#3bd2fd"),
                Color.parseColor("#fc5d97"),
                Color.parseColor("#df6fff"),
                Color.parseColor("#10e2a5"),
                Color.parseColor("#ffc93b")};

        ImageView imgBG;
        ImageView imgHead;
        TextView tvRoomName;
        TextView tvUserName;
        TextView tvPeopleNum;
        View lineView;

        public MyViewHolder(View view) {
            super(view);
            imgBG = (ImageView) view.findViewById(R.id.imgBG);
            imgHead = (ImageView) view.findViewById(R.id.imgHead);
            tvRoomName = (TextView) view.findViewById(R.id.tvRoomName);
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            tvPeopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
        }
    }
}
