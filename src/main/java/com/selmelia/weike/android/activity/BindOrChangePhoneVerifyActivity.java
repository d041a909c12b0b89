/*
 * Second step of binding or changing the account's mobile number. It masks and shows the target
 * number and asks the server to text a code to it as soon as the page opens; after a 60-second
 * countdown the user may request another one. Tapping done first checks the typed code with the
 * server, and only on success does changePhoneToServer upload the updated Account on a background
 * thread, posting the outcome back through handler. A success toast then says change or bind,
 * depending on whether the logged-in user already had a number, and the profile page is brought
 * forward.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Account;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ProgressDialogUtils;
import com.selmelia.weike.android.util.SzxyHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改或绑定手机验证码页面
 * 
 */
public class BindOrChangePhoneVerifyActivity extends BaseActivity
{

    /**
     * Intent extra key for the number being verified; it is used both as the target for the code
     * and as the new phone value.
     */
    public static final String PARAM_PHONE = "param_phone";

    /**
     * Intent extra key for the serialized Account that changePhoneToServer updates and uploads.
     */
    public static final String ACCOUNTSTR = "account_str";

    private String phone;

    @InjectView(R.id.rightBtn2)
    private Button rightBtn;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.top_tip)
    private TextView topTip;

    @InjectView(R.id.authCodeEdit)
    private EditText authCodeEdit;

    @InjectView(R.id.resendText)
    private TextView resendText;

    /**
     * Counts down the resend wait; it is created in initView before the first sendAuthCode, whose
     * callbacks call it.
     */
    private TimeCount timeCount;

    /**
     * True when the logged-in user already had a phone on arrival, which picks the change or bind
     * success text.
     */
    private boolean hasPhone;

    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_change_phone_verify);
        // The phone extra must be present, since initView calls replaceAll on it.
        this.phone = getIntent().getStringExtra(PARAM_PHONE);
        this.account = (Account) getIntent().getSerializableExtra(ACCOUNTSTR);
        initView();
    }

    private void initView()
    {
        title.setText("验证手机号");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                BindOrChangePhoneVerifyActivity.this.finish();
            }
        });
        
        // 中间四位用星号遮挡后显示
        String maskedPhone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        
        // The regex masks only a run of eleven digits, e.g. 13812345678 becomes 138****5678; a
        // value with no such run is shown unchanged.
        String tip = String.format(getString(R.string.merge_account_phone_validate),
                maskedPhone);
        topTip.setText(tip);

        // This is read before any update, so it reflects the number the account had when the page
        // opened.
        String phoneStr = getLoginedUser().getPhone();
        this.hasPhone = (phoneStr != null && !"".equals(phoneStr));

        rightBtn.setText("完成");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String code = authCodeEdit.getText().toString();
                // An empty code is rejected locally and no request is sent.
                if (Validators.isEmpty(code))
                {
                    ToastUtils.displayTextShort(BindOrChangePhoneVerifyActivity.this, "请输入验证码");
                }
                else
                {
                    String httpUrl;
                    Map<String, String> params;
                    BaseHttpTask httpTask = new BaseHttpTask(BindOrChangePhoneVerifyActivity.this, true);
                    // Only a successful code check leads on to the account update.
                    httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
                    {
                        @Override
                        public void successCallback(Results rs)
                        {
                            changePhoneToServer();
                        }

                    });

                    // The task receives the login ticket, the full endpoint URL and the form
                    // fields, in that order, as three Params.
                    Params ticketParam = new Params(getLoginedUser().getTicket());
                    httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/validateAuthCode.json";
                    Params urlParam = new Params(httpUrl);
                    params = new HashMap<String, String>();
                    params.put("mobile", phone);
                    params.put("authCode", code);
                    Params paramsObj = new Params(params);
                    httpTask.execute(ticketParam, urlParam, paramsObj);
                }
            }
        });
        resendText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	// Clickability is dropped right after the request so repeated taps cannot send
            	// duplicate codes; onTick keeps it off and onFinish turns it back on.
            	sendAuthCode();
                resendText.setClickable(false);
            }
        });
        // Sixty seconds in total with a one-second tick. It must exist before the sendAuthCode
        // call below, because that request's callbacks start it or reset the text.
        timeCount = new TimeCount(60000, 1000);
        sendAuthCode();
    }
    

    /**
     * Asks the server to text a code to phone with type "2". On success the countdown starts; on
     * failure the server message is toasted and onFinish is called directly, which restores the
     * resend text at once without any countdown.
     */
    private void sendAuthCode()
    {
        String httpUrl;
        Map<String, String> params;
        BaseHttpTask httpTask = new BaseHttpTask(BindOrChangePhoneVerifyActivity.this, false);
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results rs)
            {
            	timeCount.start();
            }

        });
        
        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback(){

            @Override
            public void failCallback(Results rs)
            {
                ToastUtils.displayTextShort(BindOrChangePhoneVerifyActivity.this, rs.getMessage());
                timeCount.onFinish();
            }
            
        });
        
        Params ticketParam = new Params(getLoginedUser().getTicket());
        httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/message/sendAuthCode2Mobile.json";
        Params urlParam = new Params(httpUrl);
        params = new HashMap<String, String>();
        params.put("type", "2");
        params.put("mobile", phone);
        Params paramsObj = new Params(params);
        httpTask.execute(ticketParam, urlParam, paramsObj);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The countdown would otherwise keep updating this page's views after it is closed.
        timeCount.cancel();
    }

    /*计时器*/
    private class TimeCount extends CountDownTimer
    {
        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            // This restores the resend link both at the end of the countdown and when
            // sendAuthCode's failure path calls it directly.
            resendText.setText("重新发送");
            resendText.setVisibility(View.VISIBLE);
            resendText.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            resendText.setClickable(false);
            resendText.setVisibility(View.VISIBLE);
            // Shows whole seconds by integer division, e.g. 45,300 ms remaining shows 45.
            String show = String.format(getString(R.string.merge_account_phone_validate_resend), (millisUntilFinished / 1000));
            resendText.setText(show);
        }
    }

	/**
	 * Runs on the main thread through handler after the server accepted the update; the cached
	 * logged-in user is updated so later screens see the new number.
	 */
	private void doAfterSuccess() {
		if(hasPhone){
            ToastUtils.displayTextShort(BindOrChangePhoneVerifyActivity.this, "更换手机号码成功");
        }else{
            ToastUtils.displayTextShort(BindOrChangePhoneVerifyActivity.this, "绑定手机号码成功");
        }
        getLoginedUser().setPhone(phone);
        // 跳转到个人中心界面
        Intent intent = new Intent();
        intent.setClass(BindOrChangePhoneVerifyActivity.this, ProfileActivity.class);
        // If a ProfileActivity is already in the task, the activities above it, this page among
        // them, are closed; otherwise a new one starts on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
	}

	
	private void changePhoneToServer() {
		// The Account is changed in memory before the request, so it holds the new phone even if
		// the upload fails.
		account.setPhone(phone);
		ProgressDialogUtils.instance(this).show("正在提交信息...");
        // The network call runs off the main thread; the success and failure results are posted
        // back through handler for the UI work.
        Thread subContent = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    final int tag = 4;
                    final Result<String> result = SzxyHttpUtils.updateAccountV3(BindOrChangePhoneVerifyActivity.this, account,
                            getLoginedUser(), tag);
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The progress dialog is dismissed in both branches; only success
                            // moves on to doAfterSuccess.
                            if (result.isSuccess())
                            {
                            	ProgressDialogUtils.instance(BindOrChangePhoneVerifyActivity.this).dismiss(BindOrChangePhoneVerifyActivity.this);
                                doAfterSuccess();
                            }
                            else
                            {
                                ToastUtils.displayTextShort(BindOrChangePhoneVerifyActivity.this,
                                        result.getMessage());
                                ProgressDialogUtils.instance(BindOrChangePhoneVerifyActivity.this).dismiss(BindOrChangePhoneVerifyActivity.this);
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                	// On an exception the error is logged and the user is told the change failed.
                	ProgressDialogUtils.instance(BindOrChangePhoneVerifyActivity.this).dismiss(BindOrChangePhoneVerifyActivity.this);
                    com.selmelia.weike.android.util.ToastUtils.displayTextShort2Ui(BindOrChangePhoneVerifyActivity.this, "提交失败，请稍后重试");
                    LogUtils.error("error.out", e);
                }
            }
        };
        subContent.setName("subContent");
        subContent.start();
        
	}
}
