/*
 * Collects a vehicle's plate, model, contact, load and two photos, uploads each photo on its own,
 * then submits all fields as one JSON record to the server. All clicks go through one onClick
 * switch. The province dialog fills the plate prefix, the model list is fetched and shown in a
 * picker, and each photo button sets the iv slot before a popup offers camera or gallery.
 * onActivityResult decodes a downsampled bitmap for that slot, shows a loading animation and calls
 * UploadFile, whose success sets isLoadPic1/2 and, once both are set, the comma-joined Pics string
 * that onRequest sends with the form.
 */
package com.pribedor.aiwuliu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.loopj.android.http.Base64;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;
import com.pribedor.aiwuliu.view.unit.AddBug;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register_AddCar extends AbsActivity implements View.OnClickListener {
	private ImageView back;
	private TextView titleText;
	private ImageView iv1, iv2;
	private Button user_DataImg1, user_DataImg2;
	private EditText user_name, Ds;
	/**
	 * Cx shows the chosen model name and CxId holds its server Id; only CxId's text is sent, as
	 * TypeId.
	 */
	private TextView Cx, CxId;
	private EditText user_CarLicense, user_followPhone, user_Enterprise;
	private Button user_End;
	private CheckBox checkbox;
	/**
	 * Holds the prefix chosen in the province dialog, which is prepended to the typed plate on
	 * submit.
	 */
	private TextView province;
	/**
	 * Reused across submissions; each put overwrites the previous value for its key.
	 */
	private JSONObject json = new JSONObject();
	private int iv = 1;// 1:iv1，2:iv2
	private String imagePath;
	/**
	 * Downsampled bitmaps for slots 1 and 2, kept so the thumbnail can be swapped in after upload
	 * and opened full screen.
	 */
	private Bitmap b1, b2;
	private boolean isLoadPic1 = false, isLoadPic2 = false;//图片加载成功true
	/**
	 * Pic1 and Pic2 hold the "result" string returned by each upload; Pics is "Pic1,Pic2" and is
	 * only set once both uploads have succeeded.
	 */
	private String Pic1, Pic2, Pics;//string格式图片
	private TextView registerText;

	// 相机相关
	// 调用系统相机的返回码
	public static final int RESULT_FIRST_USER = 1;// 用户定义的RESULT值从这开始
	public static final int RESULT_CANCELED = 0;
	/**
	 * Same values as the platform's activity result codes; onActivityResult compares resultCode
	 * against RESULT_OK, so -1 must stay.
	 */
	public static final int RESULT_OK = -1;

	// 相机相关
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * gallery, camera and crop results apart.
	 */
	private static final int CAMERA_CROP_DATA = 3022;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Resolved on the first camera use and reused afterwards.
	 */
	private File PHOTO_DIR = null;
	private File mCurrentPhotoFile;// 照相机拍照得到的图片

	/**
	 * Loading animations shown in iv1/iv2 while that slot's upload runs; the success handler
	 * replaces them with the bitmap.
	 */
	private AnimationDrawable animationDrawable1 = null;
	private AnimationDrawable animationDrawable2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_addcar);

		back = (ImageView) findViewById(R.id.fanhuiImage);
		back.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("添加车辆");

		// Runs after setContentView so findViewById can find the layout's views.
		initWidget();
	}

	private void initWidget() {
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);

		user_DataImg1 = (Button) findViewById(R.id.user_DataImg1);
		user_DataImg2 = (Button) findViewById(R.id.user_DataImg2);
		user_DataImg1.setOnClickListener(this);
		user_DataImg2.setOnClickListener(this);

		checkbox = (CheckBox) findViewById(R.id.checkbox);
		province = (TextView) findViewById(R.id.province);
		province.setOnClickListener(this);
		user_End = (Button) findViewById(R.id.user_End);
		user_CarLicense = (EditText) findViewById(R.id.user_CarLicense);
		Cx = (TextView) findViewById(R.id.Cx);
		CxId = (TextView) findViewById(R.id.CxId);
		user_followPhone = (EditText) findViewById(R.id.user_followPhone);
		user_Enterprise = (EditText) findViewById(R.id.user_Enterprise);
		user_name = (EditText) findViewById(R.id.user_name);
		Ds = (EditText) findViewById(R.id.Ds);
		registerText = (TextView) findViewById(R.id.registerText);
		registerText.setOnClickListener(this);
		user_End.setOnClickListener(this);
		Cx.setOnClickListener(this);
	}

	// 2-10位中英文字符、数字
	public static boolean nameFormat(String name) {
		// Accepts 2 to 10 characters from the CJK ideograph range, ASCII letters, digits or
		// underscore; e.g. "张三" and "ab_1" match, while "a" and "张三!" do not.
		Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5A-Za-z0-9_]{2,10}$");
		Matcher mc = pattern.matcher(name);
		return mc.matches();
	}

	// 判断车牌号是否只含数字和字母
	public static boolean carLicenseFormat(String CarLicense) {
		// Matches one or more ASCII letters or digits; an empty string fails because of the +.
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
		Matcher mc = pattern.matcher(CarLicense);
		return mc.matches();
	}

	/**
	 * Single dispatcher for the page's views, the province dialog entries and the photo popup
	 * buttons, all of which register this activity as their listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuiImage:
			finish();
			break;
		case R.id.doPhoto_btn:// 从相册中选取
			doPhoto();
			break;
		case R.id.doCamera_btn:// 拍照
			doCamera();
			break;
		case R.id.gx:// 广西
			// Each province case copies that entry's label into the plate prefix and closes dialog
			// 1; these fields are bound by initProvince when the dialog opens, so the cases are
			// only reached after that.
			province.setText(gx.getText() + "");
			this.removeDialog();
			break;
		case R.id.bj:// 北京
			province.setText(bj.getText() + "");
			this.removeDialog();
			break;
		case R.id.tj:// 天津
			province.setText(tj.getText() + "");
			this.removeDialog();
			break;
		case R.id.sh:// 上海
			province.setText(sh.getText() + "");
			this.removeDialog();
			break;
		case R.id.cq:// 重庆
			province.setText(cq.getText() + "");
			this.removeDialog();
			break;
		case R.id.hebei:// 河北
			province.setText(hebei.getText() + "");
			this.removeDialog();
			break;
		case R.id.henan:// 河南
			province.setText(henan.getText() + "");
			this.removeDialog();
			break;
		case R.id.yn:// 云南
			province.setText(yn.getText() + "");
			this.removeDialog();
			break;
		case R.id.ln:// 辽宁
			province.setText(ln.getText() + "");
			this.removeDialog();
			break;
		case R.id.hlj:// 黑龙江
			province.setText(hlj.getText() + "");
			this.removeDialog();
			break;
		case R.id.hunan:// 湖南
			province.setText(hunan.getText() + "");
			this.removeDialog();
			break;
		case R.id.ah:// 安徽
			province.setText(ah.getText() + "");
			this.removeDialog();
			break;
		case R.id.sd:// 山东
			province.setText(sd.getText() + "");
			this.removeDialog();
			break;
		case R.id.xj:// 新疆
			province.setText(xj.getText() + "");
			this.removeDialog();
			break;
		case R.id.js:// 江苏
			province.setText(js.getText() + "");
			this.removeDialog();
			break;
		case R.id.zj:// 浙江
			province.setText(zj.getText() + "");
			this.removeDialog();
			break;
		case R.id.jx:// 江西
			province.setText(jx.getText() + "");
			this.removeDialog();
			break;
		case R.id.hubei:// 湖北
			province.setText(hubei.getText() + "");
			this.removeDialog();
			break;
		case R.id.gs:// 甘肃
			province.setText(gs.getText() + "");
			this.removeDialog();
			break;
		case R.id.sx:// 陕西
			province.setText(sx.getText() + "");
			this.removeDialog();
			break;
		case R.id.nmg:// 内蒙古
			province.setText(nmg.getText() + "");
			this.removeDialog();
			break;
		case R.id.shanxi:// 山西
			province.setText(shanxi.getText() + "");
			this.removeDialog();
			break;
		case R.id.jl:// 吉林
			province.setText(jl.getText() + "");
			this.removeDialog();
			break;
		case R.id.fj:// 福建
			province.setText(fj.getText() + "");
			this.removeDialog();
			break;
		case R.id.gz:// 贵州
			province.setText(gz.getText() + "");
			this.removeDialog();
			break;
		case R.id.gd:// 广东
			province.setText(gd.getText() + "");
			this.removeDialog();
			break;
		case R.id.qh:// 青海
			province.setText(qh.getText() + "");
			this.removeDialog();
			break;
		case R.id.xz:// 西藏
			province.setText(xz.getText() + "");
			this.removeDialog();
			break;
		case R.id.sc:// 四川
			province.setText(sc.getText() + "");
			this.removeDialog();
			break;
		case R.id.nx:// 宁夏
			province.setText(nx.getText() + "");
			this.removeDialog();
			break;
		case R.id.hn:// 海南
			province.setText(hn.getText() + "");
			this.removeDialog();
			break;
		case R.id.province:
			// A fresh dialog view is inflated on every open, so initProvince binds the province
			// fields and listeners again each time.
			View dialogView = mInflater.inflate(R.layout.province, null);
			// 车牌简称
			initProvince(dialogView);
			this.showDialog(1, dialogView);
			break;
		case R.id.Cx:
			// 获取车型号列表
			getCxList();
			break;
		case R.id.user_DataImg1:
			// iv records which slot the popup's camera or gallery result will fill;
			// onActivityResult and UploadFile read it.
			iv = 1;
			// 加载图片
			initPopupWindow();
			break;
		case R.id.iv1:
			// Before a picture is loaded b1 is null and a tap does nothing.
			if (b1 != null) {
				onThumbnailClick(b1);
			}
			break;
		case R.id.user_DataImg2:
			iv = 2;
			// 加载图片
			initPopupWindow();
			break;
		case R.id.iv2:
			if (b2 != null) {
				onThumbnailClick(b2);
			}
			break;
		case R.id.registerText:
			// 跳转注册协议
			startActivity(new Intent(Register_AddCar.this, AI_Protocol.class));
			break;
		case R.id.user_End:
			// Checks run in order and the first failure shows its toast and stops; e.g. a filled
			// plate with the name "a" stops at the name check. The photo check needs both uploads
			// to have succeeded, not just been picked.
			if (TextUtils.isEmpty(user_CarLicense.getText().toString())) {
				showToast("请选择车牌号");
				return;
			} else if (TextUtils.isEmpty(user_name.getText().toString())
					|| user_name.getText().toString().length()<2
					|| user_name.getText().toString().length()>10
					|| nameFormat("" + user_name.getText()) == false) {
				showToast("名称不符合规范，2-10个中英文字符、数字");
				return;
			} else if (TextUtils.isEmpty(Cx.getText().toString())) {
				showToast("请选择车辆型号");
				return;
			} else if (TextUtils.isEmpty(user_followPhone.getText().toString())) {
				showToast("请输入联系号码");
				return;
			} else if (TextUtils.isEmpty(Ds.getText().toString())) {
				showToast("请输入核载重量");
				return;
			} else if (isLoadPic1 == false || isLoadPic2 == false) {
				showToast("请上传图片");
				return;
			} else if (!checkbox.isChecked()) {
				showToast("请阅读且同意注册协议内容,方可完成注册");
				return;
			}

			try {
				// The plate sent is prefix plus typed text, e.g. prefix text "X" and typed
				// "A12345" become "XA12345".
				json.put("PlateNumber",
						province.getText() + user_CarLicense.getText().toString());
				json.put("TypeId", CxId.getText().toString());
				json.put("ContactMen", user_name.getText().toString());
				json.put("Telephone", user_followPhone.getText().toString());
				json.put("BeAttached", user_Enterprise.getText().toString());
				json.put("CarLoad", Ds.getText().toString());
				// With org.json, put with a null value removes any existing mapping, so these two
				// keys are absent from the sent JSON.
				json.put("DrivingLicense", null);
				json.put("License", null);
				json.put("pics", Pics);

			} catch (Exception e) {
				// A JSON error here is only logged, and the request below is still sent with
				// whatever keys were put.
				e.printStackTrace();
			}

			onRequest();
			break;
		}
	}

	private TextView gx, bj, tj, sh, cq, hebei, henan, yn, ln, hlj, hunan, ah, sd, xj,
			js, zj, jx, hubei, gs, sx, nmg, shanxi, jl, fj, gz, gd, qh, xz, sc,
			nx, hn;

	/**
	 * Binds the province entries inside the freshly inflated dialog view to the fields whose
	 * labels onClick reads; each entry must be bound before its case can fire.
	 */
	private void initProvince(View dialogView) {
		gx = (TextView) dialogView.findViewById(R.id.gx);
		bj = (TextView) dialogView.findViewById(R.id.bj);
		tj = (TextView) dialogView.findViewById(R.id.tj);
		sh = (TextView) dialogView.findViewById(R.id.sh);
		cq = (TextView) dialogView.findViewById(R.id.cq);
		hebei = (TextView) dialogView.findViewById(R.id.hebei);
		henan = (TextView) dialogView.findViewById(R.id.henan);
		yn = (TextView) dialogView.findViewById(R.id.yn);
		gx.setOnClickListener(this);
		bj.setOnClickListener(this);
		tj.setOnClickListener(this);
		sh.setOnClickListener(this);
		cq.setOnClickListener(this);
		hebei.setOnClickListener(this);
		henan.setOnClickListener(this);
		yn.setOnClickListener(this);

		ln = (TextView) dialogView.findViewById(R.id.ln);
		hlj = (TextView) dialogView.findViewById(R.id.hlj);
		hunan = (TextView) dialogView.findViewById(R.id.hunan);
		ah = (TextView) dialogView.findViewById(R.id.ah);
		sd = (TextView) dialogView.findViewById(R.id.sd);
		xj = (TextView) dialogView.findViewById(R.id.xj);
		js = (TextView) dialogView.findViewById(R.id.js);
		zj = (TextView) dialogView.findViewById(R.id.zj);
		ln.setOnClickListener(this);
		hlj.setOnClickListener(this);
		hunan.setOnClickListener(this);
		ah.setOnClickListener(this);
		sd.setOnClickListener(this);
		xj.setOnClickListener(this);
		js.setOnClickListener(this);
		zj.setOnClickListener(this);

		jx = (TextView) dialogView.findViewById(R.id.jx);
		hubei = (TextView) dialogView.findViewById(R.id.hubei);
		gs = (TextView) dialogView.findViewById(R.id.gs);
		sx = (TextView) dialogView.findViewById(R.id.sx);
		nmg = (TextView) dialogView.findViewById(R.id.nmg);
		shanxi = (TextView) dialogView.findViewById(R.id.shanxi);
		jl = (TextView) dialogView.findViewById(R.id.jl);
		fj = (TextView) dialogView.findViewById(R.id.fj);
		jx.setOnClickListener(this);
		hubei.setOnClickListener(this);
		gs.setOnClickListener(this);
		sx.setOnClickListener(this);
		nmg.setOnClickListener(this);
		shanxi.setOnClickListener(this);
		jl.setOnClickListener(this);
		fj.setOnClickListener(this);

		gz = (TextView) dialogView.findViewById(R.id.gz);
		gd = (TextView) dialogView.findViewById(R.id.gd);
		qh = (TextView) dialogView.findViewById(R.id.qh);
		xz = (TextView) dialogView.findViewById(R.id.xz);
		sc = (TextView) dialogView.findViewById(R.id.sc);
		nx = (TextView) dialogView.findViewById(R.id.nx);
		hn = (TextView) dialogView.findViewById(R.id.hn);
		gz.setOnClickListener(this);
		gd.setOnClickListener(this);
		qh.setOnClickListener(this);
		xz.setOnClickListener(this);
		sc.setOnClickListener(this);
		nx.setOnClickListener(this);
		hn.setOnClickListener(this);

	}

	private View SelectDialogView;
	private ListView listView;
	private ArrayList<String> listCxId = new ArrayList<String>(), listCxName = new ArrayList<String>();

	/**
	 * Shows dialog 2 listing listCxName; the chosen row writes its name into select and the same
	 * index of listCxId into select_id, so the two lists must stay index-aligned. The view is
	 * inflated once and reused.
	 */
	public void showSelectDialog(final TextView select, final TextView select_id) {
		if (SelectDialogView == null) {
			SelectDialogView = mInflater.inflate(R.layout.select_dialog_view,
					null);
			listView = (ListView) SelectDialogView.findViewById(R.id.listView1);
		}

		// The adapter wraps the current listCxName object; getCxList replaces the list rather than
		// clearing it, which is why a new adapter is built on every call.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner, listCxName);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				select.setText(listCxName.get(position).toString());
				select_id.setText(listCxId.get(position).toString());
				removeDialog();
			}

		});

		this.showDialog(2, SelectDialogView);
	}

	/**
	 * Requests the model list, rebuilds both lists in parallel from each element's Id and Name,
	 * then opens the picker for Cx and CxId.
	 */
	private void getCxList() {
		showProgressDialog("加载中…");
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(JSONObject s) {
				try {
					if (s != null && s.getString("ret").equals("0")) {
						JSONArray array = s.getJSONArray("result");
						// Fresh lists, so a second fetch does not append duplicates to the first.
						listCxId = new ArrayList<String>();
						listCxName = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							listCxId.add(array.getJSONObject(i).getString("Id"));
							listCxName.add(array.getJSONObject(i).getString(
									"Name"));
						}
					} else {
						showToast("车型列表获取失败：" + s.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after success, a non-zero ret or a caught exception alike, so the picker
				// opens in all three cases, showing the previous lists when the fetch did not
				// succeed.
				removeProgressDialog();
				showSelectDialog(Cx, CxId);
			}

			@Override
			public void requestFailure(String s) {
				showToast("出现异常：" + s);
				removeProgressDialog();
				Log.v("", s);
			}
		});
		request.GetTruckTypeList();
	}

	/**
	 * Sends the assembled json with the token from Settings; ret "0" shows a dialog whose button
	 * finishes the activity, while other results show the server message and keep the form open
	 * for another try.
	 */
	private void onRequest() {
		showProgressDialog("加载中…");
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(JSONObject s) {
				try {
					// ret is compared as a string here, while UploadFile reads it with getInt.
					if (s != null && s.getString("ret").equals("0")) {
						new AlertDialog.Builder(Register_AddCar.this)
								.setTitle("系统提示")
								.setMessage("添加成功："+s.getString("msg").toString())
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Register_AddCar.this.finish();
											}
										}).show();
					} else {

						new AlertDialog.Builder(Register_AddCar.this)
								.setTitle("系统提示")
								.setMessage("添加失败："+s.getString("msg"))
								.setPositiveButton("确定", null).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				removeProgressDialog();
			}

			@Override
			public void requestFailure(String s) {
				showToast("出现异常：" + s);
				removeProgressDialog();
				Log.v("", s);
			}
		});

		Settings settings = new Settings(this);
		String strJson = json.toString();

		request.SaveTruck(strJson, settings.getTokenKey(), "0");
	}

	PopupWindow popupWindow;

	// 初始化弹出窗口
	private void initPopupWindow() {

		// The popup is created once with its camera and gallery buttons wired to onClick, then
		// reused for both slots.
		if (popupWindow == null) {

			View popView = mInflater.inflate(R.layout.listview_pop, null);
			Button doCamera_btn = (Button) popView.findViewById(R.id.doCamera_btn);
			Button doPhoto_btn = (Button) popView.findViewById(R.id.doPhoto_btn);

			doCamera_btn.setOnClickListener(this);
			doPhoto_btn.setOnClickListener(this);

			popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		}
		if (iv == 1) {
			// The offset -h/2 - h moves the popup up from the image's bottom edge; with an image
			// 200 px high it rises 300 px, so its top sits 100 px above the image's top.
			popupWindow.showAsDropDown(iv1, 0, -iv1.getHeight() / 2
					- iv1.getHeight());// 显示悬浮框,在图片的上方
		} else if (iv == 2) {
			popupWindow.showAsDropDown(iv2, 0, -iv2.getHeight() / 2
					- iv2.getHeight());// 显示悬浮框,在图片的上方
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

	}

	/**
	 * 拍照获取图片
	 */
	private void doCamera() {
		// Requires mounted external storage. The photo file is fixed here before launch because
		// the camera writes to EXTRA_OUTPUT and onActivityResult reads mCurrentPhotoFile rather
		// than the returned intent.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				if (PHOTO_DIR == null) {
					String photo_dir = AbFileUtil.getFullImageDownPathDir();
					if (AbStrUtil.isEmpty(photo_dir)) {
						showToast("存储卡不存在");
						return;
					} else {
						PHOTO_DIR = new File(photo_dir);
					}
				}
				// Named from the current millisecond time, so each shot gets its own file in
				// PHOTO_DIR.
				String mFileName = System.currentTimeMillis() + ".jpg";
				mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
						null);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mCurrentPhotoFile));
				startActivityForResult(intent, CAMERA_WITH_DATA);
			} catch (Exception e) {
				// Any exception while building or launching the intent, including no camera app
				// being found, ends here.
				showToast("未找到系统相机程序");
			}
		} else {
			showToast("没有可用的存储卡");
		}
	}

	/**
	 * 从相册获取图片
	 */
	private void doPhoto() {
		try {
			// Opens any app that returns image content; its result arrives under
			// PHOTO_PICKED_WITH_DATA.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			showToast("没有找到照片");
		}
	}

	/**
	 * 获取图片结果后的处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {

		// Canceled picks return early, leaving the slot, its bitmap and its flag unchanged.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA: {
			// 调用Gallery返回的
			if (mIntent != null) {
				Uri uri = mIntent.getData();
				// Content URIs go through getPath; a null path falls to the not-found toast below.
				String currentFilePath = getPath(uri);
				if (!AbStrUtil.isEmpty(currentFilePath)) {
					imagePath = currentFilePath;
					// popupWindow exists here because the pick was started from its buttons.
					popupWindow.dismiss();
					
					// The last path segment becomes the upload file name, e.g.
					// "/sdcard/DCIM/a.jpg" gives "a.jpg".
					String[] arr = imagePath.split("/");
					if (iv == 1) {
						b1 = getSmallBitmap(imagePath);
						if (b1 == null) {
							showToast("未在存储卡中找到这个文件");
							break;
						}
						// The placeholder animation stays until UploadFile's success handler swaps
						// in b1.
						iv1.setImageResource(R.anim.loading_animation);//将图片设置为图片帧动画

						 animationDrawable1 = (AnimationDrawable) iv1.getDrawable(); 	//获取AnimationDrawable对象
						 if(animationDrawable1 !=null){
						 animationDrawable1.setOneShot(false);	//是否设置只轮播一次，true：是
						 animationDrawable1.start();	//启动图片帧动画
						 }
						 
						UploadFile(convertIconToString(b1), arr[arr.length - 1]);

					} else if (iv == 2) {
						b2 = getSmallBitmap(imagePath);
						if (b2 == null) {
							showToast("未在存储卡中找到这个文件");
							break;
						}
						iv2.setImageResource(R.anim.loading_animation);//将图片设置为图片帧动画

						 animationDrawable2 = (AnimationDrawable) iv2.getDrawable(); 	//获取AnimationDrawable对象
						 if(animationDrawable2 !=null){
						 animationDrawable2.setOneShot(false);	//是否设置只轮播一次，true：是
						 animationDrawable2.start();	//启动图片帧动画
						 }
						UploadFile(convertIconToString(b2), arr[arr.length - 1]);
					}
				} else {
					showToast("未在存储卡中找到这个文件");
				}

			}
			break;
		}
		case CAMERA_WITH_DATA: {
			// 照相机程序返回的
			String currentFilePath = mCurrentPhotoFile.getPath();
			imagePath = currentFilePath;
			if (!AbStrUtil.isEmpty(currentFilePath)) {
				popupWindow.dismiss();
				
				String[] arr = imagePath.split("/");
				if (iv == 1) {
					b1 = getSmallBitmap(imagePath);
					if (b1 == null) {
						showToast("未在存储卡中找到这个文件");
						break;
					}
					iv1.setImageResource(R.anim.loading_animation);//将图片设置为图片帧动画

					 animationDrawable1 = (AnimationDrawable) iv1.getDrawable(); 	//获取AnimationDrawable对象
					 if(animationDrawable1 !=null){
					 animationDrawable1.setOneShot(false);	//是否设置只轮播一次，true：是
					 animationDrawable1.start();	//启动图片帧动画
					 }
					UploadFile(convertIconToString(b1), arr[arr.length - 1]);

				} else if (iv == 2) {
					b2 = getSmallBitmap(imagePath);
					if (b2 == null) {
						showToast("未在存储卡中找到这个文件");
						break;
					}
					iv2.setImageResource(R.anim.loading_animation);//将图片设置为图片帧动画

					 animationDrawable2 = (AnimationDrawable) iv2.getDrawable(); 	//获取AnimationDrawable对象
					 if(animationDrawable2 !=null){
					 animationDrawable2.setOneShot(false);	//是否设置只轮播一次，true：是
					 animationDrawable2.start();	//启动图片帧动画
					 }
					UploadFile(convertIconToString(b2), arr[arr.length - 1]);
				}
			} else {
				showToast("未在存储卡中找到这个文件");
			}
			break;
		}
		case CAMERA_CROP_DATA: {
			// 取得返回的图片路径
			if (mIntent != null) {
				// Records the "PATH" extra into imagePath and does nothing else with it.
				String path = mIntent.getStringExtra("PATH");
				imagePath = path;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 获取绝对路径
	 */
	public String getPath(Uri uri) {
		// Looks up the DATA column for the URI; URIs without an authority, such as plain file
		// URIs, return null.
		String[] projection = { MediaStore.Images.Media.DATA };
		String path = null;
		if (!AbStrUtil.isEmpty(uri.getAuthority())) {
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor == null ? -1 : cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// No cursor, column or row leaves path null, which the caller reports as not found.
			if (column_index >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}
		}
		return path;
	}

	/**
	 * 获取缩放后的Bitmap
	 */
	private Bitmap getSmallBitmap(String filePath) {
		// 以下为使用 BitmapFactory.Options.options.inSampleSize 参数进行图片压缩的代码实现
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass decodes only the dimensions into options, and the second decodes pixels
		// with the computed inSampleSize, so large photos are never loaded at full size. A file
		// that cannot be decoded yields null, which the callers report as not found.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 计算图片压缩率
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Uses the smaller rounded ratio of the two sides; e.g. 1920 wide by 2560 high gives
		// heightRatio round(3.2)=3 and widthRatio 4, so 3 is used. An image within 480x800 keeps
		// 1.
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值

			if (heightRatio < widthRatio)
				inSampleSize = heightRatio;
			else
				inSampleSize = widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Bitmap转换成Base64字符串
	 */
	public static String convertIconToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect and the encoded size
		// follows the decoded bitmap.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	// 上传文件，图片
	protected void UploadFile(String fileString, String fileName) {

		// slot copies iv now, so choosing the other slot before the reply arrives does not
		// misroute this result.
		MainServerRequest server = MainServerRequest.getInstance();
		final int slot = iv;
		server.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(JSONObject s) {
				try {
					// The result fills the slot that was picked when this upload started.
					if (s != null && s.has("ret") && s.getInt("ret") == 0) {
						if (slot == 1) {
							Pic1 = s.getString("result");
							isLoadPic1 = true;
							iv1.setImageBitmap(b1);
						} else if (slot == 2) {
							Pic2 = s.getString("result");
							isLoadPic2 = true;
							iv2.setImageBitmap(b2);
						}

						// Pics is rebuilt on any successful upload once both flags are set, so
						// replacing one photo updates the joined string.
						if (isLoadPic1 == true && isLoadPic2 == true)
							Pics = Pic1 + "," + Pic2;

					} else {
						// A missing or non-zero ret is reported through the analytics SDK, and the
						// slot's flag stays as it was.
						MobclickAgent.reportError(Register_AddCar.this, s.toString());// 友盟反馈
					}
					showToast(s.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String s) {
				Log.d("UploadFile", s);
				MobclickAgent.reportError(Register_AddCar.this, s);// 友盟反馈
				// Failure leaves the loading animation in place and the flag unchanged, so a slot
				// that never succeeded keeps submit blocked.
				AddBug.addBug(s);// 反馈
				showToast("上传失败");
			}
		});
		// The type is sent as the string "2".
		int filetype = 2;// 2-图片
		server.UploadFile(fileString, fileName, filetype + "");
	}

	/**
	 * Shows the bitmap in a full-screen dialog; tapping the image closes it.
	 */
	public void onThumbnailClick(Bitmap b) {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		ImageView imgView = getView(b);

		dialog.setContentView(imgView);

		dialog.show();

		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Builds an image view that fills the dialog in both directions; the LayoutParams class
	 * supplies only the width and height here.
	 */
	private ImageView getView(Bitmap b) {
		ImageView imgView = new ImageView(this);
		imgView.setLayoutParams(new DrawerLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		imgView.setImageBitmap(b);

		return imgView;

	}

}
