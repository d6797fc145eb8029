/*
 * Runs the form where an enterprise user posts a goods source and sends it to the server. Each
 * picker row asks the shared MainServerRequest instance for a list (cities, goods types, packing,
 * truck types or units). The reply fills listName and listId, and a reused list dialog then writes
 * the chosen name and id into a pair of TextViews. The OK button checks the fields in order,
 * copies names, texts and ids into obj and submits them with the stored token. The date row opens
 * a DatePickerDialog whose year, month and day fields start at today's date.
 */
package com.pribedor.aiwuliu.Enterprise;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布货源[企业用户]
 */
public class GoodsSource_Release extends AbsActivity implements View.OnClickListener {
	private TextView title;
	private ImageView back;
	private TextView Cfd;
	private EditText Cfdxq;
	/**
	 * Holds the server id for the city shown in Cfd; every *_id TextView is filled by the picker
	 * together with its visible partner, and the submit sends these ids, not the names.
	 */
	private TextView Cfd_id;
	private TextView Mdd;
	private TextView Mdd_id;
	private EditText Mddxq;
	private TextView Hwlx;
	private TextView Hwlx_id;
	private TextView Bzfs;
	private TextView Bzfs_id;

	private EditText Hwmc;
	private TextView dw;
	private TextView dw_id;

	private EditText zl;
	private EditText Mtycs;
	private TextView unit;
	private EditText yj;

