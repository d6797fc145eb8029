/*
 * Payment-method screen for one order. It shows the goods name and price taken from the launching
 * Intent and keeps them, together with the order Id and an order id list, to hand on. The ll_zfb
 * row opens PayDemoActivity with the same four extras under the same keys. The ll_wxzf row and the
 * back image just close the screen.
 */
package com.pribedor.aiwuliu.CarUser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.alipay.PayDemoActivity;

import java.util.ArrayList;

public class Pay_Mode extends AbsActivity implements OnClickListener{
	
	private TextView title;
	private ImageView back;          /*titleBar*/
	private View ll_zfb;
	private View ll_wxzf;
	private TextView goodsName;		/*货物简称*/
	private TextView goodsPrice;			/*价格*/
	String gname="";					/*货物名称*/
	String gInfoPrice="";
	String orderId="";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_mode);
		title = (TextView) findViewById(R.id.titleText);
		title.setText("支付订单");// 标题
		back = (ImageView) findViewById(R.id.fanhuiImage);
		back.setOnClickListener(this);
		
		goodsName = (TextView) findViewById(R.id.goodsName);
		goodsPrice = (TextView) findViewById(R.id.goodsPrice);
		// The launching Intent must carry extras, because getExtras returns null otherwise and the
		// next line would throw. For example, a goodsInfoPrice of "12.5" is shown as "￥12.5元".
		Bundle bundle = getIntent().getExtras();
		
		goodsName.setText(bundle.getString("goodsName"));
		goodsPrice.setText("￥"+bundle.getString("goodsInfoPrice")+"元");
		
		gname = bundle.getString("goodsName");
		gInfoPrice = bundle.getString("goodsInfoPrice");
		orderId = bundle.getString("Id");
		// This replaces the empty list from the field initializer, which has already run by the
		// time onCreate is called. If the key is absent, the field becomes null.
		orderIdList= bundle.getParcelableArrayList("orderIdList");
		
		ll_zfb = findViewById(R.id.ll_zfb);
		ll_wxzf = findViewById(R.id.ll_wxzf);
		ll_zfb.setOnClickListener(this);
		ll_wxzf.setOnClickListener(this);
	}
    
    private ArrayList orderIdList = new ArrayList();
	
	
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.fanhuiImage:
				finish();
				break;
			case R.id.ll_zfb:
				Intent intent = new Intent(this,PayDemoActivity.class);
				Bundle bundle =new Bundle();
				bundle.putString("goodsInfoPrice", gInfoPrice);
				bundle.putString("goodsName", gname);
				bundle.putString("Id", orderId);
				bundle.putParcelableArrayList("orderIdList", orderIdList);
				intent.putExtras(bundle);
				// This screen stays open beneath the payment activity, so going back from there
				// returns here.
				startActivity(intent);
				break;
			case R.id.ll_wxzf:
				finish();
				break;
			}
		}
}
