/*
 * Serves as the home screen with a logo title, a header of login, register, about and phone links,
 * a sliding banner, and a set of entry tiles. The banner is filled from the server's advert list,
 * or from five built-in pages if the request fails, and each page opens a URL through browser().
 * onResume reads the login state from settings, which decides both the header links and whether
 * onClick opens the tiles. While the screen is visible it is registered for network callbacks that
 * update hasNet. A second back press within three seconds exits the app through SysApplication.
 */
package com.pribedor.aiwuliu.Enterprise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.view.listener.AbOnItemClickListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.pribedor.aiwuliu.AboutEnterprise;
import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.AdvertisementActivity;
import com.pribedor.aiwuliu.LoginActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.Register_User;
import com.pribedor.aiwuliu.SysApplication;
import com.pribedor.aiwuliu.UpdateManager;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;
import com.pribedor.aiwuliu.net.NetReceiver;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends AbsActivity implements OnClickListener,NetReceiver.NetEventHandle{
	private TextView login_tv,login_name,register,about,tel;
	private LinearLayout order_ll,total_ll,kefu_ll, me_ll,release_ll,mygoods_ll ;
	private ImageView backImageView;
	private TextView titleText;
	private ImageView logoImg;
	/**
	 * Holds one link per server banner page, added in the same order as the pages, so a clicked
	 * page index maps straight to its URL.
	 */
	private ArrayList<String> UrlLinks=new ArrayList<String>();
	private AbSlidingPlayView mSlidingPlayView;
	public AbImageDownloader mAbImageDownloader1 = null;
	private View callView;
	/**
	 * Re-read from settings on every onResume, so login or logout on another screen shows up when
	 * this one returns.
	 */
	private Boolean isLogin=false;
	/**
	 * Time of the last back press that showed the exit toast; 0 means no pending press, so the
	 * next back press only warns.
	 */
	private long exitTime=0;
	private boolean isToastShowing=false;
	private TextView phone_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.main);
		
		// Banner images are sized to the display width with a 7:5 aspect; for example, a width of
		// 1080 gives a height of 1080*5/7 = 771 by integer division.
		this.mAbImageDownloader1 = new AbImageDownloader(this);
		mAbImageDownloader1.setWidth(diaplayWidth);
		mAbImageDownloader1.setHeight(diaplayWidth*5/7);
		mAbImageDownloader1.setType(1);
		mAbImageDownloader1.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader1.setErrorImage(R.drawable.image_error);
		mAbImageDownloader1.setNoImage(R.drawable.image_no);
		
		backImageView=(ImageView) findViewById(R.id.fanhuiImage);
		backImageView.setVisibility(View.INVISIBLE);
		
		titleText=(TextView) findViewById(R.id.titleText);
		logoImg=(ImageView) findViewById(R.id.logoImg);
		logoImg.setVisibility(View.VISIBLE);
		titleText.setText("货主版");
		login_name=(TextView)findViewById(R.id.login_name);
		login_name.setOnClickListener(this);
		login_tv=(TextView)findViewById(R.id.login_tv);
		login_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Main.this.startActivity(new Intent(Main.this,LoginActivity.class));
			}
		});
		register=(TextView)findViewById(R.id.register);
		register.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The role dialog lists two choices: index 0 opens user registration, and any
				// other index opens enterprise registration.
				new AlertDialog.Builder(Main.this)
				.setTitle("角色选择")
				.setItems(new String[]{"我是车主","我是货主"}, 
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){
						Main.this.startActivity(new Intent(Main.this,Register_User.class));
					}else{
						Main.this.startActivity(new Intent(Main.this,Register_Enterprise.class));
					}
				}
				}).show();
			}
		});
		about=(TextView)findViewById(R.id.about);
		about.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Main.this.startActivity(new Intent(Main.this,AboutEnterprise.class));
			}
		});
		tel=(TextView)findViewById(R.id.tel);
		tel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
			     startActivity(call);
			}
		});
		UpdateManager manager = new UpdateManager(this);
		manager.checkUpdate();
		init();
	}
	
	private void init(){
		// The banner view must be looked up before getAdvertisement, because the request callbacks
		// add pages to it.
		mSlidingPlayView=(AbSlidingPlayView)findViewById(R.id.mAbSlidingPlayView);
		mSlidingPlayView.setPageLineHorizontalGravity(Gravity.RIGHT);
		mSlidingPlayView.setTop(0);
		getAdvertisement();

		order_ll=(LinearLayout)findViewById(R.id.order_ll);
		total_ll=(LinearLayout)findViewById(R.id.total_ll);
		kefu_ll=(LinearLayout)findViewById(R.id.kefu_ll);
		me_ll=(LinearLayout)findViewById(R.id.me_ll);
		release_ll=(LinearLayout)findViewById(R.id.release_ll);
		mygoods_ll=(LinearLayout)findViewById(R.id.mygoods_ll);
		order_ll.setOnClickListener(this);
		mygoods_ll.setOnClickListener(this);
		me_ll.setOnClickListener(this);
		release_ll.setOnClickListener(this);
		total_ll.setOnClickListener(this);
		kefu_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog view is inflated on the first tap only and then reused for later
				// taps.
				if(callView==null){
					initDialog();
				}
				showDialog(2, callView);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Registers for netState callbacks while shown. onPause removes it from ehList.
		NetReceiver.ehList.add(this);
		isLogin=settings.getIsLogin();
		if(isLogin==true){
			login_name.setText(settings.getEnterpriseUser().ContactMen+"  ");//加下个空格（显示靠右）
			login_name.setVisibility(View.VISIBLE);
			login_tv.setVisibility(View.INVISIBLE);
			register.setVisibility(View.INVISIBLE);
		}else{
			login_name.setVisibility(View.INVISIBLE);
			login_tv.setVisibility(View.VISIBLE);
			register.setVisibility(View.VISIBLE);
			}
		}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		NetReceiver.ehList.remove(this);
	}
	
	@Override
	public void onClick(View v) {
		// A tile tap cancels a pending exit warning and resets exitTime to 0, so the next back
		// press warns again instead of exiting.
		if(isToastShowing==true){
			cancelToast();
			exitTime=0;
		}
		// Without a login every id, including login_name, only shows a toast and nothing is
		// opened.
		if(isLogin==false){
			showToast("请先登录或者注册");
		}else{
			switch(v.getId()){
			case R.id.me_ll:
				if(isLogin){
					startActivity(new Intent(this,Enterprise_Me.class));
				}else {
					startActivity(new Intent(this,LoginActivity.class));
				} 
				break;
			case R.id.release_ll://发布货源
				startActivity(new Intent(this,GoodsSource_Release.class));
				break;
			case R.id.mygoods_ll://我的货源
				startActivity(new Intent(this,GoodsSource_hz.class));
				break;
			case R.id.order_ll:
				startActivity(new Intent(this,GoodsChange.class));
				break;
			case R.id.total_ll://统计界面
				startActivity(new Intent(this,Goods_Table.class));
				break;
			case R.id.login_name://此处跳转到我的主页
				startActivity(new Intent(this,Enterprise_Me.class));
				break;
			default:			
			}
		}
	}
	private void getAdvertisement() {

		// The listener is set on the shared request instance before GetAdvertList("3") is sent, so
		// the reply reaches these callbacks.
		MainServerRequest server = MainServerRequest.getInstance();
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject s) {
				try {
					// Only a reply with ret equal to 0 builds pages; any other ret adds nothing
					// and does not fall back to the default pages.
					if (s.has("ret") && s.getInt("ret") == 0) {
						JSONArray result = s.getJSONArray("result");
						for (int i = 0; i < result.length(); i++) {
							JSONObject adver = result.getJSONObject(i);
							String Title = adver.getString("Title");
							String MinPic = adver.getString("MinPic");
							String UrlLink = adver.getString("UrlLink");
							// The URL is stored before the page is added, keeping UrlLinks index i
							// aligned with banner page i for the click listener below.
							UrlLinks.add(UrlLink);

							View mPlayView1 = mInflater.inflate(R.layout.play_view_item, null);
							ImageView mPlayImage1 = (ImageView) mPlayView1.findViewById(R.id.mPlayImage);
							TextView mPlayText1 = (TextView) mPlayView1.findViewById(R.id.mPlayText);
							mPlayText1.setText(Title);
							mAbImageDownloader1.display(mPlayImage1, MinPic);
							mSlidingPlayView.addView(mPlayView1);
						}

						// Playback and clicks are set up only after every page is added; a
						// JSONException partway through skips both, leaving any pages already
						// added.
						mSlidingPlayView.startPlay();
						mSlidingPlayView.setOnItemClickListener(new AbOnItemClickListener() {
							@Override
							public void onClick(int arg0) {
								browser(UrlLinks.get(arg0));
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String s) {
				// A failed request shows the built-in pages instead.
				defaultAdvertisement();
			}
		});
		server.GetAdvertList("3");
	}
	private void defaultAdvertisement(){
        int[] images={R.drawable.app1,R.drawable.app2,R.drawable.app3,R.drawable.app4,R.drawable.app5};
       // The loop counts from 1 to 5 and reads images[i-1], so page n shows image n-1 and the
       // caption chosen by case n.
       for(int i=1;i<6;i++){
			View mPlayView1 = mInflater.inflate(R.layout.play_view_item, null);
			ImageView mPlayImage1 = (ImageView) mPlayView1.findViewById(R.id.mPlayImage);
			TextView mPlayText1 = (TextView) mPlayView1.findViewById(R.id.mPlayText);
			mPlayImage1.setBackgroundResource(images[i-1]);
			switch(i){
			case 1:mPlayText1.setText("公司简介");break;
			case 2:mPlayText1.setText("官方网站");break;
			case 3:mPlayText1.setText("信息查询");break;
			case 4:mPlayText1.setText("信息查询");break;
			case 5:mPlayText1.setText("APP下载");break;
			}
			mSlidingPlayView.addView(mPlayView1);
        }
       mSlidingPlayView.setTop(0);
        mSlidingPlayView.setOnItemClickListener(new AbOnItemClickListener() {
        	@Override
        	public void onClick(int arg0) {
        		// Click indices 0 to 4 match the five pages in the order they were added.
        		switch(arg0){
        		case 0:browser("http://portal.example/Home/Portal/article/aid/43299");break;
        		case 1:browser("http://www.company.example/");break;
        		case 2:browser("http://2009.jsyks.com/tools/cphmcx/");break;
        		case 3:browser("http://2009.jsyks.com/tools/cphmcx/ ");break;
        		case 4:browser("http://portal.example/Home/Portal/article/aid/43281");break;
        		}
        	}
        });
        for(int i=0;i<images.length;i++){
        }
        mSlidingPlayView.startPlay();
	}
	private void browser(String url){
		// The URL goes to AdvertisementActivity as the "url" extra.
		Intent intent=new Intent(this,AdvertisementActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("url", url);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void initDialog(){
		callView=mInflater.inflate(R.layout.call_dialog, null);
		phone_tv=(TextView)callView.findViewById(R.id.phone_tv);
		Button call=(Button)callView.findViewById(R.id.call_btn);
		Button cancel=(Button)callView.findViewById(R.id.cancel_btn);
		call.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The dial action uses whatever number phone_tv shows at the time of the tap,
				 // then closes the dialog.
				 Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone_tv.getText()));
			     startActivity(call);
			     removeDialog();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeDialog();
			}
		});
		TextView view=(TextView)callView.findViewById(R.id.web_Link);
		
		TextView weixin_mp=(TextView)callView.findViewById(R.id.weixin_mp);
		weixin_mp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag=true;
		int keyCode = event.getKeyCode();
		// Only the key-up of back is handled and consumed, so the default back handling never
		// finishes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP) {
			// Example: with exitTime 0, a press at t=10000 shows the warning and sets exitTime to
			// 10000; a press at 12000 gives 2000, which is not over 3000, so the app exits.
			if((System.currentTimeMillis()-exitTime)>3000){
				showToast("再按一次退出程序", 3000);
				isToastShowing=true;
				exitTime=System.currentTimeMillis();
			}else{
				SysApplication.getInstance().exit();
			}
		}else{
			// Every other key, and the key-down of back, goes to normal dispatch.
			flag= super.dispatchKeyEvent(event);
		}
		return flag;
	}
	@Override
	public void netState(NetReceiver.NetState netCode) {
		// NET_NO clears hasNet and shows a long toast; each listed connected state sets hasNet
		// true.
		switch (netCode) {
		case NET_NO:
			hasNet=false;
			Toast.makeText(this, "没有网络信号!", Toast.LENGTH_LONG).show();
			break;
		case NET_2G:
			hasNet=true;
			break;
		case NET_3G:
			hasNet=true;
			break;
		case NET_4G:
			hasNet=true;
			break;
		case NET_WIFI:
			hasNet=true;
			break;
		case NET_UNKNOWN:
			hasNet=true;
			break;
		default:
			break;
		}
	}
}
