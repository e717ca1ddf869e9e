/*
 * Connects the Lua side of a Cocos2d-x game to the WeldeNo account and payment SDK. Lua calls
 * these static methods, mostly with JSON strings. Most of them move onto the Android UI thread to
 * call the SDK. Results go back to Lua on the GL thread, either to a passed function id or to the
 * global Lua functions doSdkLoginCallback and returnLogout. Login is gated by shared flags:
 * initSDK sets isSDKInited, its callbacks set canLogin, and login sets isLogined so that only one
 * login starts. setUserInfo also fetches the price list that getRechargeProducts later hands to
 * Lua.
 */
package com.telderia.tank;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.weldeno.api.WeldeNo;
import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.GameCallBack;
import com.weldeno.api.InitCallBack;
import com.weldeno.api.LoginCallBack;
import com.weldeno.api.PayCallBack;
import com.weldeno.api.PriceCallBack;
import com.weldeno.api.PriceInfo;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between Lua scripts and WeldeNo. All state is static, so setContext must run before
 * any other method here, since almost every method posts work through context.
 */
public class SDKHelper {

	/**
	 * Stays null until setContext runs; every runOnUiThread and runOnGLThread call below goes
	 * through it.
	 */
	static Cocos2dxActivity context;
	static String orderId = null;
	public static boolean isSDKInited = false;
	static boolean canLogin = false;
	static boolean isLogined = false;
	static JSONObject userObj;
	/**
	 * Holds uid and token joined by an underscore, for example uid 42 and token abc give 42_abc.
	 * It is written on login success and read later by the delayed runnable that hands it to Lua.
	 */
	static String sid = null;
	public static Integer luaFunctionId_login;
	public static Integer luaFunctionId_pay;
	private static SplashScreenActivity splashScreenActivity;
	
