/*
 * Confirmation page for binding a public account. The id, name and icon URL arrive as intent
 * extras and are shown, and the confirm button posts the id together with the logged-in user's id
 * to the bind endpoint. While the request runs both buttons are disabled. Success opens
 * MainActivity and closes this page; failure re-enables the buttons and shows any server message.
 * Cancel and return both just close the page.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.glide.GlideRoundTransform;
import com.selmelia.weike.android.view.textview.CanDoubleClickTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定公众号
 * 
 */
public class BindSubscriptionActivity extends BaseActivity
{

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private CanDoubleClickTextView title;
    @InjectView(R.id.icon)
    private ImageView iconIv;
    @InjectView(R.id.name)
    private TextView nameTv;
    @InjectView(R.id.cancelBtn)
    private Button cancelBtn;
    @InjectView(R.id.okBtn)
    private Button okBtn;
    /**
     * These default to empty strings, so a missing extra leaves a blank name, the fallback icon
     * and an empty publicId in the request rather than null.
     */
    private String publicId = "";
    private String name = "";
    private String iconUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bind_subscription);
        // Listeners are attached before the extras are read; this order works because the click
        // handler reads publicId only when it is tapped.
        initWidgits();
        if (this.getIntent() != null)
        {
            if (this.getIntent().hasExtra("publicId"))
            {
                publicId = this.getIntent().getStringExtra("publicId");
            }
            if (this.getIntent().hasExtra("name"))
            {
                name = this.getIntent().getStringExtra("name");
            }
            if (this.getIntent().hasExtra("iconUrl"))
            {
                iconUrl = this.getIntent().getStringExtra("iconUrl");
            }
        }
        nameTv.setText(name);
        // Without an icon URL, a fixed image is loaded through BitmapUtils as a resource.
        // Otherwise Glide fetches the URL with a rounded-corner transform, shows the round default
        // avatar until it loads, and skips the fade-in.
        if (Validators.isEmpty(iconUrl))
        {
           BitmapUtils.loadImg4Url(this, iconIv, "2130837630", ImageEnums.IMAGE_RESOURCE);
        }
        else
        {
            Glide.with(this).load(iconUrl)
                    .transform(new GlideRoundTransform(this, true, 10))
                    .placeholder(R.drawable.avatar_default_round).dontAnimate().into(iconIv);
        }

    }

    private void initWidgits()
    {
        title.setText("绑定公众号");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both buttons are disabled so the bind cannot be sent twice or the page cancelled
                // mid-request; only the fail path turns them back on, since success leaves the
                // page.
                okBtn.setEnabled(false);
                cancelBtn.setEnabled(false);
                BaseHttpTask bindTask = new BaseHttpTask(BindSubscriptionActivity.this, false);
                bindTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
                {
                    @Override
                    public void successCallback(Results result)
                    {
                        // On success the main screen opens and this page is finished, so pressing
                        // back does not return to it.
                        Intent intent = new Intent(BindSubscriptionActivity.this, MainActivity.class);
                        BindSubscriptionActivity.this.startActivity(intent);
                        BindSubscriptionActivity.this.finish();
                    }

                });
                bindTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
                {

                    @Override
                    public void failCallback(Results result)
                    {
                        okBtn.setEnabled(true);
                        cancelBtn.setEnabled(true);
                        // Empty messages are not shown, so a failure without text only re-enables
                        // the buttons.
                        if (!Validators.isEmpty(result.getMessage()))
                        {
                            ToastUtils.displayTextShort(BindSubscriptionActivity.this, result.getMessage());
                        }
                    }
                });
                // The task receives the ticket, the full endpoint URL and the form fields, in that
                // order.
                Params ticketParam = new Params(getLoginedUser().getTicket());
                String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl()
                        + "/public/2/bindPublic.json";
                Params urlParam = new Params(httpUrl);
                Map<String, String> params = new HashMap<String, String>();
                params.put("publicId", publicId);
                params.put("userId", getLoginedUser().getUserId());
                Params paramsObj = new Params(params);
                bindTask.execute(ticketParam, urlParam, paramsObj);
            }
        });

    }
}
