/*
 * Collects a promotion number from the user and posts it to Constant.cast together with an
 * identifier derived from this device. A submit tap first checks that the trimmed input is not
 * empty. It then hashes the telephony device id, the SIM serial and the Android ID into a UUID
 * string and sends both values in one asynchronous POST. The progress dialog opened before the
 * request is closed in both the success and the failure callback, and the server's message is
 * shown as a toast. The top bar's back icon closes the activity.
 */
package com.renledor.ui;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renledor.R;
import com.renledor.constant.Constant;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: PromoteActivity
 * @Description: 安装推广
 */
public class PromoteActivity extends BaseActivity_NoBar
{
    // 返回图标
    ImageView caterory_back, cat_src;
    /**
     * Holds the promotion number; it is trimmed both when checked and when sent.
     */
    EditText aztg;
    // 提交按钮
    TextView submit_tv;
    /**
     * One client per activity instance, reused for every submit tap.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promote);
        initView();
        initUI();
    }

    private void initUI()
    {
        aztg = (EditText) findViewById(R.id.aztg);
        /**
         * 安装推广提交
         */
        submit_tv = (TextView) findViewById(R.id.submit_tv);
        submit_tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Whitespace-only input counts as empty, so "   " shows the prompt and sends
                // nothing.
                if (aztg.getText().toString().trim().equals(""))
                {
                    showToast("请输入您的推广号");
                }
                else
                {
                    showProgress("正在提交...");
                    TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(
                            Context.TELEPHONY_SERVICE);
                    String tmDevice, tmSerial, androidId;
                    // Prefixing "" turns a null return into the text "null", so the hashCode calls
                    // below never hit a null.
                    tmDevice = "" + tm.getDeviceId();
                    tmSerial = "" + tm.getSimSerialNumber();
                    androidId = "" + Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    // The most significant 64 bits are the Android ID hash, sign-extended from
                    // int. The least significant 64 bits are the device hash shifted into the
                    // upper half, ORed with the serial hash. For device hash 1 and serial hash 2
                    // this gives 0x0000000100000002. A negative serial hash sign-extends and sets
                    // all 32 upper bits.
                    UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                    // The same three inputs always give the same string, so repeated submits from
                    // one device send the same mobile_Code.
                    String Token = deviceUuid.toString();
                    RequestParams params = new RequestParams();
                    params.put("spread_Uuid", aztg.getText().toString().trim());
                    params.put("mobile_Code", Token);
                    client.post(Constant.cast, params, new AsyncHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(String content)
                        {
                            finishProgress();
                            try
                            {
                                // A body that is not a JSON object lands in the catch and shows
                                // the network-error toast instead of the server message.
                                JSONObject jo = new JSONObject(content);
                                if (jo != null)
                                {
                                    String status = jo.optString("status");
                                    String message = jo.optString("message");
                                    // The server message is shown whatever the status value is.
                                    showToast(message);
                                    if (status.equals("200"))
                                    {

                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                showToast("网络错误");
                                e.printStackTrace();
                            }
                            super.onSuccess(content);
                        }

                        @Override
                        public void onFailure(Throwable error, String content)
                        {
                            finishProgress();
                            showToast("网络错误");
                            super.onFailure(error, content);
                        }
                    });
                }
            }
        });
    }

    private void initView()
    {
        caterory_back = (ImageView) findViewById(R.id.caterory_back);
        caterory_back.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The same event is forwarded to cat_src so that it reacts to touches on the back
                // icon. Returning false lets the icon's own touch handling run, so the click
                // listener below still fires.
                Log.i("ccc", "onTouch ca");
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
        // Returning true consumes touches made directly on this icon. Events forwarded from
        // caterory_back call onTouchEvent directly and do not pass through this listener.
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