	/**
	 * Fixed value handed to Lua by getType.
	 */
	static final String type = "caohuaEn_client";
	/**
	 * Stays null until a getPayInfo request succeeds, so getRechargeProducts returns an empty
	 * string before then.
	 */
	private static List<PriceInfo> productList;
	public static void setContext(Cocos2dxActivity activity){
		context = activity;
	}
	public static void getType(int luaFunctionId){
		// The callback is released right after its single call, so Lua must register a new
		// function id for each getType call.
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, type);
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
	}
	public static void setSplashScreenActivity(SplashScreenActivity activity){
		splashScreenActivity = activity;
	}
	/**
	 * isSDKInited becomes true as soon as WeldeNo.init returns, before either callback fires.
	 * canLogin stays false until initFinished reports no update or the update dialog closes.
	 */
	public static void initSDK(){
			WeldeNo.init(
					context,
					WeldeNo.PORTRAIT,
					true,
					new InitCallBack() {
						@Override
						public void initFinished(boolean hasUpdate) {
							// When an update is reported, login waits for updateDialogClosed
							// instead.
							if (!hasUpdate) {
								canLogin = true;
								if (!isLogined) {
									login(1);
								}
							}
						}
						
						@Override
						public void updateDialogClosed() {
							canLogin = true;
							login(1);
						}
					});
		isSDKInited = true;
	}
	
	
	public static void restartGame(Activity activity) {
		Intent launchIntent = activity.getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(launchIntent);
		MyApplication.getInstance().AppExit();
		Cocos2dxHelper.terminateProcess();
	}


	
	/**
	 * The luaFunctionId argument is not read; the result always reaches Lua through the global
	 * doSdkLoginCallback.
	 */
	public static void login(final int luaFunctionId){
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// If init has not run, this only starts it and returns; the init callbacks call
				// login(1) again once login is allowed.
				if (!isSDKInited) {
					initSDK();
					return;
				} 
				if (canLogin && !isLogined) {
					// Set before the SDK call, so a second login call made while this one is in
					// progress does nothing.
					isLogined = true;
					WeldeNo.login(context, new LoginCallBack() {
						@Override
						public void success(String username, String uid,String token) {
							sid = uid+ "_" +token;
							System.out.println("sid===" + sid );
							Timer timer = new Timer();
							// The Lua call is delayed by 500 ms on a Timer thread and then posted
							// to the GL thread, because Lua may only be entered from the GL
							// thread.
							timer.schedule(new TimerTask(){
								@Override
								public void run() {
									context.runOnGLThread(new Runnable(){
										@Override
										public void run() {
											Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("doSdkLoginCallback", sid);
										}
									});
								}
								
							}, 500);
						}

						@Override
						public void failed(String msg) {
						}

						@Override
						public void exit() {
							Cocos2dxHelper.terminateProcess();
					
						}
					} , true);

				}
			}
		});
	}
	public static void getPayInfo(){
		// Runs without switching to the UI thread; the list arrives asynchronously in success and
		// replaces any earlier list.
		WeldeNo.getPriceInfo(context, new PriceCallBack(){
			@Override
			public void success(List<PriceInfo> rechargeInfoList) {
				productList = rechargeInfoList;
				System.out.println("productList===============" + rechargeInfoList.toString());
			}

			@Override
			public void failed(String msg) {
				Toast.makeText(context, "WeldeNo.getPriceInfo:"+msg, 10);
				System.out.println("msg==========" + msg);
			}
		});
	}
	//获取商品列表
	public static void getRechargeProducts(int luaFunctionId) throws org.json.JSONException{
		// Each PriceInfo becomes one object with productId, price, currency and priceAmount,
		// placed at the same index in the array, so three products give a three-element JSON array
		// string.
		if(productList != null){
			JSONArray goodsArr = new JSONArray();
			for (int i = 0; i < productList.size(); i++) {
				PriceInfo rechargeInfo;
				rechargeInfo = productList.get(i);
				JSONObject goods = new JSONObject();
				goods.put("productId", rechargeInfo.productId);
				goods.put("price", rechargeInfo.price);
				goods.put("currency", rechargeInfo.priceCurrencyCode);
				goods.put("priceAmount", rechargeInfo.priceAmount);
				System.out.println("priceAmount===============" + rechargeInfo.priceAmount);
				
				goodsArr.put(i,goods);
			}
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, goodsArr.toString());
			Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
		}else{
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "");
			Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
		}
	
	}
	
	public static void switchAccount() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The runnable runs once the SDK reports the account switch. Lua first gets
				// returnLogout with "3" after 500 ms, and a new login starts at once without
				// touching isLogined.
				WeldeNo.switchAccount(context, new Runnable() {
					@Override
					public void run() {
						Timer timer = new Timer();
						timer.schedule(new TimerTask(){
							@Override
							public void run() {
								context.runOnGLThread(new Runnable(){
									@Override
									public void run() {
										Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("returnLogout", "3");
									}
								});
							}
							
						}, 500);
						WeldeNo.login(context, new LoginCallBack() {
							@Override
							public void success(String username, String uid,String token) {
								// A success here overwrites sid and notifies Lua through the same
								// global as the first login.
								sid= uid+ "_" +token;
								Timer timer = new Timer();
								timer.schedule(new TimerTask(){
									@Override
									public void run() {
										context.runOnGLThread(new Runnable(){
											@Override
											public void run() {
												Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("doSdkLoginCallback", sid);
											}
										});
									}
									
								}, 500);
							}

							@Override
							public void failed(String msg) {
							}

							@Override
							public void exit() {
								Cocos2dxHelper.terminateProcess();
							}
						}, false);
					}

				});
			}
		});
	}
	public static void pay(final String jsonStr,final int luaFunctionId){
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				String uid,serverId,rechargeId,callbackUrl,currencyAmount,virtualCurrencyAmount,iapId,currencyType,paymentType,
				productName,goodsCount,productId,priceAmount;
				try {
					// Every one of the thirteen keys must be present, or a JSONException is logged
					// and no payment starts.
					JSONObject payObj = new JSONObject(jsonStr);
					uid= payObj.getString("uid");
					serverId= payObj.getString("serverid");
					rechargeId= payObj.getString("rechargeId");
					callbackUrl= payObj.getString("notifyUrl");
					currencyAmount= payObj.getString("amount");
					virtualCurrencyAmount= payObj.getString("coin");
					iapId= payObj.getString("iapId");
					currencyType= payObj.getString("currencyType");
					paymentType= payObj.getString("paymentType");
					productName= payObj.getString("productName");
					goodsCount= payObj.getString("goodsCount");
					productId= payObj.getString("productId");
					priceAmount=payObj.getString("priceAmount");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				String payTime = Long.toString(new Date().getTime());
				// For serverid 3, uid 1001 and a time of T milliseconds this gives 3_1001_T; the
				// same id is passed twice to onlinePay.
				orderId = serverId+ "_" +uid+ "_" +payTime;
				// priceAmount must parse as a long and coin as an int. A NumberFormatException is
				// not caught by the JSONException handler above.
				long price = Long.valueOf(priceAmount);
				System.out.println("ddd===============" + price);
				WeldeNo.onlinePay(
						context, 
						productId, 
						orderId, 
						Integer.valueOf(virtualCurrencyAmount), 
						productName, 
						orderId, 
						currencyType,
						price,
						new PayCallBack(){
							@Override
							public void success(String orderId) {
							}
							@Override
							public void failed(String msg) {
							}
				});
			}
		});
	}
	
	public static void setUserInfo(final String userInfo ){
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					// userObj is shared with the other role methods and holds whichever call ran
					// last. roleId, roleLevel, zoneId, vip and coin must be integers; any failure
					// is swallowed, so neither the price fetch nor enterGame happens.
					userObj = new JSONObject(userInfo);
					int roleId = userObj.getInt("roleId");
					String roleName = userObj.getString("roleName");
					int roleLevel = userObj.getInt("roleLevel");
					int serverId = userObj.getInt("zoneId");
					String serverName = userObj.getString("zoneName");
					int vip = userObj.getInt("vip");
					int coin = userObj.getInt("coin");
					getPayInfo();
					
					WeldeNo.enterGame(
							context, 
							serverId+"" ,
							serverName, 
							roleName, 
							roleId+"", 
							roleLevel, new EnterGameCallBack(){
								@Override
								public void success() {
									
								}
								@Override
								public void exit() {
									// Exiting from the SDK's enter-game flow ends the whole
									// process.
									Cocos2dxHelper.terminateProcess();
								}
								
							});
					System.out.println("enterGame===============" + roleName);
				} catch (Exception e) {
				}
			}
		});
	}
	public static void userLevelUp(final String userInfo){
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					userObj = new JSONObject(userInfo);
					int roleId = userObj.getInt("roleId");
					String roleName = userObj.getString("roleName");
					int roleLevel = userObj.getInt("roleLevel");
					int serverId = userObj.getInt("zoneId");
					String serverName = userObj.getString("zoneName");
					int vip = userObj.getInt("vip");
					int coin = userObj.getInt("coin");
		
					// Only the role id and new level reach the SDK; the other parsed fields only
					// make a missing key fail the call.
					WeldeNo.updateLevel(roleId+"", roleLevel,new GameCallBack(){
						@Override
						public void success() {
						}

						@Override
						public void failed(String msg) {
						}
					});
					System.out.println("updateLevel===============" + roleLevel);
				} catch (Exception e) {
				}
			}
		});
	}
	
	public static void creatRole(final String userInfo){
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					userObj = new JSONObject(userInfo);
					int roleId = userObj.getInt("roleId");
					String roleName = userObj.getString("roleName");
					int roleLevel = userObj.getInt("roleLevel");
					int serverId = userObj.getInt("zoneId");
					String serverName = userObj.getString("zoneName");
					int vip = userObj.getInt("vip");
					int coin = userObj.getInt("coin");
					
				} catch (Exception e) {
				}
			}
		});
	}
	public static void rigsterServer(final String userInfo){
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					userObj = new JSONObject(userInfo);
					int roleId = userObj.getInt("roleId");
					String roleName = userObj.getString("roleName");
					int roleLevel = userObj.getInt("roleLevel");
					int serverId = userObj.getInt("zoneId");
					String serverName = userObj.getString("zoneName");
					int vip = userObj.getInt("vip");
					int coin = userObj.getInt("coin");
					// The zone id is sent as a string together with its name.
					WeldeNo.rigsterServer(serverId+"", serverName, new GameCallBack(){
						@Override
						public void success() {
						
							
						}

						@Override
						public void failed(String msg) {
						}
					});
					System.out.println("rigsterServer===============" + serverName);
				} catch (Exception e) {
				}
			}
		});
	}
	public static void tutorialComplete(final String userInfo){
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					userObj = new JSONObject(userInfo);
					int roleId = userObj.getInt("roleId");
					String roleName = userObj.getString("roleName");
					int roleLevel = userObj.getInt("roleLevel");
					int serverId = userObj.getInt("zoneId");
					String serverName = userObj.getString("zoneName");
					int vip = userObj.getInt("vip");
					int coin = userObj.getInt("coin");
					// Reports only the role name and level; a parse failure skips the report
					// silently.
					WeldeNo.tutorialComplete(context,roleName,roleLevel);
					
				} catch (Exception e) {
				}
			}
		});
	}
	
	
	// 回调
	public static void callbackOnGL(int luaFunctionId, String results){
		// Runs the Lua callback on the GL thread and then releases it, so each id is good for one
		// result.
		context.runOnGLThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, results);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
			}
		});
	}
	public static void callbackOnGL_login(int luaFunctionId, String results){
		context.runOnGLThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, results);
				// The retain followed by a release leaves the reference count as it was, so unlike
				// callbackOnGL the login callback stays usable for later results.
				Cocos2dxLuaJavaBridge.retainLuaFunction(luaFunctionId);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
			}
		});
	}
	
}
