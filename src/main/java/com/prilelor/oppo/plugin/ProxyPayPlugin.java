package com.prilelor.oppo.plugin;

import android.app.Activity;

import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.framework.funHttp.httputil.BaseJsonResponse;
import com.obnetia.framework.funHttp.httputil.DcHttp;
import com.obnetia.framework.funHttp.httputil.HttpContract;
import com.obnetia.framework.httpcontroller.PartnerController;

import org.json.JSONObject;

import java.util.SortedMap;
import java.util.TreeMap;

public class ProxyPayPlugin {
	/**
	 * Asks the partner server for an order for this user and product. Its data (orderId, payType,
	 * zero_one_discount, pay_discount) or its refusal reaches the callback on the UI thread.
	 */
	public static void payOrderId(final Activity activity, String uid, DcPayParam param, final PartnerController.SuccessCallback callback) {
		// A TreeMap sends the fields in key order: extension, money, product_name, user_id.
		SortedMap<String, String> fields = new TreeMap<>();
		fields.put("user_id", uid);
		// Float text: 6f goes as "6.0", 0.53f as "0.53".
		fields.put("money", String.valueOf(param.getPrice()));
		fields.put("product_name", param.getProductName());
		fields.put("extension", param.getExtension());
		DcHttp.url(HttpContract.SDK_ORDER).param(fields).post(new BaseJsonResponse() {
			@Override
			public void onSuccess(final JSONObject data) {
				// DcHttp calls back on its own thread, so this hops to the UI thread first.
				activity.runOnUiThread(() -> callback.onSuccess(data));
			}

			@Override
			public void onFail(final JSONObject answer) {
				// With no answer at all the message is empty.
				activity.runOnUiThread(() -> callback.onFaile(answer == null ? "" : answer.optString("msg")));
			}
		});
	}
}
