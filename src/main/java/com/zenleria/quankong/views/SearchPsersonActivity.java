/*
 * Looks up a user by the typed value and offers to add the result as a friend. The search button
 * passes the EditText text to SearchPersonHelper.searchUser. On success it fills the result card
 * and keeps the found user in userInfo for the add-friend button; on failure it hides the card.
 * When the screen is opened with a "seachID" extra, it fills the field and clicks the search
 * button in code, so the same path runs.
 */
package com.zenleria.quankong.views;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.SearchPersonHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.utils.UIUtils;

public class SearchPsersonActivity extends BaseActivity
{
    EditText etValue;
    ImageView imgHead;
    TextView tvName, tvDetails, tvAddFriend;
    SearchPersonHelper helper;
    String seachID;
    /**
     * Holds the last successful result. It is not cleared by onfail, which only hides the card.
     */
    UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_persons);
        seachID = getIntent().getStringExtra("seachID");
        etValue = (EditText)findViewById(R.id.etValue);
        imgHead = (ImageView)findViewById(R.id.imgHead);
        tvName = (TextView)findViewById(R.id.tvName);
        tvDetails = (TextView)findViewById(R.id.tvDetails);
        tvAddFriend = (TextView)findViewById(R.id.tvAddFriend);
        helper = new SearchPersonHelper();

        // The result card stays hidden until a search succeeds.
        findViewById(R.id.lGoupPerson).setVisibility(View.INVISIBLE);
        findViewById(R.id.tvSearch).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                helper.searchUser(etValue.getText().toString(), new SearchPersonHelper.SearchUserCallback()
                {
                    @Override
                    public void onSuccess(UserInfo userInfo)
                    {
                        SearchPsersonActivity.this.userInfo = userInfo;
                        findViewById(R.id.lGoupPerson).setVisibility(View.VISIBLE);
                        ImageUtil.loadImageWithUrl(userInfo.headimg,imgHead);
                        tvName.setText(userInfo.nickname);
                        // sex is compared as text: "2" shows 女 and any other value shows 男. The
                        // age is followed by 岁.
                        tvDetails.setText(userInfo.address + " " + userInfo.age + "岁 " + ("2".equals(String.valueOf(userInfo.sex)) ? "女" : "男"));

                        // When the result is the current user, the add button is greyed out and
                        // made unclickable.
                        if (UserInfoHelper.getUserID().equals(userInfo.getUserid()))
                        {
                            tvAddFriend.setClickable(false);
                            tvAddFriend.setTextColor(Color.parseColor("#EEEEEE"));
                        }
                        else
                        {
                            tvAddFriend.setClickable(true);
                            tvAddFriend.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                    }

                    @Override
                    public void onfail()
                    {
                        findViewById(R.id.lGoupPerson).setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        tvAddFriend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Guards the case where no search has succeeded yet.
                if(userInfo!=null)
                {
                    helper.addFrends(UserInfoHelper.getUserID(), userInfo.getUserid(), new SearchPersonHelper.AddFrendsCallback()
                    {
                        @Override
                        public void onSuccess(BaseResponse baseResponse)
                        {
                            // After a successful request the button is disabled and greyed out, as
                            // in the self-search case.
                            tvAddFriend.setClickable(false);
                            tvAddFriend.setTextColor(Color.parseColor("#EEEEEE"));
                        }
                    });
                }
                else
                {
                    UIUtils.toastLongMessage("未获取到对方信息");
                }
            }
        });

        //带有搜索ID打开时直接搜索
        if(!TextUtils.isEmpty(seachID))
        {
            etValue.setText(seachID);
            // Must run after both listeners above are set, so that the click runs the search
            // handler.
            findViewById(R.id.tvSearch).performClick();
        }
        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }
}
