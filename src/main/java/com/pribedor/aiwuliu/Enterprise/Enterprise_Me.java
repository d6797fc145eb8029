/*
 * Enterprise user centre. On create it fetches the account from the server, caches it in settings
 * and fills the header from that cache. It also opens the info, password, about and goods screens,
 * and logs out after a confirmation dialog. Tapping the avatar opens a popup for camera or
 * gallery. The chosen image is downsampled, encoded as Base64 PNG and uploaded; the returned URL
 * is then registered as MinPic and merged into the cached user. Each server call sets its listener
 * on the instance returned by MainServerRequest.getInstance just before sending.
 */
package com.pribedor.aiwuliu.Enterprise;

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
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业中心
 */
public class Enterprise_Me extends AbsActivity implements OnClickListener {

	/**
	 * These match the platform result codes; onActivityResult compares resultCode against
	 * RESULT_OK (-1).
	 */
	public static final int RESULT_CANCELED = 0;//类型值
	public static final int RESULT_OK = -1;
	public static final int RESULT_FIRST_USER = 1;
	private TextView name_tv;
	private TextView cp_tv;
	private ImageView backImageView;
    private LinearLayout ssbb_ll;
	private LinearLayout meinfo_ll;
	private LinearLayout modify_pwd_ll;
	private LinearLayout about_ll;
	private ImageView head_iv;
	private Button loginout_btn;
	private EnterpriseObject user;
	private TextView state_tv;
	private TextView telephone_tv;
	private TextView status_tv;

    PopupWindow popupWindow;

	/**
	 * Set in doCamera before the camera starts and read back when the CAMERA_WITH_DATA result
	 * arrives, because the camera writes to this file instead of returning data.
	 */
	private File mCurrentPhotoFile;//照相机拍照得到的图片
	private AbImageDownloader mAbImageDownloader = null;
	
	/**
	 * Request codes that onActivityResult switches on to tell which picker replied.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;//用来标识从相册中选择图片
    private static final int CAMERA_CROP_DATA = 3022;//用来识别裁剪后返回的图片
    private static final int CAMERA_WITH_DATA = 3023;//用来标识拍照获取图片

    //调用照相机返回图片文件
	private File PHOTO_DIR = null;
	private String imagePath;
	/**
	 * Kept in a field so the upload success callback can show the same bitmap that was sent.
	 */
	private Bitmap smallBitmap;
	
	private AnimationDrawable animationDrawable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


