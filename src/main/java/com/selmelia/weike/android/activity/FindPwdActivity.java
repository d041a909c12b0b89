/*
 * First step of password recovery. The user types an email or mobile number, which is tested
 * against an email pattern and then a mobile pattern to pick type 1 or 2. The type decides which
 * auth-code endpoint under the website base URL from the intent is called and which field is sent.
 * When the server reports success the value is handed to the email or phone follow-up page and
 * this page closes. An unsuccessful result says the user is not registered, and a failed request
 * shows the server message.
 */
package com.selmelia.weike.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.LoginTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 找回密码
 */
public class FindPwdActivity extends BaseActivity
{

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.quHuiMMBtn)
    private Button quHuiMMBtn;
    @InjectView(R.id.accountEditText)
    private EditText accountEditText;
    /**
     * 1 for email, 2 for mobile, set just before each request.
     */
    private int type;
    /**
     * Target page saved by gotoActivity and read back when the scheduled runnable runs.
     */
    private Class<?> targetClass;
    /**
     * Base URL passed in as the "website" extra; it prefixes both endpoints and is forwarded to
     * the phone page.
     */
    private String websiteConfig; //站点
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpwd);
        initWidgets();
    }

    /**
     * 初始化界面元素
     */
    private void initWidgets()
    {
        title.setText("忘记密码");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before finishing so it does not stay up over the previous
                // page.
                if (imm.isActive())
                {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                FindPwdActivity.this.finish();
            }
        });
        
        websiteConfig = getIntent().getStringExtra("website");
        
        android.view.View.OnFocusChangeListener onFocusChangeListener = new android.view.View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                // On focus the caret moves to the end of the existing text, so typing appends to
                // it.
                if (hasFocus)
                {
                    ((EditText) v).setSelection(((EditText) v).getText().length());
                }
            }
        };
        accountEditText.setOnFocusChangeListener(onFocusChangeListener);

        quHuiMMBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String account = accountEditText.getText().toString();
                if (StringUtils.isEmpty(account))
                {
                    ToastUtils.displayTextShort(FindPwdActivity.this, "请输入邮箱或手机号码");
                }
                else
                {
                    // Email is tested first; text that matches neither pattern shows an error and
                    // sends nothing.
                    if (matchEmail(account))
                    {
                        type = 1;
                    }
                    else if (matchPhone(account))
                    {
                        type = 2;
                    }
                    else
                    {
                        ToastUtils.displayTextLong(FindPwdActivity.this, "请输入正确的邮箱或手机号码");
                        return;
                    }
                    // The button stays disabled until a callback runs, and both callbacks turn it
                    // back on, which stops repeat requests.
                    quHuiMMBtn.setEnabled(false);
                    sendRequestTask(type, account);
                }
            }
        });
    }

    /**
     * 请求网络判断是否存在该用户
     * 
     * @param type 类型 1.邮箱 2.手机号码
     * @param text 用户输入的文本
     */
    private void sendRequestTask(final int type, final String text)
    {
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results rs)
            {
                quHuiMMBtn.setEnabled(true);
                // Reaching the success callback still leaves rs.isSuccess() to choose between the
                // next page and the not-registered message.
                if (rs.isSuccess())
                {
                    if (type == 1)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("EmailNum", text);
                        gotoActivity(FindPwdEmailActivity.class, intent, 0);
                        FindPwdActivity.this.finish();
                    }
                    else
                    {
                        Intent intent = new Intent();
                        intent.putExtra("phoneNum", text);
                        // Only the phone path forwards the website base URL; the email page gets
                        // just the address.
                        intent.putExtra("website", websiteConfig);
                        gotoActivity(FindPwdPhoneActivity.class, intent, 0);
                        FindPwdActivity.this.finish();
                    }
                }
                else
                {
                    ToastUtils.displayTextShort(FindPwdActivity.this, "您尚未注册"
                            + AreaPackageConfig.getAppShortName() + "！");
                }
            }

        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results rs)
            {
                quHuiMMBtn.setEnabled(true);
                ToastUtils.displayTextShort(FindPwdActivity.this, rs.getMessage());
            }
        });
        // The response's data object is converted by JsonEntityUtils.getPwdHasUser, and that
        // result is handed back to the task.
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject dataObj) throws JSONException
            {
               return JsonEntityUtils.getPwdHasUser(dataObj); 
            }
           
        });

        Params ticketParam = new Params(getLoginedUser().getTicket());
        String httpUrl = null;
        Map<String, String> params = new HashMap<String, String>();
        // type is turned into a string and compared with the enum values; besides the number, the
        // mobile request also sends type "0".
        if (LoginTypeEnum.EMAIL.getValue().equals(type + ""))
        {
            httpUrl = websiteConfig + "/message/sendAuthCode2Email.htm";
            params.put("email", text);
        }
        else if (LoginTypeEnum.MOBILE.getValue().equals(type + ""))
        {
            httpUrl = websiteConfig + "/message/sendAuthCode2Mobile.htm";
            params.put("mobile", text);
            params.put("type", "0");
        }
        Params urlParam = new Params(httpUrl);
        Params paramsObj = new Params(params);
        task.execute(ticketParam, urlParam, paramsObj);
        LogUtils.info("info.out", "已经执行了");
    }

    /**
     * 进行邮箱格式匹配
     */
    private boolean matchEmail(String text)
    {
        Pattern pattern = Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$");
        return pattern.matcher(text).matches();
    }

    /**
     * 进行手机号码格式匹配
     */
    private boolean matchPhone(String text)
    {
        // matches() checks the whole text: 13812345678 matches, while 12812345678 fails because
        // the second digit must be between 3 and 8.
        Pattern pattern = Pattern.compile("^[1][3-8]+\\d{9}");
        return pattern.matcher(text).matches();
    }

    /**
     * Stores the target in a field and schedules the start after delay ms; the runnable reads the
     * field, not the argument, when it runs.
     */
    private void gotoActivity(Class<?> targetClass, final Intent intent, long delay)
    {
        this.targetClass = targetClass;
        ThreadUtils.schedule(new Runnable()
        {
            @Override
            public void run()
            {
               _gotoActivity(FindPwdActivity.this.targetClass, intent); 
            }  
        }, delay);
        
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses the target if it is already on top of the task instead of
     * starting a second copy.
     */
    private synchronized void _gotoActivity(Class<?> targetClass, Intent intent)
    {
        intent.setClass(this, targetClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

}
