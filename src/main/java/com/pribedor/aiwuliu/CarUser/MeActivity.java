/*
 * Shows the signed-in user's profile screen and lets the user change the avatar or log out. On
 * start it fetches the account from the server, stores the first result record in settings, and
 * initData fills the views from that stored record by role (1 driver, 2 fleet owner). If the fetch
 * fails it falls back to the record already stored. Tapping the avatar opens a popup whose camera
 * or gallery button starts another app for a result. onActivityResult downsamples the picture,
 * Base64-encodes it and uploads it with UploadFile. On success UpMiniPic links the returned URL to
 * the account and writes it back into the stored record.
 */
package com.pribedor.aiwuliu.CarUser;

import android.app.AlertDialog;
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.loopj.android.http.Base64;
import com.pribedor.aiwuliu.AboutEnterprise;
import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.ModifyPasswordActivity;
import com.pribedor.aiwuliu.Order.OrderActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;
import com.pribedor.aiwuliu.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MeActivity extends AbsActivity implements View.OnClickListener{

	/**
	 * Request codes that onActivityResult uses to tell apart results returned from the camera, a
	 * crop screen and the gallery picker.
	 */
	private static final int CAMERA_CROP_DATA = 3022;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Same values as the framework's Activity result constants, so onActivityResult compares
	 * against the codes the system actually returns.
	 */
	public static final int RESULT_OK = -1;
	public static final int RESULT_CANCELED = 0;
	public static final int RESULT_FIRST_USER = 1;

	/**
	 * File the camera app is told to write into. doCamera sets it before launching,
	 * onActivityResult reads it, and it is carried across re-creation through the saved state.
	 */
	private File mCurrentPhotoFile;
	private String imagePath;
	/**
	 * Downsampled picture held between starting an upload and its success callback, which puts it
	 * into head_iv.
	 */
	private Bitmap smallBitmap;

	PopupWindow popupWindow;
	private ImageView head_iv;// 头像
	private TextView name_tv;// 姓名
	private TextView status_tv;// 状态（司机/车主）
	private TextView state_tv;//审核状态
	private TextView telephone_tv;// 联系电话
	private TextView cp_tv;// 车牌号/车队名称
	private AbImageDownloader mAbImageDownloader = null;
	private LinearLayout meinfo_ll, pdjl_ll, phjl_ll, mycars_ll, modify_pwd_ll;
	private LinearLayout about_ll;
	private Button loginout_btn;
	private ImageView backImageView;
	/**
	 * Resolved on the first camera use, then reused for later shots.
	 */
	private File PHOTO_DIR = null;
	private AnimationDrawable animationDrawable = null;

	// 如果是司机角色
	private CarObject car;

	// 如果是车主角色
	private UserObject user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The downloader must be set up before initWidget runs, because initWidget leads through
		// getMyAcount and initData to loadiImages, which uses it.
		mAbImageDownloader = new AbImageDownloader(this);
		mAbImageDownloader.setWidth(100);
		mAbImageDownloader.setHeight(100);
		mAbImageDownloader.setType(1);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
		setContentView(R.layout.activity_me);

		backImageView = (ImageView) findViewById(R.id.fanhuiImage);
		backImageView.setOnClickListener(this);
		// The camera's file outlives this screen when the system re-creates it for the result.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("mCurrentPhotoFile");
		}
		initWidget();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate under the same key.
		outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
	}

	private void initWidget() {
		head_iv = (CircleImageView) findViewById(R.id.head_iv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		state_tv = (TextView) findViewById(R.id.state_tv);
		status_tv = (TextView) findViewById(R.id.status_tv);
		cp_tv = (TextView) findViewById(R.id.cp_tv);
		telephone_tv = (TextView) findViewById(R.id.telephone_tv);
		meinfo_ll = (LinearLayout) findViewById(R.id.meinfo_ll);
		pdjl_ll = (LinearLayout) findViewById(R.id.pdjl_ll);
		phjl_ll = (LinearLayout) findViewById(R.id.phjl_ll);
		mycars_ll = (LinearLayout) findViewById(R.id.mycars_ll);
		modify_pwd_ll = (LinearLayout) findViewById(R.id.modify_pwd_ll);
		about_ll=(LinearLayout) findViewById(R.id.about_ll);
		head_iv.setOnClickListener(this);
		meinfo_ll.setOnClickListener(this);
		pdjl_ll.setOnClickListener(this);
		phjl_ll.setOnClickListener(this);
		mycars_ll.setOnClickListener(this);
		modify_pwd_ll.setOnClickListener(this);
		about_ll.setOnClickListener(this);
		loginout_btn = (Button) findViewById(R.id.loginout_btn);
		loginout_btn.setOnClickListener(this);
		// Called last so every view field is bound before initData writes to it.
		getMyAcount();
	}

	/** 获取个人资料 */
	private void getMyAcount() {
		showProgressDialog("加载中…");
		MainServerRequest msr = MainServerRequest.getInstance();
		// Each request registers its own listener on the request object just before the call is
		// issued.
		msr.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject response) {
				try {
					// 没有过期
					if (response != null && response.getString("ret").equals("0")) {
						JSONObject user = response.getJSONArray("result").getJSONObject(0);
						settings.saveUser(user);
						initData();
					} else if (isLoginTimeOut(response)) {
						finish();
					} else {
						initData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					initData();
				}
				removeProgressDialog();
			}

			@Override
			public void requestFailure(String message) {
				removeProgressDialog();
				showToast("请求失败！");
				Log.v("", message);
			}
		});
		msr.GetMyAcount(settings.getTokenKey());
	}

	/**
	 * Role 1 reads the driver record and role 2 reads the fleet-owner record. Any other role, or a
	 * missing record, leaves every view untouched. The text "null" is treated the same as a
	 * missing value and shown as blank. A null Audit leaves the review state text as it was.
	 */
	private void initData() {
		try {
			// 司机角色
			if (settings.getRoleId() == 1) {

				car = settings.getCarUser();
				if (car != null) {
					loadiImages(car.MinPic);
					if (car.ContactMen != null && !car.ContactMen.equals("null")) {
						name_tv.setText(car.ContactMen);
					} else {
						name_tv.setText("");
					}
					status_tv.setText("（司机）");
					// Drivers lose both the my-trucks and the order-record rows. Owners below lose
					// only the order-record row.
					mycars_ll.setVisibility(View.GONE);
					pdjl_ll.setVisibility(View.GONE);
					if (car.Telephone != null && !car.Telephone.equals("null")) {
						telephone_tv.setText(car.Telephone);
					} else {
						telephone_tv.setText("");
					}
					if (car.PlateNumber != null && !car.PlateNumber.equals("null")) {
						cp_tv.setText(car.PlateNumber);
					} else {
						cp_tv.setText("");
					}
					if (car.Audit != null) {
						if (car.Audit.equals("1")) {
							state_tv.setText("已审核");
						} else {
							state_tv.setText("未审核");
						}
					}
				}
			}
			// 车主角色
			else if (settings.getRoleId() == 2) {
				if (settings.getTruckTeamUser() != null) {
					user = settings.getTruckTeamUser();
					if (user != null) {
						loadiImages(user.MinPic);
						if (user.ContactMen != null && !user.ContactMen.equals("null")) {
							name_tv.setText(user.ContactMen);
						} else {
							name_tv.setText("");
						}
						status_tv.setText("（车主）");
						pdjl_ll.setVisibility(View.GONE);
						if (user.Telephone != null && !user.Telephone.equals("null")) {
							telephone_tv.setText(user.Telephone);
						} else {
							telephone_tv.setText("");
						}
						if (user.TruckTeamName != null && !user.TruckTeamName.equals("null")) {
							cp_tv.setText(user.TruckTeamName);
						} else {
							cp_tv.setText("");
						}
						if (user.Audit != null) {
							if (user.Audit.equals("1")) {
								state_tv.setText("已审核");
							} else {
								state_tv.setText("未审核");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
	}

	// 加载小图
	private void loadiImages(String url) {
		// 显示图像
		if (url != null && !url.equals("null") && url.trim().length() > 0) {
			mAbImageDownloader.display(head_iv, url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuiImage:
			finish();
			break;
		case R.id.meinfo_ll:
			startActivity(new Intent(MeActivity.this, MeInfoActivity.class));
			break;
		case R.id.head_iv:// 更换头像
			initPopupWindow();
			break;
		case R.id.pdjl_ll:
			startActivity(new Intent(MeActivity.this, OrderActivity.class));
			break;
		case R.id.phjl_ll:
			startActivity(new Intent(MeActivity.this, AllotRecoed.class));
			break;
		case R.id.mycars_ll:
			startActivity(new Intent(MeActivity.this, MyTruck.class));
			break;
		case R.id.modify_pwd_ll:
			startActivity(new Intent(MeActivity.this, ModifyPasswordActivity.class));
			break;
		case R.id.about_ll:
			startActivity(new Intent(MeActivity.this, AboutEnterprise.class));
			break;
		case R.id.loginout_btn:
			// Logout happens only after the user confirms. Cancel just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(MeActivity.this);
			builder.setTitle("确认");
			builder.setMessage("是否确定退出？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					loginOut();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		case R.id.doPhoto_btn:
			doPhoto();
			break;
		case R.id.doCamera_btn:
			doCamera();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs only when a token is stored. A non-null reply clears the login flag and closes the
	 * screen. A null reply or a failure only removes the progress dialog, so the user stays logged
	 * in.
	 */
	private void loginOut() {
		if (settings.getTokenKey() != null) {
			showProgressDialog("正在退出…");
			MainServerRequest serverRequest = MainServerRequest.getInstance();
			serverRequest.setListener(new MainServerListener() {

				@Override
				public void requestSuccess(JSONObject response) {
					if (response != null) {
						settings.saveIsLogin(false);
						finish();
					}
					removeProgressDialog();
				}

				@Override
				public void requestFailure(String message) {
					removeProgressDialog();
				}
			});
			serverRequest.LoginOut(settings.getTokenKey());
		}
	}

	// 更换头像弹出框
	private void initPopupWindow() {
		// The popup is built once and reused on later taps.
		if (popupWindow == null) {
			View popView = mInflater.inflate(R.layout.listview_pop, null);
			Button doCamera_btn = (Button) popView.findViewById(R.id.doCamera_btn);
			Button doPhoto_btn = (Button) popView.findViewById(R.id.doPhoto_btn);
			doCamera_btn.setOnClickListener(this);
			doPhoto_btn.setOnClickListener(this);
			popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		}

		// The y offset moves the popup up from the anchor's bottom edge. For a 200px-high avatar
		// it is -100-200+150 = -150, so the popup's top lands 50px below the avatar's top.
		popupWindow.showAsDropDown(head_iv, 0, (-(head_iv.getHeight() / 2) - head_iv.getHeight()) + 150);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	// 拍照
	private void doCamera() {
		String status = Environment.getExternalStorageState();
		// The capture needs mounted external storage for the output file.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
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
				// The current time in milliseconds names each capture, so a new shot does not
				// reuse an earlier file name.
				String mFileName = System.currentTimeMillis() + ".jpg";
				mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
				// The file is chosen here, before launch, because with EXTRA_OUTPUT the picture
				// arrives in that file rather than in the result Intent.
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
				startActivityForResult(intent, CAMERA_WITH_DATA);
			} catch (Exception e) {
				// Covers the case where no app can handle the capture Intent, as well as any other
				// failure while preparing the file.
				showToast("未找到系统相机程序");
			}
		} else {
			showToast("没有可用的存储卡");
		}
	}

	// 相册
	private void doPhoto() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			showToast("没有找到照片");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		// Cancelled or failed pickers return here and change nothing, and the popup stays open.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			// 照相机程序返回
			imagePath = mCurrentPhotoFile.getPath();
			if (AbStrUtil.isEmpty(imagePath)) {
				showToast("未在存储卡中找到这个文件");
			} else {
				if (popupWindow != null) popupWindow.dismiss();
				// The last path segment becomes the upload file name. For example, "/a/b/123.jpg"
				// gives "123.jpg".
				String[] arr = imagePath.split("/");
				smallBitmap = getSmallBitmap(imagePath);
				if (smallBitmap == null) {
					showToast("未在存储卡中找到这个文件");
					// A file that cannot be decoded leaves the popup dismissed and the avatar
					// unchanged.
					break;
				}

				// A looping loading animation replaces the avatar until the upload answers:
				// smallBitmap is shown on success, the stored avatar again on failure.
				head_iv.setImageResource(R.anim.loading_animation);
				animationDrawable = (AnimationDrawable) head_iv.getDrawable();
				if (animationDrawable != null) {
					// 是否只播放一遍
					animationDrawable.setOneShot(false);
					animationDrawable.start();
				}

				UploadFile(convertIconToString(smallBitmap), arr[arr.length - 1]);

			}
			break;

		case CAMERA_CROP_DATA:
			if (mIntent != null) {
				// This result is shown straight from the "PATH" extra and is not uploaded.
				String path = mIntent.getStringExtra("PATH");
				imagePath = path;
				head_iv.setImageBitmap(getSmallBitmap(imagePath));
			}
			break;

		case PHOTO_PICKED_WITH_DATA:
			if (mIntent != null) {
				Uri uri = mIntent.getData();
				// The gallery returns a content Uri, which is turned into a file path so it can be
				// decoded like a camera file.
				String currentFilePath = getPath(uri);
				if (AbStrUtil.isEmpty(currentFilePath)) {
					showToast("未在存储卡中找到这个文件");
				} else {
					imagePath = currentFilePath;
					if (popupWindow != null) popupWindow.dismiss();
					String[] arr = imagePath.split("/");
					smallBitmap = getSmallBitmap(imagePath);
					if (smallBitmap == null) {
						showToast("未在存储卡中找到这个文件");
						break;
					}

					head_iv.setImageResource(R.anim.loading_animation);
					animationDrawable = (AnimationDrawable) head_iv.getDrawable();
					if (animationDrawable != null) {
						// 是否只播放一遍
						animationDrawable.setOneShot(false);
						animationDrawable.start();
					}

					UploadFile(convertIconToString(smallBitmap), arr[arr.length - 1]);

				}
			}

			break;
		}
	}

	// 根据Uri得到绝对路径
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		String path = null;
		// A Uri with no authority is not queried, and the null path it returns, as when the query
		// finds no cursor or no row, leads to the "file not found" toast.
		if (!AbStrUtil.isEmpty(uri.getAuthority())) {
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) path = cursor.getString(column_index);
			}
		}
		return path;
	}

	/**
	 * Decodes in two passes. The first pass reads only the dimensions and returns no pixels. The
	 * second decodes at the chosen sample size. A missing or undecodable file gives null, which
	 * callers report as not found.
	 */
	private Bitmap getSmallBitmap(String filePath) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, 480, 480);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Picks the smaller of the two rounded ratios so the shorter side stays near the target. For
	 * example, 1920x1080 against 480x480 gives a height ratio of round(2.25)=2 and a width ratio
	 * of round(4)=4. The result is 2, so decoding yields about 960x540.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// Images already within 480 on both sides decode at full size.
		if (height > reqHeight || width > reqWidth) {

			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 把图片转成为Base64的串
	 */
	public static String convertIconToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 将bitmap压缩成PNG编码，质量为100%存储
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] appicon = baos.toByteArray();// 转为byte数组
		return Base64.encodeToString(appicon, Base64.DEFAULT);
	}

	// 上传文件
	protected void UploadFile(String fileString, String fileName) {
		MainServerRequest server = MainServerRequest.getInstance();
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject response) {
				try {
					if (response != null && response.has("ret") && response.getInt("ret") == 0) {
						head_iv.setImageBitmap(smallBitmap);
						String headImageUrl = response.getString("result");
						UpMiniPic(settings.getTokenKey(), headImageUrl);
					} else {
						// The stored avatar comes back in place of the loading animation.
						head_iv.setImageResource(R.drawable.image_no);
						initData();
						showToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String message) {
				Log.d("UploadFile", message);
				head_iv.setImageResource(R.drawable.image_no);
				initData();
				showToast("请求失败！");
			}
		});
		server.UploadFile(fileString, fileName, "3");
	}

	// 上传头像
	private void UpMiniPic(String tokenKey, final String imageUrl) {
		MainServerRequest server = MainServerRequest.getInstance();
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject response) {
				try {
					if (response.getInt("ret") == 0) {
						if (settings.getRoleId() == 1 && car != null) {
							JSONObject userObject = new JSONObject(car.toJson());
							userObject.put("MinPic", imageUrl);
							settings.saveUser(userObject);
						} else if (settings.getRoleId() == 2 && user != null) {
							JSONObject userObject = new JSONObject(user.toJson());
							userObject.put("MinPic", imageUrl);
							settings.saveUser(userObject);
						}
						showToast("头像上传成功");
					} else if (isLoginTimeOut(response)) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String message) {
				// A failure at this step restores the stored avatar, although the file upload
				// itself already succeeded.
				head_iv.setImageResource(R.drawable.image_no);
				initData();
				showToast("请求失败！");
			}
		});
		server.UpMiniPic(settings.getTokenKey(), imageUrl);
	}
}