        //下载器
		mAbImageDownloader = new AbImageDownloader(this);
		// Downloaded avatars are requested at 100x100.
		mAbImageDownloader.setWidth(100);
		mAbImageDownloader.setHeight(100);
		mAbImageDownloader.setType(1);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);

		setContentView(R.layout.enterprise_me);
		backImageView = (ImageView) findViewById(R.id.fanhuiImage);
		backImageView.setOnClickListener(this);
		initWidget();
	}
	
	private void initWidget(){
		head_iv = (ImageView) findViewById(R.id.head_iv);
        //名字
		name_tv = (TextView) findViewById(R.id.name_tv);
		//是否通过审核
		state_tv = (TextView) findViewById(R.id.state_tv);
		//货主标示
		status_tv = (TextView) findViewById(R.id.status_tv);
		//测评
		cp_tv = (TextView) findViewById(R.id.cp_tv);
		//手机
		telephone_tv = (TextView) findViewById(R.id.telephone_tv);

		//跳转其他界面控件
	    meinfo_ll = (LinearLayout) findViewById(R.id.meinfo_ll);
        ssbb_ll = (LinearLayout) findViewById(R.id.ssbb_ll);
		modify_pwd_ll = (LinearLayout) findViewById(R.id.modify_pwd_ll);
		about_ll = (LinearLayout) findViewById(R.id.about_ll);
		
		ssbb_ll.setOnClickListener(this);
		head_iv.setOnClickListener(this);
		meinfo_ll.setOnClickListener(this);
		modify_pwd_ll.setOnClickListener(this);
		about_ll.setOnClickListener(this);
		
		loginout_btn = (Button) findViewById(R.id.loginout_btn);
		loginout_btn.setOnClickListener(this);
		
	    // Called after every view is found, because the reply handler's init writes to those
	    // views.
	    getMyAcount();
	}
	
	
	private void getMyAcount() {
		showProgressDialog("加载中…");
		MainServerRequest msr = MainServerRequest.getInstance();
		msr.setListener(new MainServerListener() {
			
			@Override
			public void requestSuccess(JSONObject s) {
				try {
					// ret "0" means success. The first element of result is saved, and init then
					// reads it back from settings rather than from this JSON.
					if (s!=null && s.getString("ret").equals("0")) {

						JSONObject user = s.getJSONArray("result").getJSONObject(0);
						settings.saveUser(user);
						init();
					}else{
						//token过期
						if (isLoginTimeOut(s)) {
							finish();
						}else{
							init();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				removeProgressDialog();
			}
			
			@Override
			public void requestFailure(String s) {
				removeProgressDialog();
				showToast("请求失败！");
				Log.v("", s);
			}
		});
	
		msr.GetMyAcount(settings.getTokenKey());
		
	}

	/**
	 * 初始化 数据
	 */
	public void init() {

		try {
			// Reads the user from settings on every call. Each field is null-checked, so a missing
			// key leaves the layout's own text, and any exception is only logged.
			if (settings.getEnterpriseUser() != null) {
				user = settings.getEnterpriseUser();
				loadiImages(user.MinPic);
				if (user.ContactMen != null) {
					name_tv.setText(user.ContactMen);
				}
				status_tv.setText("（货主）");
				if (user.Telephone != null) {
					telephone_tv.setText(user.Telephone);
				}
				if (user.Audit != null) {
					if (user.Audit.equals("1")) {
						state_tv.setText("已审核");
					} else {
						state_tv.setText("未审核");
					}
				}
			}
		} catch (Exception ex) {
			Log.e("Exception", ex.getMessage());

		}
	}

	private void loadiImages(String imageUrl) {
		// Skips null, the literal "null" (how a JSON null is read by fromJson) and blank URLs, so
		// the view keeps its current image.
		if (imageUrl != null && !imageUrl.equals("null")
				&& imageUrl.trim().length() > 0) {
			mAbImageDownloader.display(head_iv, imageUrl);
		}
	}

	
	@Override
	public void onClick(View arg0) {
		// This handler also receives clicks from the popup's doPhoto_btn and doCamera_btn, because
		// initPopupWindow registers this activity on them.
		switch (arg0.getId()) {
		case R.id.fanhuiImage:
			finish();
			break;
		case R.id.meinfo_ll:
			startActivity(new Intent(Enterprise_Me.this, EnterpriseInfo.class));
			break;
		case R.id.head_iv:
			initPopupWindow();
			break;
		case R.id.modify_pwd_ll:
			startActivity(new Intent(Enterprise_Me.this, ModifyPasswordActivity.class));
			break;
		case R.id.about_ll:
			startActivity(new Intent(Enterprise_Me.this, AboutEnterprise.class));
			break;
		case R.id.loginout_btn:
			AlertDialog.Builder builder = new AlertDialog.Builder(Enterprise_Me.this);
			builder.setTitle("确认");
			builder.setMessage("是否确定退出？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					loginOut();
				}
			});
			// A null listener means 取消 just closes the dialog.
			builder.setNegativeButton("取消", null);
			builder.show();			
			break;
		case R.id.ssbb_ll:
			startActivity(new Intent(Enterprise_Me.this, Goods_Table.class));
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
	
	private void loginOut() {
		// Nothing is sent without a token. Any non-null reply clears the login flag and closes the
		// screen; a failure only removes the dialog and leaves the login flag as it was.
		if (settings.getTokenKey()!=null) {
			showProgressDialog("正在退出…");
			MainServerRequest serverRequest = MainServerRequest.getInstance();
			serverRequest.setListener(new MainServerListener() {
				
				@Override
				public void requestSuccess(JSONObject s) {
					if (s!=null) {
						settings.saveIsLogin(false);
						finish();
					}
					removeProgressDialog();
				}
				
				@Override
				public void requestFailure(String s) {
					removeProgressDialog();
				}
			});
			
			serverRequest.LoginOut(settings.getTokenKey());
		}
		
	}
	
	/**
         * 弹出结果选择窗口
	 */
	private void initPopupWindow(){
		// The popup is built once and reused on later avatar taps.
		if (popupWindow == null){
			View popView = mInflater.inflate(R.layout.listview_pop, null);
			// 拍照
			Button doCamera_btn = (Button) popView
					.findViewById(R.id.doCamera_btn);
			// 选择一张图片
			Button doPhoto_btn = (Button) popView
					.findViewById(R.id.doPhoto_btn);

			// 从相机获取
			doCamera_btn.setOnClickListener(this);
			doPhoto_btn.setOnClickListener(this);

			popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			// 需要设置一下此参数，点击外边可消失
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		}
		 
		// showAsDropDown measures from the anchor's bottom-left corner. With a 120px image the y
		// offset is -60-120+150 = -30, so the popup starts 30px above the image's bottom edge.
		popupWindow.showAsDropDown(head_iv,0,-head_iv.getHeight()/2-head_iv.getHeight() + 150);
		// These are set after showing, and update() applies them to the popup already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		
	}
	
	
	/**
	 * 相机拍照
	 */
	private void doCamera() {
		//跳转相机
		//判断是否挂载了SD卡
		String storageState = Environment.getExternalStorageState();		
		// The camera is launched only when external storage is mounted, since the photo file lives
		// there.
		if(storageState.equals(Environment.MEDIA_MOUNTED)){
			
			//创建一个文件夹
			try {
				if (PHOTO_DIR == null) {
					String photo_dir = AbFileUtil.getFullImageDownPathDir();
					if(AbStrUtil.isEmpty(photo_dir)){
						showToast("存储卡不存在");
						return;
					}else{
						PHOTO_DIR = new File(photo_dir);
					}

				}

				//文件名
				String mFileName = System.currentTimeMillis()+".jpg";
				mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
				
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
				//指定照相机拍照后的存放位置
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
				startActivityForResult(intent, CAMERA_WITH_DATA);
				
			} catch (Exception e) {
				// Any exception here, including no camera app being found, shows the same message.
				showToast("未找到系统相机程序");
			}
		}
		
		else{
			showToast("没有可用的存储卡");
		}
	}
	
	/**
	 * 从相册中取图片
	 */
	private void doPhoto() {
		try {  
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);				
			intent.setType("image/*");				
	        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        }
		catch(ActivityNotFoundException e) {  
			showToast("没有找到照片");
        }  
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		// Cancelled or failed results are ignored, leaving the avatar and popup as they were.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA: {
				//得到图片
				if(mIntent != null){
                    Uri uri = mIntent.getData();
                    // The content URI is resolved to a file path through MediaStore's DATA column;
                    // a null or empty path leads to the not-found toast.
                    String currentFilePath = getPath(uri);//获取到图片在SD卡中的路径

					if(!AbStrUtil.isEmpty(currentFilePath)){
						imagePath  = currentFilePath;
						
						popupWindow.dismiss();
						
						
						//获取文件名
						String[] arr = imagePath.split("/");

						
						smallBitmap = getSmallBitmap(imagePath);
						
						// The loading animation stays until the upload's reply: smallBitmap on
						// success, the stored avatar on failure. The cast requires this resource to be an AnimationDrawable.
						head_iv.setImageResource(R.anim.loading_animation);
						animationDrawable = (AnimationDrawable) head_iv.getDrawable();  
						if (animationDrawable != null) {
							animationDrawable.setOneShot(false);
							animationDrawable.start();
						}
						
						// The last path segment is sent as the file name; for example,
						// "/sdcard/DCIM/a.jpg" sends "a.jpg".
						UploadFile(convertIconToString(smallBitmap),arr[arr.length-1]);
					}else{
						showToast("未在存储卡中找到这个文件");
					}
				}
				break;
			}
			case CAMERA_WITH_DATA: {
				String currentFilePath = mCurrentPhotoFile.getPath();
				imagePath  = currentFilePath;
				if(!AbStrUtil.isEmpty(currentFilePath)){
					popupWindow.dismiss();
					
					//获取文件名
					String[] arr = imagePath.split("/");	

					smallBitmap = getSmallBitmap(imagePath);
					
					head_iv.setImageResource(R.anim.loading_animation);
					animationDrawable = (AnimationDrawable) head_iv.getDrawable();  
					if (animationDrawable != null) {
						animationDrawable.setOneShot(false);
						animationDrawable.start();
					}
					UploadFile(convertIconToString(smallBitmap),arr[arr.length-1]);
				}else{
					showToast("未在存储卡中找到这个文件");
				}
				break;
			}
			case CAMERA_CROP_DATA: {
				if(mIntent != null){			
					//获取文件名
					String path = mIntent.getStringExtra("PATH");					
					imagePath  = path;
					
					head_iv.setImageBitmap(getSmallBitmap(imagePath));
				}
				break;
			}
			default:
				break;
		}
	}
	
	/**
     * 获取图片在SD卡中的路径
     */
    public String getPath(Uri uri){
		String path = null;
		// A URI with no authority returns null, which the callers treat as a missing file.
		if(!AbStrUtil.isEmpty(uri.getAuthority())){
			String[] projection = { Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			// No cursor, column or row leaves path null.
			int column_index = cursor == null ? -1 : cursor.getColumnIndex(Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}
		}
		return path;
	}

    
    private Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// Both limits are 480, so small images load at full size and large ones are reduced.
		options.inSampleSize = calculateInSampleSize(options, 480, 480);

		// 使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

		return bitmap;
	}
    
    private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// For a 2448 by 3264 photo, heightRatio = round(5.1) = 5 and widthRatio = round(6.8) = 7,
		// so inSampleSize is 5. An image no larger than 480 on both sides keeps 1.
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
    
	public static String convertIconToString(Bitmap bitmap)
	{
		// 将Bitmap转换成字符串
		String string = null;
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 does not shrink the output; size is
		// controlled only by the earlier downsampling.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		string = Base64.encodeToString(bytes, Base64.DEFAULT);
		return string;
	}
	
    
	protected	void	UploadFile(String fileString,String	fileName)	{		
		MainServerRequest server	=	MainServerRequest.getInstance();		
		server.setListener(new MainServerListener() {
			
			@Override
			public void requestSuccess(JSONObject s) {
				try {
					// getInt accepts both 0 and "0", unlike getMyAcount's string comparison. The
					// new bitmap is shown only here, replacing the loading animation.
					if(s!=null&&s.has("ret")&&s.getInt("ret") == 0){
						head_iv.setImageBitmap(smallBitmap);
						// result holds the uploaded image's URL, which UpMiniPic then registers as
						// the user's avatar.
						String headImageUrl = s.getString("result");
						UpMiniPic(settings.getTokenKey(),headImageUrl);
					}else{
						showToast(s.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void requestFailure(String s) {
				Log.d("UploadFile", s);
				showToast("头像上传失败");
				// Back to the avatar shown before the upload.
				head_iv.setImageResource(R.drawable.image_no);
				init();
			}
		});
		//3:企业
		server.UploadFile(fileString, fileName,"3");
	}

    private void UpMiniPic(String tokenKey, String imageUrl) {

		MainServerRequest server = MainServerRequest.getInstance();
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject s) {
				try {
					// On success the new URL is merged into a JSON copy of the user loaded by
					// init, and the copy is saved. If init never set user, the save and the toast
					// are skipped.
					if(s.getInt("ret")==0){
						if (user != null) {
							JSONObject userObject = new JSONObject(user.toJson());
							userObject.put("MinPic", imageUrl);
							settings.saveUser(userObject);
							showToast("头像上传成功");
						}
					}else{
						//token过期
						if (isLoginTimeOut(s)) {
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failure here is ignored: the new bitmap stays on screen, but the stored MinPic
			// keeps its old value.
			@Override
			public void requestFailure(String s) {

			}
		});

		server.UpMiniPic(settings.getTokenKey(),imageUrl);

	}

}
