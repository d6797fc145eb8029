package com.pribedor.aiwuliu.alipay;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alipay.PayService;
import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Pays an order's fee through the payment service. Only a paid answer marks the order, or each
 * order of "orderIdList" when present, as paid on the server and closes the screen.
 */
public class PayDemoActivity extends AbsActivity implements View.OnClickListener {
	private String goodsName;
	private String price;
	private String orderId;
	private ArrayList orderIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main);
		Bundle bundle = getIntent().getExtras();
		goodsName = bundle.getString("goodsName");
		price = bundle.getString("goodsInfoPrice");
		orderId = bundle.getString("Id");
		orderIdList = bundle.getParcelableArrayList("orderIdList");

		((TextView) findViewById(R.id.product_subject)).setText(goodsName);
		((TextView) findViewById(R.id.product_price)).setText("￥" + price + "元");
		findViewById(R.id.pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.pay) {
			return;
		}
		if (!PayService.pay(goodsName, price)) {
			showToast("支付失败");
			return;
		}
		showToast("支付成功");
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(JSONObject json) {
			}

			@Override
			public void requestFailure(String message) {
				Log.e("SetPayComplete", message);
			}
		});
		if (orderIdList != null) {
			// The price is the total of all the orders, so each order is marked with its share.
			String amount = String.valueOf(Double.parseDouble(price) / orderIdList.size());
			for (Object id : orderIdList) {
				request.SetPayComplete(id.toString(), amount, "1");
			}
		} else {
			request.SetPayComplete(orderId, price, "1");
		}
		finish();
	}
}
