/*
 * Shows a two-level service picker: a list of service types on the left and the services of the
 * chosen type on the right. Types and services come from the shared UILApplication object, and the
 * types are fetched and stored there when none are present yet. Tapping a type marks it in the
 * static CatoServiceTypeAdapter.selected and rebuilds the right list from the application's
 * service list. Tapping a service opens ServiceTurnOver1 with the service name, type ID, service
 * ID and a fixed city. onDestroy resets the static selection.
 */
package com.renledor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renledor.R;
import com.renledor.adapter.CatoServiceAdapter;
import com.renledor.adapter.CatoServiceTypeAdapter;
import com.renledor.constant.Constant;
import com.renledor.entity.GalvirelService;
import com.renledor.entity.TDService;
import com.renledor.entity.Type;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity_NoBar {

	ImageView cat_src, caterory_back;
	AsyncHttpClient client;
	/**
	 * The application object is the cache both lists read from: getList_type for the left list and
	 * getList_service for the right one.
	 */
	UILApplication application;
	List<Type> typeList;
	List<TDService> serviceList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.category);
		application = (UILApplication) getApplication();
		client = new AsyncHttpClient();
		initView();
		initCondition();

	}

	private void initView() {
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		caterory_back.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				cat_src.onTouchEvent(event);
				return false;
			}

		});
		caterory_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();

			}

		});
		cat_src = (ImageView) findViewById(R.id.cat_src);
		cat_src.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});
	}

	private void initCondition() {
		final ListView list_service_type = (ListView) findViewById(R.id.list_service_type);
		final ListView list_service = (ListView) findViewById(R.id.list_service);
		// Types come from the application object. When they are empty, the request asks
		// Type.getTypeList to fill the application object and the left list is given them; a -1
		// result is reported as failure.
		List<Type> types = application.getList_type();
		if (types == null || types.size() == 0) {
			// The callback can cast list_service_type's adapter because it runs later on the main
			// thread, after setAdapter below has already run.
			client.get(Constant.findServiceCategoryOfCity, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					int result = Type.getTypeList(content, application);
					if (result == -1) {
						showToast("获取服务分类失败");
					} else {
						((CatoServiceTypeAdapter) list_service_type.getAdapter()).setServiceData(application.getList_type());
						((CatoServiceTypeAdapter) list_service_type.getAdapter()).notifyDataSetChanged();
					}
					super.onSuccess(content);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					showToast("获取服务分类失败");
					super.onFailure(error, content);
				}
			});
		}
		final CatoServiceTypeAdapter serviceTypeAdapter = new CatoServiceTypeAdapter(getLayoutInflater());
		serviceTypeAdapter.setServiceData(types);
		list_service_type.setAdapter(serviceTypeAdapter);
		list_service_type.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// selected is static, so it outlives this screen; onDestroy sets it back to 0 so
				// that the next visit starts on the first type.
				CatoServiceTypeAdapter.selected = position;
				serviceTypeAdapter.notifyDataSetChanged();
				Type ks = (Type) serviceTypeAdapter.getItem(position);
				List<TDService> list = new ArrayList<TDService>();
				List<TDService> allService = application.getList_service();
				// Services whose uplabel ID equals the type's uplabel ID are kept, in their
				// original order. Example: B(label 5) then A(label -1) under the tapped type gives
				// [A, B].
				for (int j = 0; j < allService.size(); j++) {
					TDService t = allService.get(j);
					if (t.getUplabel_id().equals(ks.getUplabel_id())) {
						// the "all" entry of a type goes first
						if (t.getLabel_id().equals("-1")) {
							list.add(0, t);
						} else
							list.add(t);
					}
				}
				// A new adapter is built on each tap instead of updating the one already set.
				CatoServiceAdapter serviceAdapter = new CatoServiceAdapter(getLayoutInflater(), list);
				list_service.setAdapter(serviceAdapter);
			}

		});
		// -1 marks nothing as selected, so setSelection below is skipped.
		int service_selected = -1;
		List<TDService> pop_list = new ArrayList<TDService>();

		// Until a type is tapped, the right list holds only this "all" entry, with label ID -1 and
		// uplabel ID "0".
		TDService tds = new TDService();
		tds.setLabel_id("-1");
		tds.setLabel_name("所有分类");
		tds.setUplabel_id("0");
		pop_list.add(tds);

		final CatoServiceAdapter serviceAdapter = new CatoServiceAdapter(getLayoutInflater(), pop_list);
		serviceAdapter.setService_selected(service_selected);
		list_service.setAdapter(serviceAdapter);
		if (service_selected >= 0) {
			list_service.setSelection(service_selected);
		}
		list_service.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TDService service_click = (TDService) parent.getAdapter().getItem(position);
				String serviceName = service_click.getLabel_name();
				String typeID = service_click.getUplabel_id();
				String serviceID = service_click.getLabel_id();
				// A label ID of "-1" becomes an empty service ID, which ServiceTurnOver1 receives
				// for the "all" entry.
				if (serviceID.equals("-1"))
					serviceID = "";
				Intent intent = new Intent(CategoryActivity.this, ServiceTurnOver1.class);
				intent.putExtra("service", serviceName);
				intent.putExtra("typeID", typeID);
				intent.putExtra("serviceID", serviceID);
				// localCity is always false here, and the city name and center are fixed strings
				// rather than values taken from the chosen service.
				intent.putExtra("localCity", false);
				intent.putExtra("cityName", "宜兴");
				intent.putExtra("center", "119.790261,31.362244");
				startActivity(intent);
			}

		});
	}

	/**
	 * Builds one GalvirelService per entry of R.array.type. The first entry's services come from
	 * R.array.hot_type_name and every later entry's from R.array.food. Example: three types give
	 * three groups, the last two with identical service names.
	 */
	public List<GalvirelService> getListService() {
		List<GalvirelService> ks = new ArrayList<GalvirelService>();
		String[] strs = getResources().getStringArray(R.array.type);
		for (int i = 0; i < strs.length; i++) {
			GalvirelService k = new GalvirelService();
			k.setServiceType(strs[i]);
			List<GalvirelService.Service> list_s = new ArrayList<GalvirelService.Service>();
			if (i == 0) {
				String[] hots = getResources().getStringArray(R.array.hot_type_name);
				for (int j = 0; j < hots.length; j++) {
					GalvirelService.Service s = new GalvirelService.Service();
					s.setServiceName(hots[j]);
					list_s.add(s);
				}
			} else {
				String[] hots = getResources().getStringArray(R.array.food);
				for (int j = 0; j < hots.length; j++) {
					GalvirelService.Service s = new GalvirelService.Service();
					s.setServiceName(hots[j]);

					list_s.add(s);
				}
			}
			k.setList_service(list_s);
			ks.add(k);
		}
		return ks;
	}

	@Override
	protected void onDestroy() {
		// The static selection is reset before the rest of the teardown, so the next
		// CategoryActivity starts with the first type selected.
		CatoServiceTypeAdapter.selected = 0;

		super.onDestroy();
	}
}
