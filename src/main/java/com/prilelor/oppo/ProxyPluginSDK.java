/*
 * Bridges the game's JyslSDK layer to GameCenterSDK for initialisation, a chained login, payment,
 * role reporting and exit handling. Login runs as a callback chain: login, then doGetVerifiedInfo,
 * then doGetTokenAndSsoid, then loginVerifyToken, which stores the user in PrileLorConfig statics.
 * Payment needs the init flag and a stored user id and token; localpay fetches an order, may
 * discount the price, and hands it to SdkPay. The single instance shares mActivity, set only by
 * initsdk or initChannelSDK, and mBean, built during login and read again after a payment
 * succeeds. Results go back to the game through JyslSDK's result callback with numeric codes.
 */
package com.prilelor.oppo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.obnetia.framework.DcInit;
import com.obnetia.framework.PrileLorConfig;
import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.framework.bean.DcRoleParam;
import com.obnetia.framework.funHttp.httputil.BaseJsonResponse;
import com.obnetia.framework.funHttp.httputil.DcHttp;
import com.obnetia.framework.funHttp.httputil.HttpContract;
import com.obnetia.framework.httpcontroller.PartnerController;
import com.obnetia.framework.plugin.DcPublicPlugin;
import com.obnetia.framework.util.DcLogUtil;
import com.obnetia.framework.util.DcToast;
import com.obnetia.framework.util.PlatformConfig;
import com.obnetia.framework.util.StringUtil;
import com.obnetia.openapi.JyslSDK;
import com.prilelor.oppo.plugin.OPPOBean;
import com.prilelor.oppo.plugin.ProxyPayPlugin;
import com.prilelor.oppo.plugin.UploadEvent;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyPluginSDK {

	private String TAG = ProxyPluginSDK.class.getSimpleName();
	private Activity mActivity;
	/**
	 * Created lazily by getInstance; every caller shares this one object and its login state.
	 */
	private static ProxyPluginSDK instance;
	private DcPayParam mParam;//下单success后赋值的参数
	/**
	 * Copies of the verified user id, kept for the logout report; empty until loginVerifyToken
	 * succeeds.
	 */
	private String mUid = "";
	private String mAccount = "";
	private int inittime = 0;

	private ProxyPluginSDK() {
	}

	public static ProxyPluginSDK getInstance() {
		if (instance == null) {
			instance = new ProxyPluginSDK();
		}
		return instance;
	}
	
	public void oppoSDK(){
	}

	/**
	 * Only starts GameCenterSDK with appSecret from PlatformConfig, or empty if unset; it never
	 * sets the init flag.
	 */
	public void initsdk(){
		mActivity = JyslSDK.getInstance().getActivity();
		DcInit.getInstance().beginInit();
		String appSecret = PlatformConfig.getInstance().getData("appSecret","");
		GameCenterSDK.init(appSecret,mActivity);
	}
	
	public void initChannelSDK() {//sdk初始化
		mActivity = JyslSDK.getInstance().getActivity();
		// When the login switch is 1, the message is shown and the init flag stays false, so later
		// login and localpay calls keep taking their not-initialised branches.
		if (PrileLorConfig.IS_OPEN_LOGIN == 1) {
			DcToast.showMessageLong(mActivity, PrileLorConfig.IS_OPEN_LOGIN_MSG);
			return;
		}
		// The flag is set before the JSON is built, so a JSONException still leaves the SDK marked
		// initialised but skips the code 1 report.
		PrileLorConfig.getInstance().setIsInit(true);
		JSONObject initInfo = new JSONObject();
		try {
			initInfo.put("game_id", PrileLorConfig.JYSL_GAMEID);
			initInfo.put("partner_id", PrileLorConfig.JYSL_PARTNERID);
			initInfo.put("channel_id", PrileLorConfig.JYSL_CHANNEL_ID);
			initInfo.put("game_pkg", PlatformConfig.getInstance().getData("JYSL_GAME_PKG",""));
			JyslSDK.getInstance().getResultCallback().onResult(1, initInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public void login(){
		DcLogUtil.e("oppo result开始登陆");
		// Without the init flag, login only runs initsdk and returns; since initsdk leaves the
		// flag unset, login goes no further until initChannelSDK has set it.
		if (!PrileLorConfig.getInstance().isInit()) {
			initsdk();
			return;
		}
		// On success the chain continues with real-name verification; on failure an h5 game
		// (Game_Type defaults to h5) calls login again at once, so the channel login reappears
		// until it succeeds.
		GameCenterSDK.getInstance().doLogin(JyslSDK.getInstance().getActivity(), new ApiCallback(){
			@Override
			public void onSuccess(String resultMsg) {
				DcLogUtil.d("oppo resultMsg = " + resultMsg);
				doGetVerifiedInfo();
			}

			@Override
			public void onFailure(String resultMsg, int resultCode) {
				DcLogUtil.d("oppo resultCode = " + resultCode+ " resultMsg = " + resultMsg);
                if (PlatformConfig.getInstance().getData("Game_Type","h5").equals("h5")){
                    login();
                }

			}
		});
	}


    /**
     * Verification result, later sent as cp_age; empty until doGetVerifiedInfo succeeds.
     */
    private String mAge = "";
    private void doGetVerifiedInfo() {
        GameCenterSDK.getInstance().doGetVerifiedInfo( new ApiCallback(){

            @Override
            public void onSuccess(String age) {
                mAge = age;
				DcLogUtil.d("oppo","实名认证成功：" + age );
                // Both branches go on to doGetTokenAndSsoid; an empty age is only logged, so login
                // proceeds with an empty cp_age.
                if (!TextUtils.isEmpty(age)) {
                    try {
                        doGetTokenAndSsoid();
                    } catch (Exception e) {
                        e.printStackTrace();
						DcLogUtil.e("oppo","抱歉！尚未获取到您的实名认证信息，请稍后重试！" );
                        // The catch retries doGetTokenAndSsoid once. An exception thrown by this
                        // second call leaves the callback.
                        doGetTokenAndSsoid();
                    }
                } else {
					DcLogUtil.e("oppo","抱歉！尚未获取到您的实名认证信息，请稍后重试！" );
					doGetTokenAndSsoid();
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
				DcLogUtil.e("oppo","实名认证失败：resultCode: " + resultCode +", resultMsg: " + resultMsg );
				// Verification failure ends in a dialog whose buttons both exit the process; with
				// no activity set, no dialog appears and the login chain stops here.
				showLimitGameDialog("根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您尚未完成实名认证！", 19);
            }
        });
    }

    //实名认证二次验证
    public void doGetTokenAndSsoid() {
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {

            @Override
            public void onSuccess(String resultMsg) {
                try {
					DcLogUtil.d("oppo resultMsg" + resultMsg);
					JSONObject json = new JSONObject(resultMsg);
					// token, ssoid, channel and adId are required. If any is missing, a
					// JSONException is handled as a failed channel login.
					String temptoken = json.getString("token");
					String ssoid = json.getString("ssoid");
					String channel = json.getString("channel");
					String adId = json.getString("adId");
					String mobile=json.optString("mobile","");
					String userName=json.optString("userName",""); //渠道的用户名
					String email=json.optString("email","");
					// If UTF-8 encoding throws, token stays empty and is still sent to the server.
					String token = "";
					try {
						token = URLEncoder.encode(temptoken,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					}
					// mBean is replaced on each successful token fetch; loginVerifyToken and a
					// later SdkPay success read it for their event uploads.
					mBean= new OPPOBean();
					mBean.setAdid(adId);
					mBean.setChannel(channel);
					mBean.setToken(token);
					mBean.setSsoid(ssoid);
					mBean.setMobile(mobile);
					mBean.setUserName(userName);
					mBean.setEmail(email);
					// TreeMap orders keys alphabetically, so the request parameters come out as
					// cp_age, session_id, token.
					SortedMap<String,String> sortedMap = new TreeMap<String, String>();
                    sortedMap.put("session_id",ssoid);
                    sortedMap.put("token", token);
                    sortedMap.put("cp_age",mAge);
					loginVerifyToken(sortedMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply restarts login for h5 games and is otherwise only logged.
                    if (PlatformConfig.getInstance().getData("Game_Type","h5").equals("h5")) {
                        login();
                    }
                }
            }

            @Override
            public void onFailure(String content, int resultCode) {
                DcLogUtil.d("oppo onFailure" + resultCode);
                if (PlatformConfig.getInstance().getData("Game_Type","h5").equals("h5")) {
                    login();
                }
            }
        });
    }
	private OPPOBean mBean;
    /**
     * Asks the server to confirm the channel login. On success it stores the user in PrileLorConfig
     * on the UI thread and uploads the login event.
     */
    public void loginVerifyToken(SortedMap<String,String> params) {
		DcHttp.url(HttpContract.SDK_AUTHLOGIN).param(params).post(new BaseJsonResponse() {

			@Override
			public void onSuccess(final JSONObject data) {
				DcLogUtil.d("loginVerifyToken", "onSuccess data: " + data);
				// The stores are posted through runOnUiThread, which runs them immediately when
				// already on the UI thread and otherwise queues them.
				JyslSDK.getInstance().getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						try {
							DcPublicPlugin.getInstance().loginSuccessData(data);

							// All three ids come from user_id. A missing user_id or token throws
							// before setIsLogin, leaving earlier fields assigned but the login
							// flag unset and no event uploaded; loginSuccessData has already run.
							PrileLorConfig.sUid = data.getString("user_id");
							PrileLorConfig.sAccount = data.getString("user_id");
							PrileLorConfig.sNewUid = data.getString("user_id");
							PrileLorConfig.sToken = data.getString("token");
							PrileLorConfig.sUserName = data.optString("username");
							mUid = PrileLorConfig.sUid;
							mAccount = PrileLorConfig.sAccount;
							PrileLorConfig.getInstance().setIsLogin(true);

							// Reads the mBean built in doGetTokenAndSsoid for this same login.
							SortedMap<String,String> eventMap = new TreeMap<String, String>();
							eventMap.put("ext1",mBean.getAdid());
							eventMap.put("ext2",mBean.getChannel());
							eventMap.put("ext3",mBean.getUserName());
							eventMap.put("ext4",mBean.getMobile());
							eventMap.put("idfv",mBean.getSsoid());
							UploadEvent.sendEventParam(UploadEvent.OPPO_LOGIN_EVENT, "event",eventMap);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onSuccess(JSONArray jsonArray) {
			}

			@Override
			public void onFail(JSONObject jsonObject) {
				// Logs msg only when the object is non-null and has that key; h5 games then
				// restart the whole login chain.
				DcLogUtil.e("loginVerifyToken", "onFaile msg: " + (jsonObject != null && jsonObject.has("msg") ? jsonObject.optString("msg") : ""));
                if (PlatformConfig.getInstance().getData("Game_Type","h5").equals("h5")) {
                    login();
                }
			}

			@Override
			public void onComplete() {
			}

			@Override
			public void onMessage(String info) {
				DcToast.showMessage(JyslSDK.getInstance().getActivity(),info);
			}

		});
	}

	/**
	 * Reports code 7 with the last stored uid and account; nothing here clears them or the
	 * PrileLorConfig fields, and h5 games log in again immediately.
	 */
	public void logout(){
        DcLogUtil.d("oppo logout");
          JSONObject js=new JSONObject();
			try {
				js.put("uid",mUid);
				js.put("account",mAccount);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JyslSDK.getInstance().getResultCallback().onResult(7, js);
            if (PlatformConfig.getInstance().getData("Game_Type","h5").equals("h5")) {
                login();
            }
	}

	/**
	 * Each guard returns without paying, so the caller must call localpay again once init or login
	 * completes; with no activity set, nothing happens and no result is reported.
	 */
	public void localpay(final DcPayParam param) {//游戏支付
		if (!PrileLorConfig.getInstance().isInit()) {
			initChannelSDK();
			return;
		}
		// A null uid or an empty token counts as logged out.
		if(PrileLorConfig.sUid==null || TextUtils.isEmpty(PrileLorConfig.sToken)){
			login();
			return;
		}
		if (mActivity != null) {
			DcLogUtil.d("start getOrderId");
			ProxyPayPlugin.payOrderId(mActivity, PrileLorConfig.sUid, param, new PartnerController.SuccessCallback() {
				@Override
				public void onSuccess(JSONObject data) {
					try {
						// A missing orderId gives an empty order id that is still passed on to
						// PayInfo.
						String orderid = data.has("orderId") ? data.getString("orderId") : "";
						param.setOrderID(orderid);
						// A missing or empty product description takes the product name.
						if(TextUtils.isEmpty(param.getProductDesc())){
							param.setProductDesc(param.getProductName());
						}
						// mParam holds the same object, so it also sees the discounted price set
						// below.
						mParam = param;
						// Defaults are payType 1, zero_one_discount 0 and pay_discount 1.0; a
						// present key with a non-numeric value throws, and no payment starts.
						int payType;
						if (data.has("payType")) {
							payType = data.getInt("payType");
						} else {
							payType = 1;
						}
						int zero_one_discount;
						if(data.has("zero_one_discount")){
							zero_one_discount = data.getInt("zero_one_discount");
						}else{
							zero_one_discount = 0;
						}
						double pay_discount;
						if(data.has("pay_discount")){
							pay_discount = data.getDouble("pay_discount");
						}else{
							pay_discount = 1.0;
						}
						// pay_discount is read as tenths, and only a flag of exactly 1 applies it:
						// price 6.0 with pay_discount 8 becomes 6.0 × 0.8 = 4.8.
						if(zero_one_discount == 1) {
							float discount_money = (float) (param.getPrice() * (pay_discount / 10));
							param.setPrice(discount_money);
						}
						// payType 2 and 3 start no payment and report no result; 1 and every other
						// value go to SdkPay.
						switch(payType){
							case 1:
								SdkPay(param);
								break;
							case 2:
							case 3:
								break;
							default:
								SdkPay(param);
								break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFaile(String msg) {
					// A refused or failed order request is reported as a failed payment.
					JyslSDK.getInstance().getResultCallback().onResult(11,StringUtil.toJSON("{msg:'支付失败'}"));
				}
			});
		}
	}

	/**
	 * Called from localpay after the order id is set; with mActivity null, nothing is sent or
	 * reported.
	 */
	public void SdkPay(final DcPayParam param) {
		DcLogUtil.e("DcPayParam", param.toString());
		if (mActivity != null) {
			DcLogUtil.d("start pay");
			// PayInfo takes the amount in cents, rounded, so a float price such as 0.53f gives 53, not 52.
			int amount = Math.round(param.getPrice() * 100);
			PayInfo payInfo = new PayInfo(param.getOrderID(), param.getExtension(), amount);
			payInfo.setProductDesc(param.getProductDesc());
			payInfo.setProductName(param.getProductName());
			// The notify address ends with the partner id and game package from PlatformConfig,
			// each empty when unset.
			String notifyUri = "http://sdk.gamepartner.example/partner/pay/" + PlatformConfig.getInstance().getData("JYSL_PARTNERID", "") + "/" + PlatformConfig.getInstance().getData("JYSL_GAME_PKG", "");
            payInfo.setCallbackUrl(notifyUri);
			GameCenterSDK.getInstance().doPay(mActivity, payInfo,
					  new ApiCallback() {
						  @Override
						  public void onSuccess(String resultMsg) {
							  DcLogUtil.d("oppo", "pay 支付成功 resultMsg = " + resultMsg);
							  // mBean must have been set by a login in this process; the price
							  // sent as game_ver is the possibly discounted one.
							  SortedMap<String,String> eventMap = new TreeMap<String, String>();
							  eventMap.put("ext1",mBean.getAdid());
							  eventMap.put("ext2",mBean.getChannel());
							  eventMap.put("ext3",mBean.getUserName());
							  eventMap.put("ext4",mBean.getMobile());
							  eventMap.put("idfv",mBean.getSsoid());
							  eventMap.put("game_ver", param.getPrice()+"");
							  UploadEvent.sendEventParam(UploadEvent.OPPO_PAY_EVENT, "event",eventMap);
							  JyslSDK.getInstance().getResultCallback().onResult(9,StringUtil.toJSON("{msg:'支付成功'}"));
						  }

						  @Override
						  public void onFailure(String resultMsg, int resultCode) {
							  DcLogUtil.d("oppo", "onFailure resultCode = " + resultCode );
							  if (1004 != resultCode) {//1004 支付取消
								  DcLogUtil.d("oppo", "pay 支付失败 resultMsg = " + resultMsg);
								  JyslSDK.getInstance().getResultCallback().onResult(11,StringUtil.toJSON("{msg:'支付失败'}"));
							  } else {
								  DcLogUtil.d("oppo", "pay 支付取消 resultMsg = " + resultMsg);
								  JyslSDK.getInstance().getResultCallback().onResult(13,StringUtil.toJSON("{msg:'支付取消'}"));
							  }
						  }
					  });
		}
	}

	public void onResume() {
	}


	public void onPause() {
	}

	/**
	 * Ends the whole process rather than only the activity.
	 */
	public void onDestroy() {
		DcLogUtil.e("onDestroy()");
		System.exit(0);
		Process.killProcess(Process.myPid());
	}

	/**
	 * Sends the role fields plus a fixed "chapter" value and null; both callbacks ignore the
	 * outcome, so a failed report goes unnoticed.
	 */
	private void reportRoleInfo(DcRoleParam param){
		GameCenterSDK.getInstance().doReportUserGameInfoData(new ReportUserGameInfoParam(param.getRoleId(),param.getRoleName(),param.getRoleLevel(),
				param.getServerId(),param.getServerName(),"chapter",null), new ApiCallback() {
			@Override
			public void onSuccess(String resultMsg) {

			}

			@Override
			public void onFailure(String resultMsg, int resultCode) {
			}
		});
	}
	/**
	 * Reports the enter-game role stored in PrileLorConfig, skipped when none was stored.
	 */
	public void enterGame(){
		DcRoleParam param = PrileLorConfig.onEnterRoleInfo;
		if(param!=null){
			reportRoleInfo(param);
		}
	}

	public void onStart() {
	}

	public void onNewIntent(Intent newIntent) {
	}


	public void onStop() {

	}

	public void onRestart() {

	}

	/**
	 * Always returns true, so the back press counts as handled even when no activity is set and no
	 * exit prompt appears; the activity closes only when the player confirms exit.
	 */
	public boolean onBackPressed() {
		//弹出OPPO退出框
		if (mActivity != null) {
			GameCenterSDK.getInstance().onExit(mActivity,new GameExitCallback() {
				@Override
				public void exitGame() {
					if(mActivity!=null){
						mActivity.finish();
					}
				}

			});
		}
		return true;
	}

	public void applicationOnCreate(Context paramContext) {

	}

	/**
	 * Same as enterGame but with the role stored for creation; roleUpLevel below uses the level-up
	 * role.
	 */
	public void createRole(){
		DcRoleParam param = PrileLorConfig.onCreateRoleInfo;
		if(param!=null){
			reportRoleInfo(param);
		}
	}
	public void roleUpLevel(){
		DcRoleParam param = PrileLorConfig.onLevelUpRoleInfo;
		if(param!=null){
			reportRoleInfo(param);
		}
	}
	/**
	 * The dialog cannot be dismissed by back or outside taps, and both buttons terminate the
	 * process, so the player cannot continue past it.
	 */
	private void showLimitGameDialog(String tipMsg, final int exitType) {
		DcLogUtil.d("未实名认证或未满18周岁禁止使用游戏服务---showLimitGameDialog");
		if (mActivity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("温馨提示");
			builder.setMessage(tipMsg);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					DcLogUtil.e("showLimitGameDialog---点击了确定");

					System.exit(0);
					Process.killProcess(Process.myPid());
					mActivity.finish();
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					DcLogUtil.e("showLimitGameDialog---点击了取消");

					dialogInterface.dismiss();
					System.exit(0);
					Process.killProcess(Process.myPid());
					mActivity.finish();
				}
			});

			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
