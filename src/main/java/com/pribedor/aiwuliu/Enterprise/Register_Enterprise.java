/*
 * Runs the shipper registration screen: the user fills in company, ID card, contact, phone and
 * password fields, picks an industry from a server list, uploads up to three document photos and
 * both sides of an ID card, and submits. Photos come from the camera or gallery through
 * onActivityResult, are scaled down, PNG-encoded to Base64 and sent by UploadFile, whose callback
 * stores the returned ids in Pic and IdentityCardPics. Submitting first checks every field
 * locally, then asks the server to verify the SMS code, and only on success fills obj and sends it
 * through onRequest. Every server call uses the shared MainServerRequest instance and sets its
 * listener just before the request. The fields indexImage and indexIdCardImage carry the chosen
 * photo slot from the popup, through doImage, to the upload callback.
 */
package com.pribedor.aiwuliu.Enterprise;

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
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.pribedor.aiwuliu.AI_Protocol;
import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.LoginActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;
import com.pribedor.aiwuliu.view.unit.IdcardValidator;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register_Enterprise extends AbsActivity implements View.OnClickListener{
	
	private TextView titleText,registerText;
	private ImageView back,iv1,iv2,iv3,id_card_iv1,id_card_iv2;
	private EditText Enterprise_Name,Enterprise_address,id_card_et,
	Enterprise_Contacts,Enterprise_Phone,Enterprise_pwd,Enterprise_pwd2,
	Enterprise_Code;
	private TextView Enterprise_Industry,Enterprise_Industry_Id,Code;
	private View Enterprise_End;
	/**
	 * Snapshots of the form text, taken when the code button or the submit button is pressed, so
	 * the verification callback later reads these rather than the live views.
	 */
	private String E_Name,E_address,E_id_card,E_Contacts,E_Phone,E_pwd,E_pwd2,E_Code;
	private CheckBox checkbox;
	private String TypeId;
	
	PopupWindow popupWindow;
	private Button id_card_btn;
	private Button Enterprise_DataImg;
	private Bitmap dataBitmap1,dataBitmap2,dataBitmap3,idCardFrontBitmap,idCardBackBitmap;
	/**
	 * Registration payload, filled only after the server accepts the SMS code, then serialized by
	 * onRequest.
	 */
	private JSONObject obj = new JSONObject();
	/**
	 * Counts successful document uploads: 0, 1 and 2 pick iv1, iv2 and iv3 in doImage, and it
	 * rises only in the upload success callback, so a failed upload leaves the same slot for the
	 * next pick.
	 */
	private int indexImage = 0;//用于上传图片，保存在服务器的张数
	/**
	 * -1 means a document photo is being taken, 0 the ID front and 1 the ID back; initPopupWindow
	 * sets it before the camera or gallery opens.
	 */
	private int indexIdCardImage = -1;//用于上传身份证图片，保存在服务器的张数
	/**
	 * Comma-joined ids returned by the server for document uploads, in upload order, for example
	 * "a" and then "a,b".
	 */
	private String Pic = ""; 
	/**
	 * Holds "front" after the first ID upload and "front,back" after both; submission requires the
	 * comma.
	 */
	private String IdentityCardPics = ""; 
	
	private boolean isGetCode = false;
	
	/**
	 * Runs on the main thread; the upload failure callback sends what 2, which shows the
	 * upload-failed toast.
	 */
	protected Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showToast("文件上传成功");
				break;
			case 2:
				showToast("文件上传失败");
				break;
			
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_enterprise);
		titleText=(TextView)findViewById(R.id.titleText);
		titleText.setText("货主注册");  
		
		back=(ImageView)findViewById(R.id.fanhuiImage);
		back.setOnClickListener(this);
		
		Enterprise_Name=(EditText)findViewById(R.id.Enterprise_Name);
		Enterprise_address=(EditText)findViewById(R.id.Enterprise_address);
		id_card_et=(EditText)findViewById(R.id.id_card_et);
		Enterprise_DataImg=(Button)findViewById(R.id.Enterprise_DataImg);
		Enterprise_DataImg.setOnClickListener(this);
		id_card_btn=(Button)findViewById(R.id.id_card_btn);
		id_card_btn.setOnClickListener(this);
		
		Enterprise_Contacts=(EditText)findViewById(R.id.Enterprise_Contacts);
		Enterprise_Phone=(EditText)findViewById(R.id.Enterprise_Phone);
		Enterprise_pwd=(EditText)findViewById(R.id.Enterprise_pwd);
		Enterprise_pwd2=(EditText)findViewById(R.id.Enterprise_pwd2);
		Enterprise_Code=(EditText)findViewById(R.id.Enterprise_Code);
		
		Enterprise_Industry=(TextView)findViewById(R.id.Enterprise_Industry);
		Enterprise_Industry_Id=(TextView)findViewById(R.id.Enterprise_Industry_Id);
		Enterprise_Industry.setOnClickListener(this);
		
		Enterprise_End=findViewById(R.id.Enterprise_End);
		Enterprise_End.setOnClickListener(this);
		
		iv1=(ImageView)findViewById(R.id.iv1);
		iv1.setOnClickListener(this);
		iv2=(ImageView)findViewById(R.id.iv2);
		iv2.setOnClickListener(this);
		iv3=(ImageView)findViewById(R.id.iv3);
		iv3.setOnClickListener(this);
		
		id_card_iv1=(ImageView)findViewById(R.id.id_card_iv1);
		id_card_iv1.setOnClickListener(this);
		id_card_iv2=(ImageView)findViewById(R.id.id_card_iv2);
		id_card_iv2.setOnClickListener(this);
		
		Code =(TextView)findViewById(R.id.SMS_Code);
		Code.setOnClickListener(this);
		
		checkbox=(CheckBox)findViewById(R.id.checkbox);
		
		registerText= (TextView)findViewById(R.id.registerText);
		registerText.setOnClickListener(this);
		// Three-minute countdown that ticks each second; it is built here so sendCode can start it
		// once the server has sent the code.
		timeCount = new TimeCount(180000, 1000);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown, which would otherwise keep calling onTick and onFinish on this
		// screen's views after it is destroyed.
		timeCount.cancel();
		super.onDestroy();
	}
	
	/**
	 * Accepts 2 to 16 characters, each a CJK ideograph in the given range, an ASCII letter, a
	 * digit or an underscore; "ab" passes, "a" and "a b" fail.
	 */
	public static boolean EnameFormat(String Ename) {
		Pattern pattern = null;
		Matcher mc = null;
		pattern = Pattern.compile("^[\u4E00-\u9FA5A-Za-z0-9_]{2,16}$");
		mc = pattern.matcher(Ename);
		return mc.matches();
	}
	
	private static boolean passwordFormat(String password){
		//密码是6-15位数字、英文字母之一，可有含!#$%^&*.~@这10个字符
		Pattern pattern = null;
		Matcher mc = null;
		pattern = Pattern.compile("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~]{6,15}$");
		mc = pattern.matcher(password);
		return mc.matches();
	}
	
	/**
	 * 判断手机号码格式
	 * 
	 * @param mobiles
	 * @return boolean
	 */
	public static boolean isMobileNO(String mobiles) {

		// Needs exactly eleven digits with a leading 1: "12345678901" passes, while the ten-digit
		// "1234567890" and a number starting with 2 fail.
		Pattern p = Pattern.compile("^(1)\\d{10}$");
		Matcher m = p.matcher(mobiles);

		return m.matches();
	}
	
	/**
	 * Sends obj as the registration request; on ret "0" the server message is shown in a dialog
	 * whose OK button opens the login screen and closes this one, and any other ret shows the
	 * message prefixed with a failure label.
	 */
	private void onRequest() {
		try {
			MainServerRequest request = MainServerRequest.getInstance();
			request.setListener(new MainServerListener() {

				@Override
				public void requestSuccess(JSONObject s) {
					try {
						if (s != null && s.getString("ret").equals("0")) {
							new AlertDialog.Builder(Register_Enterprise.this)
							.setTitle("系统提示")
							.setMessage(s.getString("msg").toString())
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent=new Intent(Register_Enterprise.this,LoginActivity.class);
									startActivity(intent);
									finish();
								}
							}).show();
						} else {
							new AlertDialog.Builder(Register_Enterprise.this)
							.setTitle("系统提示")
							.setMessage("失败："+ s.getString("msg"))
							.setPositiveButton("确定", null).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				

				}
				
				@Override
				public void requestFailure(String s) {
					showToast("请求失败");
				}
			});
			// obj must already be filled, which the SMS verification callback in onClick does
			// right before calling here.
			request.RegisterCompany(obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Parallel lists from the industry request: index i of listName and of listId describe the
	 * same industry.
	 */
	private ArrayList<String> listName,listId;
	private ListView listView;
	private void getIndustryInList(){
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject s) {
				try {
					// The lists are rebuilt on every successful fetch, so each tap on the industry
					// field shows the current server list.
					if (s.getString("ret").equals("0")) {
						JSONArray array = s.getJSONArray("result");
						listName = new ArrayList<String>();
						listId = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							listId.add(array.getJSONObject(i).getString("Id"));
							listName.add(array.getJSONObject(i).getString("Name"));
						}
						// The dialog is shown only for a list that came.
						showSelectDialog(Enterprise_Industry,Enterprise_Industry_Id);
					} else {
						showToast("行业列表,获取失败："+ s.getString("msg"));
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
		request.GetIndustryInList();
			
	}
	
	private View SelectDialogView;
	/**
	 * The dialog view and its ListView are inflated once and reused, but a new adapter is built
	 * each time from the current listName; tapping a row copies its name into select and its id
	 * into select_id and closes the dialog.
	 */
	public  void showSelectDialog(final TextView select,final TextView select_id) {

		if (SelectDialogView == null) {
			SelectDialogView = mInflater.inflate(R.layout.select_dialog_view,
					null);
			listView = (ListView) SelectDialogView.findViewById(R.id.listView1);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner, listName);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select.setText(listName.get(position));
				// The hidden id view is what submission checks and sends as IndustryIn, so a name
				// without an id counts as no industry chosen.
				select_id.setText(listId.get(position));
				removeDialog();
			}
		});

		showDialog(2, SelectDialogView);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuiImage:
			finish();
			break;
		// The camera and gallery buttons live in the popup from initPopupWindow, which registers
		// this activity as their listener.
		case  R.id.doPhoto_btn:
			doPhoto();
			break;
		case  R.id.doCamera_btn:
			doCamera();
			break;
			
		case R.id.iv1:
			// A thumbnail that already has a bitmap opens it full screen; an empty one opens the
			// photo source popup instead.
			if(dataBitmap1!=null) {
				onThumbnailClick(dataBitmap1);
			}else{
				initPopupWindow(1);
				}
			break;
		case R.id.iv2:
			if(dataBitmap2!=null) {
				onThumbnailClick(dataBitmap2);
			}else{
				initPopupWindow(1);
				}
			break;
			
		case R.id.registerText:
			startActivity(new Intent(this, AI_Protocol.class));
			break;
			
		case R.id.Enterprise_DataImg: //资料图片
			initPopupWindow(1);
			break;
		case R.id.iv3:
			if(dataBitmap3!=null) {
				onThumbnailClick(dataBitmap3);
			}else{
				initPopupWindow(1);
				}
			break;
		case R.id.id_card_btn://身份证照片
			initPopupWindow(2);
			break;
		case R.id.id_card_iv1: //身份证正面
			if(idCardFrontBitmap!=null) {
				onThumbnailClick(idCardFrontBitmap);
			}else{
				initPopupWindow(2);
				}
			break;
		case R.id.id_card_iv2: //身份证背面
			if(idCardBackBitmap!=null) {
				onThumbnailClick(idCardBackBitmap);
			}else{
				initPopupWindow(2);
				}
			break;
			
		case R.id.Enterprise_Industry: //行业列表
			getIndustryInList();
			break;	
			
		case R.id.SMS_Code: //发送验证码
			// The phone number is checked here too, so no code request goes out for a malformed
			// number.
			E_Phone = Enterprise_Phone.getText().toString();
			if (isMobileNO(E_Phone)) {
				sendCode();
			} else {
				showToast("请输入正确的手机号码");
			}
			break;	
			
		case R.id.Enterprise_End://完成提交
			E_Name = Enterprise_Name.getText().toString();
			E_address =Enterprise_address.getText().toString();
			E_id_card =id_card_et.getText().toString();
			E_Contacts =Enterprise_Contacts.getText().toString();
			
			E_Phone = Enterprise_Phone.getText().toString();
			E_pwd = Enterprise_pwd.getText().toString();
			E_pwd2 = Enterprise_pwd2.getText().toString();
			E_Code = Enterprise_Code.getText().toString();
			
			// The checks run in this order and only the first failing one shows a toast; the
			// request below is sent only when all pass.
			if(TextUtils.isEmpty(E_Name)||E_Name.length()<2||E_Name.length()>16||!EnameFormat(E_Name)){
				showToast("名称不符合规范，2-16个中英文字符、数字");
				return;
			}else if(TextUtils.isEmpty(E_address)){
				showToast("请输入企业地址");
				return;
			}else if(!new IdcardValidator().isValidatedAllIdcard(E_id_card)){
				showToast("身份证格式不正确");
				return;
			}else if(TextUtils.isEmpty(Enterprise_Industry_Id.getText())){
				showToast("请选择行业");
				return;
			}else if(TextUtils.isEmpty(E_Contacts)){
				showToast("请输入联系人");
				return;
			}else if(TextUtils.isEmpty(E_pwd)||!passwordFormat(E_pwd)){
				showToast("密码格式是6-15位英文字符、数字");
				return;
			}else if(TextUtils.isEmpty(E_pwd2)||!E_pwd.equals(E_pwd2)){
				showToast("登录密码设置不一致");
				return;
			}else if(!checkbox.isChecked()){
				showToast("请阅读且同意注册协议内容,方可完成注册");
				return;
			}else if(!isMobileNO(E_Phone)){
				showToast("请输入正确的手机号码");
			}else if(indexImage == 0){
				showToast("请上传原件");
			}else if(!IdentityCardPics.contains(",")){
				showToast("请上传身份证原件正、反面");
			}else{
					// The SMS code is verified by the server first; the registration itself is
					// sent only from this callback, once ret is "0".
					MainServerRequest request = MainServerRequest.getInstance();
					request.setListener(new MainServerListener() {

						@Override
						public void requestSuccess(JSONObject s) {
							try {
								if(s.getString("ret").equals("0")){
									obj.put("Name",E_Name);
									obj.put("Address",E_address);
									obj.put("IdentityCard",E_id_card);
									obj.put("ContactMen",E_Contacts);
									obj.put("Telephone", E_Phone);
									obj.put("Password", E_pwd);
									obj.put("IndustryIn", Enterprise_Industry_Id.getText());
									// Licence is always sent empty; the uploaded document ids
									// travel in pics.
									obj.put("Licence", "");
									obj.put("IdentityCardPics", IdentityCardPics);
									obj.put("pics", Pic);
									onRequest();
								}else{
									showToast(s.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void requestFailure(String s) {
							showToast("发送失败");
						}
					});
					request.IsVerificationCode(Enterprise_Phone.getText().toString(),E_Code);
			}
			break;	
		
		}
	}
	
	/**
	 * The button is disabled and relabelled before the request so it cannot be pressed twice; on
	 * success the countdown keeps it disabled, and on a server error or failed request it is
	 * re-enabled with a retry label.
	 */
	private void sendCode(){
		Code.setClickable(false);
		Code.setText("发送中…");
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject s) {
				try {
					if(s.getString("ret").equals("0")){
						showToast("发送成功");
						Code.setBackgroundResource(R.drawable.bg_g);
						Code.setClickable(false);
						timeCount.start();
						isGetCode =true;						
					}else{
						showToast(s.getString("msg"));
						Code.setText("重新验证");
						Code.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void requestFailure(String s) {
				showToast("发送失败");
				Code.setText("重新验证");
				Code.setClickable(true);
			}
		});
		request.SendVerificationCode(Enterprise_Phone.getText().toString());
	}
	
	/**
	 * The popup is built once and reused. Its type also sets indexIdCardImage, which doImage and
	 * the upload callback read later, so it has to run before the camera or gallery is opened.
	 */
	private void initPopupWindow(int type) {
		if (popupWindow == null) {
			View popView = mInflater.inflate(R.layout.listview_pop, null);
			Button doCamera_btn = (Button) popView.findViewById(R.id.doCamera_btn);
			Button doPhoto_btn = (Button) popView.findViewById(R.id.doPhoto_btn);
			doCamera_btn.setOnClickListener(this);
			doPhoto_btn.setOnClickListener(this);

			popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		}
		if (type == 1) {
			// The y offset lifts the popup over the anchor: for a view 100 px tall it is -50 - 100
			// = -150, putting the popup's top 50 px above the anchor's top.
			popupWindow.showAsDropDown(iv1,
					0,
					-iv1.getHeight() / 2 - iv1.getHeight());
			indexIdCardImage = -1;
		} else {
			popupWindow.showAsDropDown(id_card_iv1,
					0,
					-id_card_iv1.getHeight() / 2 - id_card_iv1.getHeight());
			// The ID slot is picked here by what the server holds: front first, then back, and once
			// both are uploaded the front is taken again.
			if (IdentityCardPics.length() == 0) {
				indexIdCardImage = 0;
			} else if (!IdentityCardPics.contains(",")) {
				indexIdCardImage = 1;
			} else {
				indexIdCardImage = 0;
			}
		}
		// 需要设置一下此参数，点击外边可消失
		popupWindow.setFocusable(true);
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// 刷新状态
		popupWindow.update();

	}
	
	// 拍照上传
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int CAMERA_CROP_DATA = 3022;
	private File PHOTO_DIR = null;
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private String imagePath;
	/**
	 * Photos are written to a file named by the current time in milliseconds under the image
	 * directory; that file is remembered in mCurrentPhotoFile because the camera result carries no
	 * path of its own.
	 */
	private void doCamera() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				// The directory is looked up once and kept; an empty path means no storage card
				// and stops here.
				if (PHOTO_DIR == null) {
					String photo_dir = AbFileUtil.getFullImageDownPathDir();
					if (AbStrUtil.isEmpty(photo_dir)) {
						showToast("存储卡不存在");
						return;
					} else {
						PHOTO_DIR = new File(photo_dir);
					}
				}

				String mFileName = System.currentTimeMillis() + ".jpg";
				mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mCurrentPhotoFile));
				startActivityForResult(intent, CAMERA_WITH_DATA);
			} catch (Exception e) {
				showToast("未找到系统相机程序");
			}
		} else {
			showToast("没有可用的存储卡");
		}
	}
	
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Opens any app that can return an image; the chosen URI is turned into a file path in
	 * onActivityResult.
	 */
	private void doPhoto() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			showToast("没有找到照片");
		}
	}
	
	/**
	 * Same values as the Activity result constants, so the camera and gallery results compare
	 * against them directly.
	 */
	public static final int RESULT_OK = -1;
	public static final int RESULT_CANCELED = 0;
	public static final int RESULT_FIRST_USER = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {

		// A cancelled camera or gallery returns here, leaving all slots and ids unchanged.
		if (resultCode != RESULT_OK)
			return;
		// 获取裁剪
		switch (requestCode) {
		// Reads a path from the "PATH" extra and shows it on iv1 without uploading it.
		case CAMERA_CROP_DATA: {
			if (mIntent != null) {
				String path = mIntent.getStringExtra("PATH");
				// 赋值给全局
				imagePath = path;
				iv1.setImageBitmap(getSmallBitmap(imagePath));
				
			}
			break;
		}
		// 获取相机拍摄的原图
		case CAMERA_WITH_DATA: {
			// The camera saved to the file chosen in doCamera, so its path is read from
			// mCurrentPhotoFile.
			String currentFilePath = mCurrentPhotoFile.getPath();
			// 赋值给全局
			imagePath = currentFilePath;
			if (!AbStrUtil.isEmpty(currentFilePath)) {
				popupWindow.dismiss();
				doImage();
			} else {
				showToast("未在存储卡中找到这个文件");
			}
			break;
		}
		case PHOTO_PICKED_WITH_DATA: {
			if (mIntent != null) {
				Uri uri = mIntent.getData();
				// 取得返回的Uri
				String currentFilePath = getPath(uri);
				if (!AbStrUtil.isEmpty(currentFilePath)) {
					// 赋值给全局
					imagePath =currentFilePath;
					popupWindow.dismiss();
					doImage();
					
				} else {
					showToast("未在存储卡中找到这个文件");
				}
			}
			break;
		}
		}
	}
	
	/**
	 * The file name sent with an upload is the last path segment, so "/sdcard/a/123.jpg" goes as
	 * "123.jpg". Documents use upload type "1" and ID sides "4". Each branch decodes a reduced
	 * bitmap, puts the loading animation on the target slot and uploads. A fourth document pick,
	 * with indexImage at 3, does nothing.
	 */
	private void doImage(){
		String[] arr = imagePath.split("/");
		if(indexIdCardImage<0){//上传图片
			switch (indexImage) {
			case 0:
				dataBitmap1 = getSmallBitmap(imagePath);
				iv1.setImageResource(R.anim.loading_animation);
				animationDrawable1 = (AnimationDrawable) iv1.getDrawable();
				if(animationDrawable1 != null){
					animationDrawable1.setOneShot(false);
					animationDrawable1.start();
				}
				UploadFile(convertIconToString(dataBitmap1),arr[arr.length-1],"1");
				break;
			case 1:
				dataBitmap2 = getSmallBitmap(imagePath);
				iv2.setImageResource(R.anim.loading_animation);
				animationDrawable2 = (AnimationDrawable) iv2.getDrawable();
				if(animationDrawable2 != null){
					animationDrawable2.setOneShot(false);
					animationDrawable2.start();
				}
				UploadFile(convertIconToString(dataBitmap2),arr[arr.length-1],"1");
				break;
			case 2:
				dataBitmap3 = getSmallBitmap(imagePath);
				iv3.setImageResource(R.anim.loading_animation);
				animationDrawable3 = (AnimationDrawable) iv3.getDrawable();
				if(animationDrawable3 != null){
					animationDrawable3.setOneShot(false);
					animationDrawable3.start();
				}
				UploadFile(convertIconToString(dataBitmap3),arr[arr.length-1],"1");
				break;
			default:
				break;
			}
		}else{//上传身份证照片
			switch (indexIdCardImage) {
			case 0:
				idCardFrontBitmap = getSmallBitmap(imagePath);
				id_card_iv1.setImageResource(R.anim.loading_animation);
				animationDrawable4 = (AnimationDrawable) id_card_iv1.getDrawable();
				if(animationDrawable4 != null){
					animationDrawable4.setOneShot(false);
					animationDrawable4.start();
				}
				UploadFile(convertIconToString(idCardFrontBitmap),arr[arr.length-1],"4");
				break;
			case 1:
				idCardBackBitmap = getSmallBitmap(imagePath);
				id_card_iv2.setImageResource(R.anim.loading_animation);
				animationDrawable5 = (AnimationDrawable) id_card_iv2.getDrawable();
				if(animationDrawable5 != null){
					animationDrawable5.setOneShot(false);
					animationDrawable5.start();
				}
				UploadFile(convertIconToString(idCardBackBitmap),arr[arr.length-1],"4");
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * 通过URI取绝对路劲
	 * 
	 * @param uri
	 * @return 绝对路劲
	 */
	public String getPath(Uri uri) {
		// 解析获取得到的Uri的真实路径
		String path = null;
		// 如果Uri的authority不为空，再进行解析
		if (!AbStrUtil.isEmpty(uri.getAuthority())) {
			// 要查询的字段名称
			String[] projection = new String[] { MediaStore.Images.Media.DATA };
			// 查询uri，获取projection中的字段值
			Cursor cursor = this
					.managedQuery(uri, projection, null, null, null);
			// “_data”字段存着照片的绝对路径
			int column_index = cursor == null ? -1 : cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// 游标移位; no cursor, column or row leaves path null
			if (column_index >= 0 && cursor.moveToFirst()) {
				// 取得查询结果中的column_index位置的数据
				path = cursor.getString(column_index);
			}
		}
		// Returns null when the URI has no authority, as with a plain file URI; the caller then
		// shows the file-not-found toast.
		return path;
	}
	
	/**
	 * The first decode reads only the image size, so the sample size can be chosen before any
	 * pixels are loaded.
	 */
	private Bitmap getSmallBitmap(String p) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(p, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(p, options);
	}
	
	/**
	 * Example: a 1920 x 2560 photo against 480 x 800 gives a height ratio of round(3.2) = 3 and a
	 * width ratio of round(4.0) = 4, so 3 is returned; an image within 480 x 800 keeps 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			
			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	
	/**
	 * PNG is lossless, so the quality argument has no effect; the bytes are Base64-encoded for the
	 * upload request.
	 */
	public static String convertIconToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// 参数100表示不压缩
		byte[] appicon = baos.toByteArray();// 转为byte数组
		return Base64.encodeToString(appicon,Base64.DEFAULT);
	}
	
	
	/**
	 * Loading animations for iv1, iv2, iv3 and the ID front and back views, in that order, started
	 * in doImage.
	 */
	private AnimationDrawable animationDrawable1 =null;
	private AnimationDrawable animationDrawable2 =null;
	private AnimationDrawable animationDrawable3 =null;
	private AnimationDrawable animationDrawable4 =null;
	private AnimationDrawable animationDrawable5 =null;
	
	/**
	 * The success callback reads indexImage and indexIdCardImage when the reply arrives, so it
	 * applies the result to the slot chosen by the last initPopupWindow call. Either way it toasts
	 * the server's msg.
	 */
	protected void UploadFile(String fileString, String fileName,String TypeId ) {
		MainServerRequest server = MainServerRequest.getInstance();
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject s) {
				try {
					if (s != null && s.has("ret") && s.getInt("ret") == 0) {
						if(indexIdCardImage == -1){
							switch(indexImage){
							case 0:
								// After the first document upload, iv2 and iv3 are shown so the
								// user can add the second and third photos.
								iv1.setImageBitmap(dataBitmap1);
								iv2.setVisibility(View.VISIBLE);
								iv3.setVisibility(View.VISIBLE);
								break;
							case 1:
								iv2.setImageBitmap(dataBitmap2);
								break;
							case 2:
								iv3.setImageBitmap(dataBitmap3);
								break;
							}
							if(indexImage > 0){
								Pic += ","+s.getString("result");
							}else{
								Pic = s.getString("result");
							}
							indexImage++;
						}else{
							// A front upload with no back stored replaces IdentityCardPics
							// outright; with a back present it keeps the ",back" part: "11,22"
							// with new front "33" becomes "33,22".
							if(indexIdCardImage == 0){
								if(idCardBackBitmap == null){
									id_card_iv1.setImageBitmap(idCardFrontBitmap);
									IdentityCardPics = "";
									IdentityCardPics = s.getString("result");
								}else{
									// A new front replaces the first entry: "front,back".
									id_card_iv1.setImageBitmap(idCardFrontBitmap);
									IdentityCardPics = s.getString("result")
											+ IdentityCardPics.substring(IdentityCardPics.indexOf(","));
								}
								// Moves to the back slot, though initPopupWindow sets the slot
								// again before the next pick.
								indexIdCardImage++;
							}else{
								id_card_iv2.setImageBitmap(idCardBackBitmap);
								// Appends the back id, giving "front,back", which is what
								// submission checks for.
								IdentityCardPics += ","+s.getString("result");
							}
						}

					} else {
						MobclickAgent.reportError(Register_Enterprise.this, s.toString());
					}
					showToast(s.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String s) {
				// Upload failures show their toast through the handler and are also reported to
				// the analytics service.
				handler.sendEmptyMessage(2);
				Log.d("UploadFile", s);
				MobclickAgent.reportError(Register_Enterprise.this, s.toString());
			}

		});

		server.UploadFile(fileString,fileName,TypeId);

	}
	
	/**
	 * Shows the bitmap full screen in a dialog without a title bar; tapping the image closes it.
	 */
	public void onThumbnailClick(Bitmap b) {
		final Dialog dialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView imgView = getView(b);
		dialog.setContentView(imgView);
		dialog.show();
		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private ImageView getView(Bitmap b) {
		ImageView imgView = new ImageView(this);
		DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,DrawerLayout.LayoutParams.MATCH_PARENT);
		imgView.setLayoutParams(params);
		imgView.setImageBitmap(b);
		return imgView;
	}
	
	
	/**
	 * 定义一个倒计时的内部类
	 */
	private TimeCount timeCount;
	/**
	 * Counts down on the code button: each tick shows the seconds left, for example 61500 ms as
	 * "61秒", and onFinish re-enables the button with a retry label and the other background.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			Code.setText("重新验证");
			Code.setBackgroundResource(R.drawable.bg_dd);
			Code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Code.setClickable(false);
			Code.setText((millisUntilFinished / 1000) + "秒");
		}
	}

}