	private EditText zhlxr;
	private EditText zhlxhm;
	private EditText xhlxr;
	private EditText xhlxhm;
	private TextView zprq;
	private TextView Zpcx;
	private TextView Zpcx_id;
	private View OK;
	private View ll_cfd;
	private View ll_mdd;
	private View ll_hwlx;
	private View ll_bzfs;
	private View ll_dw;
	private View ll_zpcx;
	private View SelectDialogView;
	private ListView listView;
	/**
	 * listName and listId are parallel: index i of both comes from the same result entry. Each
	 * fetch replaces them, and the picker reads whichever pair is current when an item is clicked.
	 */
	private List<String> listName;
	private List<String> listId;
	/**
	 * Name of the last picked unit, kept so the Handler in showSelectDialog2 can build the unit
	 * label after the click returns.
	 */
	private String s_unit = "";
	/**
	 * One instance serves every submit; put overwrites existing keys, so a second press of OK
	 * replaces all eighteen values instead of adding to them.
	 */
	private JSONObject obj = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call here or in init, or those lookups
		// return null.
		setContentView(R.layout.goodssource_release);
		title = (TextView) findViewById(R.id.titleText);
		title.setText("发布货源");
		back = (ImageView) findViewById(R.id.fanhuiImage);
		back.setOnClickListener(this);
		init();
	}

	private void init() {
		ll_cfd = findViewById(R.id.ll_cfd);
		ll_cfd.setOnClickListener(this);
		ll_mdd = findViewById(R.id.ll_mdd);
		ll_mdd.setOnClickListener(this);
		ll_hwlx = findViewById(R.id.ll_hwlx);
		ll_hwlx.setOnClickListener(this);
		ll_bzfs = findViewById(R.id.ll_bzfs);
		ll_bzfs.setOnClickListener(this);
		ll_dw = findViewById(R.id.ll_dw);
		ll_dw.setOnClickListener(this);
		ll_zpcx = findViewById(R.id.ll_zpcx);
		ll_zpcx.setOnClickListener(this);
		Cfd = (TextView) findViewById(R.id.Cfd);
		Cfdxq = (EditText) findViewById(R.id.Cfdxq);
		Cfd_id = (TextView) findViewById(R.id.Cfd_id);
		Mdd = (TextView) findViewById(R.id.Mdd);
		Mddxq = (EditText) findViewById(R.id.Mddxq);
		Mdd_id = (TextView) findViewById(R.id.Mdd_id);
		Hwlx = (TextView) findViewById(R.id.Hwlx);
		Hwlx_id = (TextView) findViewById(R.id.Hwlx_id);
		Bzfs = (TextView) findViewById(R.id.Bzfs);
		Bzfs_id = (TextView) findViewById(R.id.Bzfs_id);
		Hwmc = (EditText) findViewById(R.id.Hwmc);
		dw = (TextView) findViewById(R.id.dw);
		unit = (TextView) findViewById(R.id.unit);
		dw_id = (TextView) findViewById(R.id.dw_id);
		zl = (EditText) findViewById(R.id.Zl);
		Mtycs = (EditText) findViewById(R.id.Mtycs);
		yj = (EditText) findViewById(R.id.Yj);
		zhlxr = (EditText) findViewById(R.id.zhlxr);
		zhlxhm = (EditText) findViewById(R.id.zhlxhm);
		xhlxr = (EditText) findViewById(R.id.xhlxr);
		xhlxhm = (EditText) findViewById(R.id.xhlxhm);
		zprq = (TextView) findViewById(R.id.zprq);
		zprq.setOnClickListener(this);
		Zpcx = (TextView) findViewById(R.id.Zpcx);
		Zpcx_id = (TextView) findViewById(R.id.Zpcx_id);
		// Must run after zprq is found. It writes today's date into zprq, so the date check on
		// submit passes even if the date row is never tapped.
		setDateTime();
		OK = findViewById(R.id.OK);
		OK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.fanhuiImage:
			finish();
			break;
		case R.id.OK:
			// Checks run in screen order, and only the first empty field is reported. The truck
			// type is not checked; it is sent as picked.
			if (TextUtils.isEmpty(Cfd.getText().toString())) {
				showToast("请选择出发城市");
			} else if (TextUtils.isEmpty(Cfdxq.getText().toString())) {
				showToast("请输入出发地详情");
			} else if (TextUtils.isEmpty(Mdd.getText().toString())) {
				showToast("请选择目的城市");
			} else if (TextUtils.isEmpty(Mddxq.getText().toString())) {
				showToast("请输入目的地详情");
			} else if (TextUtils.isEmpty(Hwlx.getText().toString())) {
				showToast("请选择货物类型");
			} else if (TextUtils.isEmpty(Bzfs.getText().toString())) {
				showToast("请选择包装方式");
			} else if (TextUtils.isEmpty(dw.getText().toString())) {
				showToast("请选择计量单位");
			} else if (TextUtils.isEmpty(Hwmc.getText().toString())) {
				showToast("请输入货物名称");
			} else if (TextUtils.isEmpty(zl.getText().toString())) {
				showToast("请输入货物总数");
			} else if (TextUtils.isEmpty(Mtycs.getText().toString())) {
				showToast("请输入每日用车数");
			} else if (TextUtils.isEmpty(yj.getText().toString())) {
				showToast("请输入运价");
			} else if (TextUtils.isEmpty(zhlxr.getText().toString())) {
				showToast("请输入装货联系人");
			} else if (TextUtils.isEmpty(zhlxhm.getText().toString())) {
				showToast("请输入装货联系人号码");
			} else if (TextUtils.isEmpty(xhlxr.getText().toString())) {
				showToast("请选择卸货联系人");
			} else if (TextUtils.isEmpty(xhlxhm.getText().toString())) {
				showToast("请输入卸货联系人号码");
			} else if (TextUtils.isEmpty(zprq.getText().toString())) {
				showToast("请选择装配日期");
			} else {
				try {
					// Names are sent as typed text, but city, type, packing, unit and truck type
					// are sent as the ids the pickers stored. Weight takes the total from zl, and
					// NeedTruckNum takes the daily truck count from Mtycs.
					obj.put("LocationCityId", Cfd_id.getText().toString());
					obj.put("DestinationCityId", Mdd_id.getText().toString());
					obj.put("Location", Cfdxq.getText().toString());
					obj.put("Destination", Mddxq.getText().toString());
					obj.put("TypeId", Hwlx_id.getText().toString());
					obj.put("Packing", Bzfs_id.getText().toString());
					obj.put("Name", Hwmc.getText().toString());
					obj.put("Unit", dw_id.getText().toString());
					obj.put("Weight", zl.getText().toString());
					obj.put("Price", yj.getText().toString());
					// Always sent as "0"; no field on the form supplies it.
					obj.put("AlreadyOrderCount", "0");
					obj.put("UpContactMen", zhlxr.getText().toString());
					obj.put("UpContactMenTel", zhlxhm.getText().toString());
					obj.put("DownContactMen", xhlxr.getText().toString());
					obj.put("DownContactMenTel", xhlxhm.getText().toString());
					obj.put("NeedTruckNum", Mtycs.getText().toString());
					obj.put("NeedTruckTypeId", Zpcx_id.getText().toString());
					obj.put("BeginTime", zprq.getText().toString());
					// 发布货源接口
					MainServerRequest request = MainServerRequest.getInstance();
					request.setListener(new MainServerListener() {

						@Override
						public void requestSuccess(JSONObject s) {
							try {

								// Only ret "0" counts as success. The server's msg is then shown
								// in a dialog whose button closes the activity. A null reply falls
								// to the else branch.
								if (s != null && s.getString("ret").equals("0")) {
									new AlertDialog.Builder(
											GoodsSource_Release.this)
											.setTitle("系统提示")
											.setMessage(
													s.getString("msg")
															.toString())
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															finish();
														}
													}).show();

								} else {
									// The activity closes here only when isLoginTimeOut reports
									// true; otherwise a failed ret leaves the form open with its
									// input kept.
									if (isLoginTimeOut(s)) {
										GoodsSource_Release.this.finish();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								// Runs after either branch and after a JSONException, so the
								// progress dialog is removed whatever the reply held.
								removeProgressDialog();
							}

						}

						@Override
						public void requestFailure(String s) {
							showToast("失败");

						}
					});
					// The JSON is sent as a string together with the token from the inherited
					// settings; the listener set just above must be in place before this call.
					request.SaveGoodsInfo(obj.toString(), settings.getTokenKey());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This break and the one after the else both leave the switch, so a failed check
				// never falls through into the date case.
				break;
			}
			break;
		case R.id.zprq:
			// The first call for this id goes through onCreateDialog below, which builds the
			// picker from mYear, mMonth and mDay.
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.ll_cfd:
			// 获取城市列表
			getCity(Cfd, Cfd_id);

			break;
		case R.id.ll_mdd:
			// 获取城市列表

			getCity(Mdd, Mdd_id);
			break;
		case R.id.ll_hwlx:

			// 获取货物类型列表
			getHwlx();
			break;
		case R.id.ll_bzfs:

			// 获取包装方式
			getBzfs();
			break;
		case R.id.ll_zpcx:
			// 获取车型
			getTruckType();
			break;
		case R.id.ll_dw:
			// 获取计量单位
			getUnit();
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog view and ListView are inflated once and then reused. Each call builds a fresh
	 * adapter over the current listName and replaces the item listener, so a click writes to the
	 * pair given in the latest call. Example: after getCity(Mdd, Mdd_id), tapping row 3 sets Mdd
	 * to listName[3] and Mdd_id to listId[3].
	 */
	public void showSelectDialog(final TextView select, final TextView select_id) {
		if (SelectDialogView == null) {
			SelectDialogView = mInflater
					.inflate(R.layout.select_dialog_view, null);
			listView = (ListView) SelectDialogView.findViewById(R.id.listView1);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner, listName);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				select.setText(listName.get(position));
				select_id.setText(listId.get(position));
				removeDialog();
			}
		});
		// Id 2 keeps this dialog apart from DATE_DIALOG_ID, which is 1.
		showDialog(2, SelectDialogView);
	}

	/**
	 * Works like showSelectDialog, and also updates the unit label next to the price.
	 */
	public void showSelectDialog2(final TextView select, final TextView select_id) {
		if (SelectDialogView == null) {
			SelectDialogView = mInflater
					.inflate(R.layout.select_dialog_view, null);
			listView = (ListView) SelectDialogView.findViewById(R.id.listView1);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner, listName);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				select.setText(listName.get(position));
				s_unit = listName.get(position);
				select_id.setText(listId.get(position));
				// The Handler is created inside onItemClick, which runs on the main thread, so
				// handleMessage also runs there and may touch the unit TextView.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						super.handleMessage(msg);
						if (msg.what == 1) {
							// For example, picking the unit named 吨 sets the label to "/ 吨".
							unit.setText("/ " + s_unit);
						}
					}
				};
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);

					}
				});
				// The background thread only posts message 1. The label change happens after
				// onItemClick returns, reading s_unit, which was already set above.
				thread.start();
				removeDialog();
			}
		});
		showDialog(2, SelectDialogView);
	}

	// 获取货物类型信息
	public void getHwlx() {
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject s) {
				try {
					// Every fetch follows the same pattern. On ret "0" it rebuilds both lists and
					// opens the picker. On any other ret, or a JSONException, no picker opens.
					if (s.getString("ret").equals("0")) {
						JSONArray array = s.getJSONArray("result");
						listName = new ArrayList<String>();
						listId = new ArrayList<String>();
						// Each entry must carry string Id and Name keys. If one lacks them, a
						// JSONException ends the loop, the lists stay partly filled and no picker
						// opens.
						for (int i = 0; i < array.length(); i++) {
							listId.add(array.getJSONObject(i).getString("Id"));
							listName.add(array.getJSONObject(i).getString(
									"Name"));
						}
						showSelectDialog(Hwlx, Hwlx_id);
					} else {
						showToast("货物类型,获取失败：" + s.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String s) {
				showToast("请求失败");

			}
		});
		request.GetGoodTypeList();
	}

	// 获取城市列表
	private void getCity(final TextView City, final TextView City_id) {
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject s) {

				try {
					if (s.getString("ret").equals("0")) {
						JSONArray array = s.getJSONArray("result");
						listName = new ArrayList<String>();
						listId = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							listId.add(array.getJSONObject(i).getString("Id"));
							listName.add(array.getJSONObject(i).getString(
									"Name"));
						}
						// The City pair passed into getCity is captured by the listener, so the
						// reply fills the row that started the request.
						showSelectDialog(City, City_id);
					} else {
						showToast("城市列表,获取失败：" + s.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String s) {
				showToast("请求失败");
			}
		});
		request.GetCityList();
	}

	// 获取包装方式信息
	private void getBzfs() {
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject s) {
				try {
					if (s.getString("ret").equals("0")) {
						JSONArray array = s.getJSONArray("result");
						listName = new ArrayList<String>();
						listId = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							listId.add(array.getJSONObject(i).getString("Id"));
							listName.add(array.getJSONObject(i).getString(
									"Name"));
						}
						showSelectDialog(Bzfs, Bzfs_id);
					} else {
						showToast("包装方式,获取失败：" + s.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String s) {
				showToast("请求失败");

			}
		});
		request.GetPackingTypeList();
	}

	// 获取车型
	private void getTruckType() {
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject s) {
				try {
					if (s.getString("ret").equals("0")) {
						JSONArray array = s.getJSONArray("result");
						listName = new ArrayList<String>();
						listId = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							listId.add(array.getJSONObject(i).getString("Id"));
							listName.add(array.getJSONObject(i).getString(
									"Name"));
						}
						showSelectDialog(Zpcx, Zpcx_id);
					} else {
						showToast("车型,获取失败：" + s.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String s) {
				showToast("请求失败");
			}
		});
		request.GetTruckTypeList();
	}

	// 计量单位列表
	private void getUnit() {
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject s) {
				try {
					if (s.getString("ret").equals("0")) {
						JSONArray array = s.getJSONArray("result");
						listName = new ArrayList<String>();
						listId = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							listId.add(array.getJSONObject(i).getString("Id"));
							listName.add(array.getJSONObject(i).getString(
									"Name"));
						}
						// Only the unit list uses showSelectDialog2, so only this pick also
						// changes the label beside the price.
						showSelectDialog2(dw, dw_id);
					} else {
						showToast("单位,获取失败：" + s.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String s) {
				showToast("请求失败");
			}
		});
		request.GetUnitList();
	}

	/**
	 * Accepts strings of digits only. The * also lets an empty string match, while "138 0000"
	 * fails because of the space.
	 */
	public static boolean EphoneFormat(String phone) {
		String regex = "^[0-9]*$";
		Pattern pattern = Pattern.compile(regex);
		Matcher mc = pattern.matcher(phone);
		return mc.matches();
	}

	/**
	 * Must stay different from 2, the id that showSelectDialog passes to showDialog.
	 */
	private static final int DATE_DIALOG_ID = 1;
	int mYear;
	/**
	 * Zero-based like Calendar.MONTH and DatePicker, so January is 0; updateDateDisplay adds 1
	 * only for display.
	 */
	int mMonth;
	int mDay;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, onDateSetListener, mYear,
					mMonth, mDay);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	};

	/**
	 * Saves the picked date into the fields before redrawing zprq, so the text always matches
	 * them.
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * Pads month and day to two digits: mMonth 2 and mDay 5 give year-03-05, and mMonth 10 and
	 * mDay 21 give year-11-21. This text is sent unchanged as BeginTime.
	 */
	private void updateDateDisplay() {
		zprq.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
	}

	/**
	 * Reads the device's current date once, in its default time zone, and shows it in zprq through
	 * updateDateDisplay.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		updateDateDisplay();
	}
}
