/*
 * Shows the signed-in user's message list, with the user id from SharePrefenceUtil appended to
 * each endpoint URL. onCreate builds the views and adapter first, then sends two requests: one
 * that marks all messages read, whose response is ignored, and one that loads the list. The loaded
 * list lives in listMessageList, and the adapter reads it on every call, so changes only need
 * notifyDataSetChanged. Tapping a row opens its circle item. The clear button asks for
 * confirmation, then tells the server to delete everything and empties the screen only once that
 * request succeeds.
 */
package com.renledor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.renledor.R;
import com.renledor.constant.Constant;
import com.renledor.entity.MessageListEntity;
import com.renledor.util.ExpressionUtil;
import com.renledor.util.SharePrefenceUtil;

import java.util.Date;
import java.util.List;

public class MessageListActivity extends BaseActivity_NoBar {
    Button back,clearAll;
    ListView sns_msg_list;
    MessageListAdapter mlAdapter;
    AsyncHttpClient client;
    List<MessageListEntity> listMessageList;
    TextView sns_msg_empty_view;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_msg_ui);
        client = new AsyncHttpClient();
        imageLoader=ImageLoader.getInstance();
        // Must run before either request: the callbacks use mlAdapter, clearAll and
        // sns_msg_empty_view, which are assigned only in initUI.
        initUI();
        //讲所有的未读消息修改为已读消息--------------------------------------------------------------
        client.get(Constant.readAll + SharePrefenceUtil.getUserID(this), new AsyncHttpResponseHandler() {

        });

        showProgress("正在加载数据...");
        // Sent without waiting for the read-all request, so the two may finish in either order.
        client.get(Constant.getAllMessage + SharePrefenceUtil.getUserID(this), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                finishProgress();
                listMessageList = MessageListEntity.getMessageList(content);
                // A null or empty result disables clearing and shows the empty view. The list view
                // itself stays visible here, with zero rows.
                if (listMessageList == null || listMessageList.size() == 0) {
                	clearAll.setEnabled(false);
                    sns_msg_empty_view.setVisibility(View.VISIBLE);
                }
                mlAdapter.notifyDataSetChanged();
                super.onSuccess(content);
            }
            @Override
            public void onFailure(Throwable error, String content) {
                finishProgress();
                showToast("网络错误,获取数据失败");
                super.onFailure(error, content);
            }
        });
    }

    private void initUI() {
        sns_msg_list = (ListView) findViewById(R.id.sns_msg_list);
        mlAdapter = new MessageListAdapter();
        sns_msg_list.setAdapter(mlAdapter);
        sns_msg_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent info_intent = new Intent(MessageListActivity.this, SingleMessageActivity.class);
                // The row's comment newcirl_id is passed as the "circleID" extra.
                info_intent.putExtra("circleID", listMessageList.get(position).getComment().getNewcirl_id());
                startActivity(info_intent);
            }
        });
        sns_msg_empty_view = (TextView) findViewById(R.id.sns_msg_empty_view);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        clearAll = (Button) findViewById(R.id.clearAll);
        clearAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is deleted until the user confirms. The cancel button has no listener,
                // so it only closes the dialog.
                AlertDialog ad =new AlertDialog.Builder(MessageListActivity.this).setTitle("删除消息").setMessage("\n删除所有消息?\n").setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The screen is emptied only in onSuccess; if the request fails, the list
                        // and the button stay as they were.
                        client.get(Constant.clearALL + SharePrefenceUtil.getUserID(MessageListActivity.this), new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                sns_msg_empty_view.setVisibility(View.VISIBLE);
                                if (listMessageList != null) {
                                    // Clears the existing list in place, so the adapter's next
                                    // getCount returns 0. The list is null when the load never
                                    // produced one.
                                    listMessageList.clear();
                                }
                                // Unlike the empty-load path, this also hides the list view,
                                // leaving only the empty view.
                                sns_msg_list.setVisibility(View.GONE);
                                mlAdapter.notifyDataSetChanged();
                                clearAll.setEnabled(false);
                                super.onSuccess(content);
                            }
                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                            }
                        });
                    }
                }).setNegativeButton("取消", null).create();
                ad.show();
            }
        });
    }

    class MessageListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listMessageList == null ? 0 : listMessageList.size();
        }

        @Override
        public Object getItem(int position) {
            return listMessageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Inflates only when no recycled row is given; each field below is set again for the
            // new position.
            if (view == null) {
                view = View.inflate(MessageListActivity.this,
                        R.layout.sns_msg_item, null);
            }
            final ImageView sns_msg_avatar_iv = (ImageView) view
                    .findViewById(R.id.sns_msg_avatar_iv);
            TextView sns_msg_nick_tv = (TextView) view
                    .findViewById(R.id.sns_msg_nick_tv);
            TextView sns_msg_content_tv = (TextView) view
                    .findViewById(R.id.sns_msg_content_tv);
            TextView sns_msg_time_tv = (TextView) view
                    .findViewById(R.id.sns_msg_time_tv);
            final ImageView sns_msg_iv = (ImageView) view
                    .findViewById(R.id.sns_msg_iv);
            final TextView sns_msg_tv = (TextView) view
                    .findViewById(R.id.sns_msg_tv);

            // 设置名字
            sns_msg_nick_tv.setText(listMessageList.get(position).getComment()
                    .getFromName());
            // Matches f000 to f099 and f100 to f142, 143 codes in all: "f042" and "f142" match,
            // "f143" does not. ExpressionUtil uses it to find these codes in the message text.
            String zhengze = "f0[0-9]{2}|f1[0-3][0-9]|f14[0-2]";
            // 设置内容
            sns_msg_content_tv.setText(listMessageList.get(position).getComment().getContext());
            // The plain text set just above stays if ExpressionUtil throws one of the three caught
            // exceptions. On success, the span with expression codes replaces it.
            try {
                SpannableString spannableString = ExpressionUtil
                        .getExpressionString(MessageListActivity.this, listMessageList
                                .get(position).getComment().getContext(), zhengze);
                sns_msg_content_tv.setText(spannableString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // 设置时间
            long startTime = listMessageList.get(position).getComment()
                    .getMess_date();
            // startTime is subtracted directly from Date.getTime(), so mess_date must be in epoch
            // milliseconds for the labels below to be right.
            long nowTime = new Date().getTime();
            System.err.println(startTime + "---" + nowTime + "---"
                    + position);
            // Picks the largest whole unit: 86,400,000 ms per day, 3,600,000 per hour, 60,000 per
            // minute. For example, 90,000,000 ms gives 1 day ("1天前"); 7,200,000 ms is 0 days, so
            // it gives 2 hours ("2小时前"); 150,000 ms gives 2 minutes ("2分钟前"). Anything under a
            // minute shows 0 minutes.
            if (((nowTime - startTime) / (24 * 3600 * 1000)) >= 1) {
                sns_msg_time_tv.setText((int) ((nowTime - startTime) / (24 * 3600 * 1000))
                        + "天前");
            } else {
                if (((nowTime - startTime) / (3600 * 1000)) >= 1) {
                    sns_msg_time_tv.setText((int) ((nowTime - startTime) / (3600 * 1000))
                            + "小时前");
                } else {
                    sns_msg_time_tv.setText((int) ((nowTime - startTime) / (60 * 1000))
                            + "分钟前");
                }
            }

            // 设置头像
            if (listMessageList.get(position).getMemberUrl() != null
                    && !listMessageList.get(position).getMemberUrl()
                    .equals("null")
                    && !listMessageList.get(position).getMemberUrl().equals("")) {
                // The avatar is loaded only when the URL is non-null, not the literal text "null"
                // and not empty; otherwise the default shadow drawable is used. No display options
                // are passed, so the loader's defaults apply.
                imageLoader.displayImage(listMessageList.get(position).getMemberUrl(), sns_msg_avatar_iv, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed load clears the foreground and falls back to the default
                        // shadow, the same as having no URL.
                        sns_msg_avatar_iv.setImageBitmap(null);
                        sns_msg_avatar_iv.setBackgroundResource(R.drawable.mini_avatar_shadow);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        sns_msg_avatar_iv.setImageBitmap(null);
                        sns_msg_avatar_iv.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                sns_msg_avatar_iv
                        .setBackgroundResource(R.drawable.mini_avatar_shadow);
            }

            if (listMessageList.get(position).getImgList() != null
                    && listMessageList.get(position).getImgList().size() >= 1) {
                // Only the first of the message's images is loaded. The loader targets sns_msg_iv,
                // while the listener also paints the bitmap as the background of the text view
                // sns_msg_tv.
                imageLoader.displayImage(listMessageList.get(position).getImgList().get(0), sns_msg_iv, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On failure, as when the message has no image at all, sns_msg_tv gets the
                        // sns_loading_img color instead of a picture.
                        sns_msg_tv.setBackgroundColor(getResources().getColor(R.color.sns_loading_img));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        sns_msg_tv.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                sns_msg_tv.setBackgroundColor(getResources().getColor(
                        R.color.sns_loading_img));
            }
            return view;
        }

    }
}
