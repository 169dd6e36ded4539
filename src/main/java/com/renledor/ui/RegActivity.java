/*
 * Runs a two-step sign-up on one screen by showing and hiding layout rows. In the first step, the
 * get-code button sends the phone number to Constant.getCode and keeps the member id from the
 * reply. On status 200 it posts reg_success to mHandler, which swaps in the nickname, password and
 * agreement rows, and it starts the get_yzm countdown that blocks re-requests. The final register
 * button checks every field and the agreement box. It then posts the password in the body to
 * Constant.reg, with the id, nickname and code in the query string, and closes the activity on
 * status 200. The num counter and the uid value are state shared between these callbacks.
 */
package com.renledor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renledor.R;
import com.renledor.constant.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: RegActivity
 * @Description: 注册页
 */
public class RegActivity extends BaseActivity_NoBar
{
    // 返回图标
    ImageView caterory_back, cat_src;
    // 注册按钮
    TextView submit_tv;
    // RelativeLayout
    RelativeLayout re_sjh,// 手机号
            re_yzm,// 输入验证码
            re_nc,// 昵称
            re_mm,// 密码
            re_xy// 协议
    ;
    /**
     * Must be checked before the final register request is sent.
     */
    CheckBox check_xieyi;
    // 输入钮
    EditText reg_phone, ed_yzm, reg_nc, reg_mm;
    /**
     * 获取验证码按钮tv_getYzm 下一步按钮submit_reg
     */
    TextView tv_getYzm, submit_reg;
    /**
     * The message code that mHandler matches to switch to the second step.
     */
    int reg_success = 300;
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Stays -1 until a code reply carries a member_Id. Whatever value it holds is sent as
     * member_Id at registration.
     */
    int uid = -1;
    String phone = "";
    /**
     * 切换到填写昵称、密码的注册界面
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Any other message code skips the layout switch and goes straight to the superclass.
            if (msg.what == reg_success)
            {
                // Hides the phone row and both first-step buttons. It shows the nickname, password
                // and agreement rows and the register button, and keeps the code row visible so
                // the code can still be edited.
                re_sjh.setVisibility(View.GONE);
                submit_reg.setVisibility(View.GONE);
                tv_getYzm.setVisibility(View.GONE);
                re_nc.setVisibility(View.VISIBLE);
                re_mm.setVisibility(View.VISIBLE);
                re_xy.setVisibility(View.VISIBLE);
                submit_tv.setVisibility(View.VISIBLE);
                re_yzm.setVisibility(View.VISIBLE);
            }
            super.handleMessage(msg);
        }
    };
    // 验证码重发倒计时
    Runnable get_yzm = new Runnable()
    {
        @Override
        public void run()
        {
            // Each run shows num, decrements it and reposts itself one second later. Starting at
            // 60, the text counts 60 down to 1, and the run at 0 restores the button, giving about
            // 60 seconds.
            if (num <= 0)
            {
                tv_getYzm.setClickable(true);
                tv_getYzm.setText("获取验证码");
                // Drops any pending copy. Resetting num to 60 lets the next successful request
                // start a full countdown.
                mHandler.removeCallbacks(get_yzm);
                num = 60;
            }
            else
            {
                tv_getYzm.setClickable(false);
                tv_getYzm.setText(num + "秒后可再次请求验证码");
                mHandler.postDelayed(get_yzm, 1000);
                num--;
            }
        }
    };
    /**
     * Read only when the runnable runs, so declaring it after get_yzm makes no difference.
     */
    int num = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg);
        initView();
        initUI();
    }

    @Override
    protected void onDestroy()
    {
        // Removing the pending countdown stops it from updating views after the activity is gone.
        mHandler.removeCallbacks(get_yzm);
        super.onDestroy();
    }

    private void initUI()
    {
        reg_phone = (EditText) findViewById(R.id.reg_phone);
        tv_getYzm = (TextView) findViewById(R.id.tv_getYzm);
        ed_yzm = (EditText) findViewById(R.id.ed_yzm);
        submit_reg = (TextView) findViewById(R.id.submit_reg);
        tv_getYzm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stored in the field. If isPhoneNum rejects the number, only a toast is shown and
                // no request is made.
                phone = reg_phone.getText().toString();
                if (isPhoneNum(phone))
                {
                    // The raw phone text is appended directly to the Constant.getCode URL.
                    client.get(Constant.getCode + phone, new AsyncHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(String content)
                        {
                            try
                            {
                                JSONObject jo = new JSONObject(content);
                                String backCode = jo.optString("status");
                                JSONObject jo_result = jo.optJSONObject("resutObject");
                                String message = jo.optString("message");
                                // Without a result object, uid keeps its earlier value, which is
                                // -1 on the first request.
                                if (jo_result != null)
                                {
                                    uid = jo_result.optInt("member_Id");
                                }
                                if (backCode.equals("200"))
                                {
                                    showToast("验证码发送成功!");
                                    // Switches the layout and starts the countdown. Setting
                                    // clickable to false first blocks a second tap before the
                                    // first tick runs.
                                    mHandler.sendEmptyMessage(reg_success);
                                    tv_getYzm.setClickable(false);
                                    mHandler.post(get_yzm);
                                }
                                else
                                {
                                    showToast(message);
                                }
                            }
                            catch (JSONException e)
                            {
                                showToast("网络连接失败");
                                e.printStackTrace();
                            }
                            super.onSuccess(content);
                        }

                        @Override
                        public void onFailure(Throwable error, String content)
                        {
                            showToast("网络连接失败");
                            super.onFailure(error, content);
                        }
                    });
                }
                else
                {
                    showToast("请输入正确的手机号");
                    return;
                }
            }
        });
        submit_reg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This local shadows the phone field. This button only checks the inputs and
                // switches the layout; it sends no request.
                String phone = reg_phone.getText().toString();
                if (isPhoneNum(phone) && !ed_yzm.getText().toString().trim().equals(""))
                {
                    mHandler.sendEmptyMessage(reg_success);
                }
                else
                {
                    showToast("请填写手机号和验证码!");
                    return;
                }
            }
        });
        re_sjh = (RelativeLayout) findViewById(R.id.re_sjh);
        re_yzm = (RelativeLayout) findViewById(R.id.re_yzm);
        re_nc = (RelativeLayout) findViewById(R.id.re_nc);
        re_mm = (RelativeLayout) findViewById(R.id.re_mm);
        re_xy = (RelativeLayout) findViewById(R.id.re_xy);
        /**
         * 注册按钮
         */
        submit_tv = (TextView) findViewById(R.id.submit_tv);
        submit_tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (reg_nc.getText().toString().trim().equals(""))
                {
                    showToast("请输入昵称");
                }
                else if (reg_mm.getText().toString().trim().equals(""))
                {
                    showToast("请输入密码");
                }
                else if (ed_yzm.getText().toString().trim().equals(""))
                {
                    showToast("请输入验证码");
                }
                else if (!check_xieyi.isChecked())
                {
                    showToast("您需要同意用户协议");
                }
                else
                {
                    String regUrl = "";
                    try
                    {
                        // Only the nickname is URL-encoded as UTF-8, so "a b" becomes "a+b". The
                        // code and uid are appended as they are.
                        regUrl = Constant.reg + "member_Id=" + uid + "&member_Nick_Name=" + URLEncoder.encode(reg_nc.getText().toString().trim(), "UTF-8")
                                + "&member_Code=" + ed_yzm.getText().toString().trim();// 确认注册
                    }
                    catch (UnsupportedEncodingException e1)
                    {
                        e1.printStackTrace();
                    }
                    RequestParams params = new RequestParams();
                    // The password goes in the POST body instead of the query string.
                    params.put("member_Pass", reg_mm.getText().toString().trim());
                    client.post(regUrl, params, new AsyncHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(String content)
                        {
                            try
                            {
                                JSONObject json = new JSONObject(content);
                                // On 200 the activity finishes, and the server message is still
                                // toasted in every case.
                                if (json.optString("status").equals("200"))
                                {
                                    finish();
                                }
                                showToast(json.optString("message"));
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                showToast("网络连接失败");
                            }
                            super.onSuccess(content);
                        }

                        @Override
                        public void onFailure(Throwable error, String content)
                        {
                            showToast("网络连接失败");
                            super.onFailure(error, content);
                        }
                    });
                }
            }
        });
        // These views are looked up after the listener is attached. The listener reads them only
        // on a click, after initUI has finished.
        reg_nc = (EditText) findViewById(R.id.reg_nc);
        reg_mm = (EditText) findViewById(R.id.reg_mm);
        check_xieyi = (CheckBox) findViewById(R.id.check_xieyi);
    }

    private void initView()
    {
        caterory_back = (ImageView) findViewById(R.id.caterory_back);
        caterory_back.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Log.i("ccc", "onTouch ca");
                // Forwards the event to cat_src. Returning false lets the back icon's own click
                // handling run, so the click listener still closes the activity.
                cat_src.onTouchEvent(event);
                return false;
            }
        });
        caterory_back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // 获取识别图标对象
        cat_src = (ImageView) findViewById(R.id.cat_src);
        // Consumes direct touches on this icon. Events forwarded from caterory_back bypass this
        // listener.
        cat_src.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Log.i("ccc", "onTouch crc");
                return true;
            }
        });
    }
}
