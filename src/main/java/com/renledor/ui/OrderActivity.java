/*
 * Order screen for one group-buy item: it shows the name, unit price, quantity and total, lets the
 * buyer change the quantity, and then pays either in-app through AlipayCenter or by opening
 * WapPayActivity. onCreate reads the item and an optional existing order number from the launching
 * Intent, and initView and initUI then bind the views and click handlers. For a new order, the
 * in-app path first asks the server to create an order and uses the response body as the order
 * number. An existing order number skips that request and locks the quantity. mHandler receives
 * the payment outcome, checks its signature and status, and on success returns result code 255 to
 * the caller.
 */
package com.renledor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renledor.R;
import com.renledor.alipay.AlipayCenter;
import com.renledor.alipay.BaseHelper;
import com.renledor.alipay.OrderInfoUtil;
import com.renledor.alipay.ResultChecker;
import com.renledor.constant.Constant;
import com.renledor.util.SharePrefenceUtil;
import com.renledor.wapalipay.WapPayActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Keeps the quantity, unit price and order number as mutable fields shared by the click handlers,
 * so the values sent at submit time are whatever the buttons last set.
 */
public class OrderActivity extends BaseActivity_NoBar {
	String group_id;
	double d_price;
	int num = 1;

	TextView googsName, googsinglePrice, gmsl, totalPrice, submit_order_client,
			phoneNum, submit_order_web;
	String group_name;
	String order_no;
	ImageView caterory_back;
	ImageView cat_src;
	ImageView minus;
	ImageView plus;
	AsyncHttpClient client = new AsyncHttpClient();
	private AlipayCenter alipayCenter;
	/**
	 * Result of the last install/readiness check; payStart is called only when it is true.
	 */
	private boolean isPrepare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		Intent intent = getIntent();
		String price = intent.getStringExtra("price");
		// Double.valueOf throws if the "price" extra is missing or not numeric, so callers must
		// always pass it as a numeric string.
		d_price = Double.valueOf(price);
		group_id = intent.getStringExtra("groupid");
		group_name = intent.getStringExtra("group_name");
		// Keeps the default of 1 when the Intent has no "num" extra.
		num = intent.getIntExtra("num", num);
		order_no = intent.getStringExtra("order_no");
		initView();
		initUI();
	}

	private void initView() {
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		// Each touch on the back button is forwarded to cat_src so that image shows the pressed
		// state. Returning false lets the click listener below still receive the click; cat_src is
		// looked up later in initView, but it is only used once touches arrive.
		caterory_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				cat_src.onTouchEvent(event);
				return false;
			}
		});
		caterory_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		cat_src = (ImageView) findViewById(R.id.cat_src);
		// Consumes direct touches on the image, so it reacts only to events forwarded from the
		// back button, which reach onTouchEvent without passing through this listener.
		cat_src.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		// Re-reads the member phone on every resume, so it is current after returning from
		// UserLogin; phoneNum is set by initUI in onCreate, which always runs first.
		phoneNum.setText(SharePrefenceUtil.getMember(this).getMember_Phone());
		super.onResume();
	}

	private void initUI() {
		googsName = (TextView) findViewById(R.id.googsName);
		googsName.setText(group_name);
		googsinglePrice = (TextView) findViewById(R.id.googsinglePrice);
		googsinglePrice.setText(d_price + "");
		gmsl = (TextView) findViewById(R.id.gmsl);
		gmsl.setText(num + "");
		minus = (ImageView) findViewById(R.id.minus);
		plus = (ImageView) findViewById(R.id.plus);
		// A passed-in order number means the order already exists, so the quantity cannot change.
		if (order_no != null) {
			minus.setEnabled(false);
			plus.setEnabled(false);
		}
		if (num > 1) {
			minus.setBackgroundResource(R.drawable.minus_selector);
		} else {
			minus.setBackgroundResource(R.drawable.purchase_amount_minus_pressed);
		}
		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decrement then clamp: at num 1 this gives 0, which is reset to 1, so the
				// quantity never drops below 1.
				num--;
				if (num > 1) {
					minus.setBackgroundResource(R.drawable.minus_selector);
				} else {
					minus.setBackgroundResource(R.drawable.purchase_amount_minus_pressed);
					num = 1;
				}
				gmsl.setText(num + "");
				// Example: num 3 and d_price 19.9 give 59.699999999999996, which getDouble turns
				// into 59.7. totalPrice is assigned later in initUI, before any click can arrive.
				totalPrice.setText(getDouble(num * d_price) + "");
			}
		});
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no upper limit on the quantity.
				num++;
				if (num > 1) {
					minus.setBackgroundResource(R.drawable.minus_selector);
				}
				gmsl.setText(num + "");
				totalPrice.setText(getDouble(num * d_price) + "");
			}
		});
		totalPrice = (TextView) findViewById(R.id.totalPrice);
		totalPrice.setText(getDouble(num * d_price) + "");
		phoneNum = (TextView) findViewById(R.id.phoneNum);
		phoneNum.setText(SharePrefenceUtil.getMember(this).getMember_Phone());
		submit_order_client = (TextView) findViewById(R.id.submit_order_client);
		submit_order_client.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both payment paths require login; otherwise UserLogin is opened and nothing is
				// submitted.
				boolean isLogin = SharePrefenceUtil.checkLogin(OrderActivity.this);
				if (isLogin) {
					// Pays the existing order directly and returns, so no second order is created
					// on the server.
					if (order_no!=null) {
						alipayCenter = new AlipayCenter(OrderActivity.this);
						isPrepare = alipayCenter
								.payPrepareForcheckInstallAlipay();
						if (isPrepare) {
							String orderNo = order_no;
							String orderInfo = OrderInfoUtil.getOrderInfo(
									orderNo, group_name, group_name, totalPrice
											.getText().toString());
							alipayCenter.payStart(orderInfo, mHandler);
						}
						return;
					}
					showProgress("提交订单中...");
					try {
						// The query is built by concatenation, and only group_name is URL-encoded.
						// order_price is the displayed total text, so it matches what the buyer
						// saw.
						client.get(Constant.kjPay
								+ SharePrefenceUtil.getUserID(OrderActivity.this)
								+ "&group_id=" + group_id + "&order_price="
								+ totalPrice.getText().toString()
								+ "&group_name="
								+ URLEncoder.encode(group_name, "UTF-8")
								+ "&buy_count=" + num + "&groupprice="
								+ d_price, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								finishProgress();
								alipayCenter = new AlipayCenter(
										OrderActivity.this);
								isPrepare = alipayCenter
										.payPrepareForcheckInstallAlipay();
								if (isPrepare) {
									// the server responds with the new order number
									String orderNo = content;
									String orderInfo = OrderInfoUtil
											.getOrderInfo(orderNo, group_name,
													group_name, totalPrice
															.getText()
															.toString());
									alipayCenter
											.payStart(orderInfo, mHandler);
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								// Hides the progress shown before the request and reports the
								// failure; no retry is made.
								finishProgress();
								showToast("提交失败");
								super.onFailure(error, content);
							}
						});
					} catch (UnsupportedEncodingException e) {
						// Only thrown by URLEncoder.encode, and UTF-8 is a charset every Java
						// platform must support.
						e.printStackTrace();
					}
				} else {
					Intent loginIntent = new Intent(OrderActivity.this,UserLogin.class);
					startActivity(loginIntent);
				}
			}
		});
		submit_order_web = (TextView) findViewById(R.id.submit_order_web);
		submit_order_web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isLogin = SharePrefenceUtil.checkLogin(OrderActivity.this);
				if (isLogin) {
					// Passes the same order data as the in-app path to the web payment screen;
					// order_no is added only when an existing order is being paid.
					Intent intent = new Intent();
					intent.putExtra("group_id", group_id);
					intent.putExtra("buy_count", num);
					intent.putExtra("groupprice", d_price);
					intent.putExtra("order_price", totalPrice.getText()
							.toString());
					intent.putExtra("group_name", group_name);
					intent.putExtra("member_id",SharePrefenceUtil.getUserID(OrderActivity.this));
					if (order_no!=null) {
						intent.putExtra("order_no", order_no);
					}
					intent.setClass(OrderActivity.this, WapPayActivity.class);
					startActivity(intent);
				} else {
					Intent loginIntent = new Intent(OrderActivity.this,UserLogin.class);
					startActivity(loginIntent);
				}
			}
		});

	}

	public double getDoublePoint2(double d_dis) {
		long round = Math.round(d_dis * 100);
		return round / 100.0;
	}

	public double getDouble(double d_dis) {
		// US symbols always give '.' as the decimal separator, which Double.valueOf needs; a
		// locale using ',' would make it throw. DecimalFormat rounds half-even by default.
		DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
		String s = df.format(d_dis);
		return Double.valueOf(s);
	}

	/**
	 * Receives the messages sent back by payStart; only what == 1 is handled.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// A non-String obj throws here and is caught by the outer try, so the message is
				// dropped.
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					alipayCenter.closeProgress();
					BaseHelper.log("aaa", strRet);
					try {
						// extract the value between "resultStatus={" and "};memo="
						String tradeStatus = "resultStatus={";
						// Adding the length of "resultStatus={" skips past the opening brace. If
						// either marker is missing, substring throws, and the inner catch shows
						// the raw result text instead.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						ResultChecker resultChecker = new ResultChecker(strRet);
						int retVal = resultChecker.checkSign();
						// A checkSign value of 1 is treated as a bad signature, and the status is
						// then ignored.
						if (retVal == 1) {
							BaseHelper
									.showDialog(
											OrderActivity.this,
											"提示",
											getResources()
													.getString(
															R.string.check_sign_failed),
											android.R.drawable.ic_dialog_alert);
						} else {
							// Only the status "9000" counts as success; it sets result code 255
							// for the caller and closes the screen.
							if (tradeStatus.equals("9000")) {
								BaseHelper.showDialog(OrderActivity.this, "提示",
										"支付成功", R.drawable.infoicon);
								Intent data = new Intent();
								setResult(255, data);
								finish();
							} else {
								BaseHelper.showDialog(OrderActivity.this, "提示",
										"支付失败", R.drawable.infoicon);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(OrderActivity.this, "提示",
								strRet, R.drawable.infoicon);
					}
				}
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
