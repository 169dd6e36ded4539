/*
 * Lists the private messages sent to the current user and lets the user delete or reply to them,
 * each through a POST to the server. On start it requests the user's messages and also sends the
 * same user id to a second endpoint. A long press asks for confirmation and deletes one message; a
 * tap opens a reply dialog. A broadcast on Constant.action_sx either clears all messages after
 * confirmation or, with extra "des" set to "true", unregisters the receiver. The dialogs' open or
 * closed state is controlled by setting the private "mShowing" field of the dialog's superclass
 * through reflection.
 */
package com.renledor.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renledor.R;
import com.renledor.constant.Constant;
import com.renledor.entity.SXEntity;
import com.renledor.util.SharePrefenceUtil;
import com.renledor.util.StringUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 
 * 显示所有接收到的私信
 * 
 */
public class PrivateMessageList extends BaseActivity_NoBar {

	ListView allSX;
	AsyncHttpClient client;
	/**
	 * Null until the first fetch succeeds; SXAdapter reports 0 rows meanwhile.
	 */
	List<SXEntity> listSX;
	SXAdapter sAdapter;
	ClearSX csReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_sx);
		client = new AsyncHttpClient();
		// 注册广播,清空私信
		csReceiver = new ClearSX();
		IntentFilter filter = new IntentFilter(Constant.action_sx);
		// Unregistered either by the "des" broadcast, which also sets csReceiver to null, or in
		// onDestroy; the null check there prevents a second unregister.
		registerReceiver(csReceiver, filter);
		// 获取所有私信数据
		showProgress("正在加载数据...");
		RequestParams rp = new RequestParams();
		rp.put("toId", SharePrefenceUtil.getUserID(this));
		// onSuccess uses sAdapter, which initUI sets at the end of onCreate; the handler delivers
		// its result on the calling thread's looper, after onCreate has returned.
		client.post(Constant.getLisPersonInfo, rp,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						finishProgress();
						// Replaces the list reference entirely, so earlier positions no longer
						// apply.
						listSX = SXEntity.getSXList(content);
						sAdapter.notifyDataSetChanged();
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						finishProgress();
						showToast("网络错误,获取数据失败");
						super.onFailure(error, content);
					}
				});
		RequestParams params = new RequestParams();
		params.put("toId", SharePrefenceUtil.getUserID(this));
		// Sends the user id to a second endpoint; with a null handler the response is ignored.
		client.post(Constant.updateOwnPersoninfo, params, null);
		initUI();
	}

	private void initUI() {
		allSX = (ListView) findViewById(R.id.allSX);
		sAdapter = new SXAdapter();
		allSX.setAdapter(sAdapter);
		// 长按删除私信
		allSX.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PrivateMessageList.this);
				builder.setTitle("删除私信").setMessage("\n确认删除吗?\n")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showProgress("正在删除私信...");
								RequestParams rp = new RequestParams();
								// The row's position is captured when the dialog opens and reused
								// in the callback, both to read the id and to remove the row.
								rp.put("id",
										listSX.get(position).getId() + "");
								client.post(Constant.deleteOnePersonInfo, rp,
										new AsyncHttpResponseHandler() {
											@Override
											public void onSuccess(String content) {
												finishProgress();
												try {
													// isSuccessTD may throw JSONException, which is
													// treated as a failed delete and skips
													// super.onSuccess.
													if (StringUtils
															.isSuccessTD(content)) {
														listSX.remove(position);
														sAdapter.notifyDataSetChanged();
														showToast("删除成功");
													} else {
														showToast("网络错误,删除失败");
													}
													super.onSuccess(content);
												} catch (JSONException e) {
													showToast("网络错误,删除失败");
													e.printStackTrace();
												}
											}

											@Override
											public void onFailure(
													Throwable error,
													String content) {
												finishProgress();
												showToast("网络错误,删除失败");
												super.onFailure(error, content);
											}
										});
							}
						}).setNegativeButton("取消", null).create().show();
				// true consumes the long press, so the item click listener does not also open the
				// reply dialog.
				return true;
			}
		});
		// 回复私信
		allSX.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The input box is 350 px high, full width, with text starting at the top.
				final EditText etn_xx = new EditText(PrivateMessageList.this);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 350);
				etn_xx.setGravity(Gravity.TOP);
				etn_xx.setHeight(350);
				etn_xx.setLayoutParams(lp);
				etn_xx.setHint("回复" + listSX.get(position).getMembername());
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
						PrivateMessageList.this);
				builder.setTitle("回复私信")
						.setView(etn_xx)
						.setPositiveButton("回复", new DialogInterface.OnClickListener() {
							private Field field;

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String xx = etn_xx.getText().toString();
								if (TextUtils.isEmpty(xx)) {
									showToast("请输入私信内容");
									try {
										// Dialog's private mShowing flag is set to false so the
										// dismiss call below leaves the dialog on screen while the
										// user is asked to type something.
										field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// false keeps the dialog open
										field.set(dialog, false);
										dialog.dismiss();
									} catch (NoSuchFieldException e) {
										e.printStackTrace();
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
								} else {
									showProgress("正在回复私信...");
									RequestParams rp = new RequestParams();
									rp.put("member_id",
											SharePrefenceUtil
													.getUserID(PrivateMessageList.this));
									// The reply goes to the message's sender, taken from member_id
									// of the tapped row.
									rp.put("to_id", listSX.get(position)
											.getMember_id());
									rp.put("context", xx);
									client.post(Constant.insertPersonInfo, rp,
											new AsyncHttpResponseHandler() {
												@Override
												public void onSuccess(
														String content) {
													finishProgress();
													try {
														if (StringUtils
																.isSuccessTD(content)) {
															showToast("回复私信成功");
														} else {
															showToast("回复私信失败");
														}
													} catch (JSONException e) {
														showToast("网络错误,回复私信失败");
														e.printStackTrace();
													}
													super.onSuccess(content);
												}

												@Override
												public void onFailure(
														Throwable error,
														String content) {
													finishProgress();
													showToast("网络错误,回复失败");
													super.onFailure(error,
															content);
												}
											});
									// mShowing may still be false from an earlier empty attempt;
									// it must be true again for dismiss to close the dialog.
									try {
										field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// true lets dismiss close the dialog
										field.set(dialog, true);
										dialog.dismiss();
									} catch (NoSuchFieldException e) {
										e.printStackTrace();
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
								}
							}
						});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel must restore mShowing too, or a dialog left flagged by an empty
						// reply attempt would not close.
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// true lets dismiss close the dialog
							field.set(dialog, true);
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});

	}

	class ClearSX extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a "des" extra equal to "true" unregisters; any other intent on this action is
			// taken as a request to clear all messages.
			if (intent.getStringExtra("des") != null
					&& intent.getStringExtra("des").equals("true")) {
				unregisterReceiver(csReceiver);
				csReceiver = null;
			} else {
				// 清空私信
				if (listSX != null && listSX.size() != 0) {
					// getParent() is the activity that hosts this one, so this dialog needs the
					// activity to be embedded in a parent.
					new AlertDialog.Builder(getParent()).setTitle("删除私信")
							.setMessage("\n删除所有私信?\n")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									RequestParams params = new RequestParams();
									params.put("toId",
											SharePrefenceUtil
													.getUserID(PrivateMessageList.this));
									client.post(Constant.deleteOwnPersonInfo,
											params,
											new AsyncHttpResponseHandler() {
												@Override
												public void onSuccess(
														String content) {
													// 不判断返回结果是否成功
													listSX.clear();
													// On any success response the local list is emptied;
													// the rows were already fetched, so sAdapter is set.
													sAdapter.notifyDataSetChanged();
													super.onSuccess(content);
												}

												@Override
												public void onFailure(
														Throwable error,
														String content) {
													// On failure the list is left as it was, and no
													// message is shown.
													super.onFailure(error,
															content);
												}
											});
								}
							}).setNegativeButton("取消", null).create().show();
				} else {
					showToast("暂无私信");
				}
			}
		}

	}

	class SXAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Guards the period before the first fetch, when listSX is still null.
			return listSX == null ? 0 : listSX.size();
		}

		@Override
		public Object getItem(int position) {
			return listSX.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id; messages carry their own ids only for the delete
			// request.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// Reuses a recycled row view when the ListView supplies one, inflating only when none
			// is given.
			if (view == null) {
				view = View.inflate(PrivateMessageList.this,
						R.layout.all_sx_item, null);
			}

			TextView uName = (TextView) view.findViewById(R.id.uName);
			TextView uContent = (TextView) view.findViewById(R.id.uContent);
			TextView uTime = (TextView) view.findViewById(R.id.uTime);

			uName.setText(listSX.get(position).getMembername() + ": ");
			uContent.setText(listSX.get(position).getContext());
			// The time is taken as epoch milliseconds and shown as month, day, hour and minute,
			// e.g. 03月05日 14:07.
			Date date = new Date(listSX.get(position).getTime());
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
			uTime.setText(sdf.format(date));
			return view;
		}

	}

	@Override
	protected void onDestroy() {
		// Null when the "des" broadcast has already unregistered the receiver.
		if (csReceiver != null) {
			unregisterReceiver(csReceiver);
		}
		super.onDestroy();
	}

}
