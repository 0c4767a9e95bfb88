// Stand-in for the game-center SDK (a sign-in and billing service): the called members only.
// Login, real-name check and token lookup answer as a signed-in player would; pay answers unpaid
// unless a test's own call sets payResultCode; every answer comes later on the main thread.
package com.nearme.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameCenterSDK {
	public static final int PAY_UNPAID = 1010;
	public static final int PAY_CANCELLED = 1004;

	private static final GameCenterSDK instance = new GameCenterSDK();

	public static String appSecret;
	/** What the next doPay answers: 0 paid, anything else a failure with that code. */
	public static int payResultCode = PAY_UNPAID;
	/** A test sets these to make the next login, or every real-name check, fail. */
	public static boolean failNextLogin;
	public static boolean failVerification;
	public static PayInfo lastPay;
	public static final List<ReportUserGameInfoParam> reports = new CopyOnWriteArrayList<>();
	private String ssoid;

	public static GameCenterSDK getInstance() {
		return instance;
	}

	public static void init(String appSecret, Context context) {
		GameCenterSDK.appSecret = appSecret;
	}

	public void doLogin(Activity activity, ApiCallback callback) {
		boolean fail = failNextLogin;
		failNextLogin = false;
		if (fail) {
			answer(callback, -1, "login failed");
		} else {
			ssoid = UUID.randomUUID().toString();
			answer(callback, 0, "login ok");
		}
	}

	public void doGetVerifiedInfo(ApiCallback callback) {
		answer(callback, failVerification ? 1012 : 0, failVerification ? "not verified" : "18");
	}

	public void doGetTokenAndSsoid(ApiCallback callback) {
		try {
			JSONObject account = new JSONObject().put("token", "t+" + UUID.randomUUID()).put("ssoid", ssoid)
					.put("channel", "stand-in").put("adId", "ad-" + ssoid).put("userName", "player");
			answer(callback, ssoid == null ? 1013 : 0, ssoid == null ? "not logged in" : account.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void doPay(Context context, PayInfo payInfo, ApiCallback callback) {
		lastPay = payInfo;
		answer(callback, payResultCode, payResultCode == 0 ? "paid" : "not paid");
	}

	public void doReportUserGameInfoData(ReportUserGameInfoParam param, ApiCallback callback) {
		reports.add(param);
		answer(callback, 0, "reported");
	}

	public void onExit(Activity activity, final GameExitCallback callback) {
		new AlertDialog.Builder(activity).setMessage("Exit the game?")
				.setPositiveButton("Exit", (dialog, which) -> callback.exitGame())
				.setNegativeButton("Stay", null).show();
	}

	private void answer(final ApiCallback callback, final int code, final String msg) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (code == 0) {
				callback.onSuccess(msg);
			} else {
				callback.onFailure(msg, code);
			}
		});
	}
}
