/*
 * Connects the game's platform interface to a common SDK and relays the SDK's answers back to the
 * game. The game calls the _Qd* overrides, and most of them forward to
 * CommonSdkFactory.getSdk(...).doCallFunc with a numeric code and an optional map, often posted to
 * the UI thread. The SDK answers asynchronously through the single `callback` field, whose switch
 * updates login state and calls back into the game through PlatformHelper,
 * PlatformInterfaceManager.CallScriptFunc or UnityPlayer. User data gathered by _QdsetUserInfo and
 * _QdSendStatistic is kept in userInfoMap, and doStatistic reports it as role-creation,
 * level-change or server-entry events. The constructor runs _Qdinit, and that must come first
 * because every other method dereferences mContext.
 */
package com.obvifen.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.obvifen.catstat.statlib.sdk.CatStat;
import com.obvifen.commonsdk.CommonSdkFactory;
import com.obvifen.commonsdk.ICommonCallback;
import com.obvifen.commonsdk.QCentroSDK;
import com.obvifen.commonsdk.QdLogger;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.commonsdk.QdPluginsManager;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.x3dgame.lib.IQdSDKAbstract;
import com.obvifen.x3dgame.lib.PlatformHelper;
import com.obvifen.x3dgame.lib.PlatformInterfaceDelegation;
import com.obvifen.x3dgame.lib.PlatformInterfaceManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance wraps one activity. Login, logout and user-info state live in instance fields that
 * are shared between game-initiated calls and SDK callbacks, so both directions see the same
 * values.
 */
public class PlatformSdk extends IQdSDKAbstract{
	private static final String TAG = PlatformSdk.class.getName();

	public static boolean isSdkExit = false;
	/**
	 * Static, so every instance shares it. Only the flag 3223 branch of the callback writes it:
	 * false when code is 0, true for any other code. _QdIsOPPOChannel reads it, and it stays false
	 * until that callback arrives.
	 */
	public static boolean isOPPOChannel = false;

	/**
	 * Logs at error level under the tag "GamePlatform". Concatenating with the empty string makes
	 * a null text log as "null".
	 */
	private void print(String text){
		Log.e( "GamePlatform", ""+text );
	}

	/**
	 * Tells the game that the platform session has ended. It is only reached from the
	 * logout-success branch (flag 120), after the local login state has been reset.
	 */
	private void Logout(){
		PlatformHelper.logoutCallback(); //调用注销的时候接口
	}

	/**
	 * Finishing the activity alone would leave the process running, so System.exit(0) follows and
	 * terminates it. Flag 142 of the callback uses this.
	 */
	private void exit(){
		mContext.finish();
		System.exit(0);
	}

	/**
	 * Assigned at the start of _Qdinit. Every doCallFunc, runOnUiThread and dialog in this class
	 * uses it, so a call made before init would throw NullPointerException.
	 */
	private Activity mContext = null;
	/**
	 * Becomes 1 in the flag 110/115 login branch and 0 in the flag 120 logout branch, and is
	 * passed to PlatformHelper.loginResult. _QdgetLoginState does not read it.
	 */
	private int mLoginState = 0; //登录状态
	/**
	 * Created lazily by _QdsetUserInfo and by _QdSendStatistic cases 4 and 12, and set to null on
	 * logout success. While it is null, doStatistic drops every event.
	 */
	private Map<String, Object> userInfoMap = null; //用户信息map



    /**
     * Read from manifest meta-data in _Qdinit with the first eight characters stripped, then sent
     * to the SDK in the init map. They stay null if the package lookup fails.
     */
    private String CommonSDK_AppID = null;
    private String CommonSDK_AppKey = null;
	/**
	 * Makes the enterServer statistic fire only once per session: the first _QdsetUserInfo call
	 * sends it and sets this to false. Both _Qdlogout and the logout-success callback set it back
	 * to true.
	 */
	private boolean canenterserver = true;
	/**
	 * Set by _QdsetUserInfo and cleared on logout success. A createRole statistic is only sent
	 * once this is true, so role creation is reported only after user info was supplied.
	 */
	private boolean haveMessage = false;
	/**
	 * Guards _QdPreOpenLogin so that code 3 is sent at most once per instance. Nothing in this
	 * class resets it.
	 */
	private boolean isPreLogin = false;

    /**
     * Stays "default" until a login callback carries an "anti_addiction" parameter, whose value
     * then replaces it. _QdGetAntiAddiction returns this value.
     */
    private String _antiAddiction = "default";
	/**
	 * Obtained in _Qdinit. Cases 15 and 16 of _QdSendStatistic check it for null before use, since
	 * getInstance may return null.
	 */
	private CatStat catStat = null;
	public PlatformSdk(Activity activity){
	    _Qdinit(activity);
	}

	/**
	 * Static path assigned in _Qdinit from the activity's external files directory.
	 */
	private static String logPath;


    /**
     * Synchronized so that concurrent callers do not interleave their copies of userInfoMap. The
     * action chooses the SDK code: "createRole" sends 2001 (only when haveMessage is true),
     * "levelChange" sends 2002 and "enterServer" sends 2101. Any other action, including null,
     * sends nothing.
     */
    private synchronized void doStatistic(String action){
		Log.e("doStatistic", "action="+action);
		Log.e("doStatistic", "userInfoMap="+userInfoMap);
		Log.e("doStatistic", "haveMessage="+haveMessage);
	    if (userInfoMap == null) {
	        return;
        }
		// A copy is taken because the runnable runs later on the UI thread. Without it, a logout
		// nulling the map or a later put would change the data after the event was queued.
		final Map<String, Object> userInfo = new HashMap<>(userInfoMap);
		if ((action != null) && action.equals("createRole") )
		{
			if (haveMessage)
			{
				print("createRole-doStatistic");
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonSdkFactory.getSdk(mContext, callback).doCallFunc(2001, null, userInfo, null);
					}
				});
			}
		}
		else if ((action != null) && action.equals("levelChange"))
		{
			print("levelChange-doStatistic");
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CommonSdkFactory.getSdk(mContext, callback).doCallFunc(2002, null, userInfo, null);
				}
			});
		}
		else if ((action != null) && action.equals("enterServer"))
		{
			print("enterServer-doStatistic");
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CommonSdkFactory.getSdk(mContext, callback).doCallFunc(2101, null, userInfo, null);
				}
			});
		}
    }

	/**
	 * The one callback passed to every getSdk call in this class. commonCallFunc switches on flag;
	 * how code and params are read depends on the branch, and several branches assume params is
	 * non-null.
	 */
	ICommonCallback callback = new ICommonCallback() {
        @Override
        public void commonCallFunc(int flag, int code, String msg, Bundle params){
			print("commonCallFunc, type:"+flag +", status:"+code+"params:"+params);
			switch (flag) {
            case 100:
				print( "sdk do init success" );
                break;
            case 101:
				print( "sdk do init fail" );
                break;
            // Both flags share the login handling. The params bundle is flattened into a sorted
            // key/value array for PlatformHelper.loginResult, with an MD5 "sign" pair added when
            // code is 10.
            case 110:
            case 115:
				{
					print( "sdk do login success" );
					mLoginState = 1;

                    // Keys are sorted so that signText concatenates the values in a fixed order.
                    // For example, {uid:"7", token:"ab"} sorts to token, uid, giving signText
                    // "ab7" and paramList [token, ab, uid, 7]. Every value is cast to String, so a
                    // non-String value throws ClassCastException here.
                    ArrayList<String> keyList = new ArrayList<String>();
					ArrayList<String> paramList = new ArrayList<String>();
					String signText="";

					for (String key : params.keySet()) {
					    keyList.add(key);
					}
                    Collections.sort(keyList);
                    for (int k = 0; k < keyList.size(); k++){
                        String key = keyList.get(k);
                        String value = (String) params.get(key);
                        if (key.equals("anti_addiction"))
                        {
                            _antiAddiction = value;
                        }
						print( key+" : " + value);
						signText += value;
						paramList.add(key);
						paramList.add(value);
                    }

					print(signText);
					// Only code 10 appends ["sign", Md5(signText)]. For "ab7" that is the
					// lowercase 32-character hex digest of those bytes.
					if (code == 10){
						paramList.add("sign");
						paramList.add(Md5(signText));
					}

                    // Pairs are always appended two at a time, so the array length is even and the
                    // step-two loop below never reads past the end.
                    String[] outParams = new String[paramList.size()];
					paramList.toArray(outParams);

					for (int i = 0; i < outParams.length; i += 2) {
						print(outParams[i] + " :  "+ outParams[i + 1]);
					}

					PlatformHelper.loginResult(mLoginState,"","","", outParams);	//这里outParams 必须是key/value 形式的 参数处理
				}
                break;
            case 111:
				print( "sdk do login fail" );
                break;
            case 113:
                print( "sdk do login cancel" );
				break;
            case 120:
				print( "sdk do logout success" );
				// Resets the session: login state goes to 0, user info is dropped, the next
				// _QdsetUserInfo will resend enterServer, and createRole waits for fresh user
				// info.
				mLoginState = 0;
				userInfoMap = null;
				canenterserver = true;
				haveMessage = false;
				Logout();
                break;
            case 121:
				print( "sdk do logout fail" );
                break;
			case 3223:
				// This log runs before the assignment below, so it shows the previous value of
				// isOPPOChannel.
				Log.d(TAG,"Do_Define_Visitor:"+(isOPPOChannel?"YES":"NO"));
				if (code == 0){
					isOPPOChannel = false;
				}else {
					isOPPOChannel = true;
				}
				break;
			case 142:
                print( "sdk do game exit" );
                exit();
                break;
            case 143:
                print( "sdk do game exit cancel" );
                break;
			// If PlatformInterfaceDelegation.exit_flag is set, the script's "exit_game" handles
			// exiting. Otherwise a native confirm dialog is shown: confirming sends QuitGame to
			// the Unity "GameMain" object and then calls System.exit(0) at once, while cancelling
			// only dismisses it.
			case 144:
				print( "sdk do game exit confirm");
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						if(PlatformInterfaceDelegation.exit_flag){
							PlatformInterfaceManager.Instance().CallScriptFunc("exit_game", "");
						}else{
							AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
							alert.setMessage("是否确认退出游戏");
							alert.setTitle("提示");
							alert.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Log.e( "x3dgame", "GameMain -- > QuitGame" );
									UnityPlayer.UnitySendMessage( "GameMain", "QuitGame", "quit" );
									System.exit(0);
								}
							});
							alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							AlertDialog exitDialog = alert.create();
							exitDialog.show();
						}
					}

				});

				break;
            // When "webus_num" is present, both webus_switch and webus_num are wrapped into one
            // JSON object for "webs_customer_call". Otherwise only the webus_switch string goes to
            // "web_switch_call".
            case 1200:
			{
				print("Do_Send_Webus_Data");
				if(params.containsKey("webus_num")){
					JSONObject json = new JSONObject();
					try {
						json.put("webus_switch", JSONObject.wrap(params.get("webus_switch")));
						json.put("webus_num", JSONObject.wrap(params.get("webus_num")));
					} catch (Exception e){
						Log.e(TAG, "json.put error");
						e.printStackTrace();
					}
					print("webs_customer_call, params:" + json);
					PlatformInterfaceManager.Instance().CallScriptFunc("webs_customer_call", json.toString());
				} else{
					PlatformInterfaceManager.Instance().CallScriptFunc("web_switch_call", params.getString("webus_switch"));
				}
				break;
			}
			// Copies every bundle entry into JSON. An entry that JSONObject rejects is logged and
			// skipped, and the remaining entries are still sent to "svip_switch_call".
			case 5004:
			{
				JSONObject json = new JSONObject();
				for(String key : params.keySet()){
					try {
						json.put(key, JSONObject.wrap(params.get(key)));
					} catch (JSONException e) {
						Log.e(TAG, "json.put error");
						e.printStackTrace();
					}
				}
				print("svip_switch_call, params:" + json);
				PlatformInterfaceManager.Instance().CallScriptFunc("svip_switch_call", json.toString());

                break;
            }
            // Forwards the "canselect" string to "selectS_call". A null bundle is only logged.
            case 2001:
                if (params == null)
                {
                    Log.e("SELECTS", "game call Do_Can_Select_Server is null");
                }else{
	                Log.e("SELECTS", "game call Do_Can_Select_Server:" + params.toString());
					String data = params.getString("canselect");
                	PlatformInterfaceManager.Instance().CallScriptFunc("selectS_call", data);
                }
				break;
			// "datatocp" must hold a JSON object string. user_type and gift_qualification are
			// added only if present. A parse failure is logged and nothing is sent to
			// "Anti_Turn_Mess".
			case 5001:
				{
					Log.e("SELECTS", "game call Do_Retuen_Anti_Sign:" + params);
					if (params != null && params.containsKey("datatocp")){
						try {
							JSONObject cpAntiData = new JSONObject(params.getString("datatocp"));

							if(params.containsKey("user_type")){
								cpAntiData.put("user_type", params.getString("user_type"));
							}
							if(params.containsKey("gift_qualification")){
								cpAntiData.put("gift_qualification", params.getString("gift_qualification"));
							}
							PlatformInterfaceManager.Instance().CallScriptFunc("Anti_Turn_Mess", cpAntiData.toString());
						}
						catch(Exception e) {
							Log.e("SELECTS", "data to cp do not a json");
						}
					}
					else{
						Log.e("SELECTS", "does not contain datatocp");
					}
				}
				break;
			// Null params returns from commonCallFunc. Both targets need "pay_msg": type "1" goes
			// to "Eject_PayMsg", type "2" goes to "PayLimit_ToReal", and any other type is
			// ignored.
			case 4000:
				{
					if (params == null)
					{
						return;
					}

					if (params.containsKey("pay_msg"))
					{
						String msgType = params.getString("type");
						String payMsg = params.getString("pay_msg");

						if (msgType != null && msgType.equals("1"))
						{
							PlatformInterfaceManager.Instance().CallScriptFunc("Eject_PayMsg", payMsg);
						}
						else if (msgType != null && msgType.equals("2"))
						{
							PlatformInterfaceManager.Instance().CallScriptFunc("PayLimit_ToReal", payMsg);
						}
					}
				}
				break;
			// The string is built as "(ip:…)(tag:…)(step:…)(log:…)", and a missing key shows as
			// "null". With null params an empty string is still sent to "LogBySDK".
			case 6000:
				try {
					String logstring = "";
					if( params != null )
					{
						String ip = (String) params.get("ip");
						String tag = (String) params.get("tag");
						String step = (String) params.get("step");
						String log = (String) params.get("log");
						logstring = "(ip:"+ip+")(tag:"+tag+")(step:"+step+")(log:"+log+")";

					}
					PlatformInterfaceManager.Instance().CallScriptFunc("LogBySDK", logstring);
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
            default:
                break;
            }
        }
    };

	/**
	 * mContext is set synchronously. Reading the manifest and the SDK init calls (code 1 with
	 * appid/appkey, then 4004) are posted to the UI thread and run later. CatStat setup runs
	 * immediately on the calling thread.
	 */
	@Override
	public void _Qdinit(final Activity activity){

		mContext = activity;

        Log.d(TAG, "qd init call.");
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					ApplicationInfo mApplicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
					CommonSDK_AppID = mApplicationInfo.metaData.getString("CommonSDK_AppID");
					// substring(8) drops the first eight characters, e.g. "abcdefgh12345" becomes
					// "12345". A value shorter than eight characters throws
					// StringIndexOutOfBoundsException, which this catch does not handle.
					CommonSDK_AppID = CommonSDK_AppID.substring(8);
					CommonSDK_AppKey = mApplicationInfo.metaData.getString("CommonSDK_AppKey");
					CommonSDK_AppKey = CommonSDK_AppKey.substring(8);
					Log.e("x3dgame", "CommonSDK_AppID : " + CommonSDK_AppID);
				}
				catch (PackageManager.NameNotFoundException e) {
					Log.e(TAG,"Can't Read the appid and token from mainfest");
					e.printStackTrace();
				}
                // Runs even after a NameNotFoundException, in which case the SDK is initialised
                // with null appid and appkey.
                Map<String, Object> info_map = new HashMap<String, Object>();
                info_map.put("appid", CommonSDK_AppID);
                info_map.put("appkey", CommonSDK_AppKey);
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1, null, info_map, null);
				CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4004, null, null, null);
			}
		});
		logPath = activity.getExternalFilesDir("x3dgame.log").toString();

		catStat = CatStat.getInstance();
		if(catStat != null) {
			catStat.init(mContext, "YOUR_CATSTAT_APP_ID","YOUR_CATSTAT_APP_KEY");
		} else {
			Log.e("static","CatStat.getInstance is null");
		}
    }

    @Override
    public void _Qdexit(){
        print("game call sdk exit");
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(11, null, null, null);
	}

    @Override
    public boolean _QdisSdkQuit(){
        // Always reports true, whatever the SDK state.
        return true;
	}

    @Override
    public void _QdshowDialog(final String title, final String message){
        
	}

    @Override
    public void _QdplayAnimation(){
        
	}

    @Override
    public String _QdgetError(String str){
        
		return null;
	}

	/**
	 * Returns the lowercase hex MD5 of text's bytes in the platform default charset: 16 bytes give
	 * 32 characters. Single-digit bytes are zero-padded, so 0x0A becomes "0a" and not "a". Returns
	 * "" if MD5 is unavailable.
	 */
	private static String Md5(String text) {
		MessageDigest msgDigest = null;
		try {
			msgDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		msgDigest.update(text.getBytes());

		byte[] bytes = msgDigest.digest();

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
				buf.append("0").append(Integer.toHexString(0xFF & bytes[i]));
			} else {
				buf.append(Integer.toHexString(0xFF & bytes[i]));
			}
		}
		return buf.toString();
	}

    /**
     * This and the following lifecycle hooks call super first and then forward synchronously with
     * one code each: start 1005, stop 1006, restart 1007, new intent 1008, resume 1000, pause
     * 1001.
     */
    @Override
    public void _QdonStart(){
        print("game call sdk onStart");
		super._QdonStart();
		CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1005, null, null, null);
	}

    @Override
    public void _QdonStop(){
        print("game call sdk onStop");
		super._QdonStop();
		CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1006, null, null, null);
	}

	@Override
	public void _QdonRestart() {
		print("game call sdk onRestart");
		super._QdonRestart();
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1007, null, null, null);
	}

	@Override
	public void  _QdonNewIntent(Intent intent){
		print("game call sdk onNewIntent");
		super._QdonNewIntent(intent);
        // The intent is passed unchanged under the key "intent".
        Map<String ,Object> info_map = new HashMap<>();
        info_map.put("intent", intent);
		CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1008, null, info_map, null);
	}

	@Override
	public void _QdonResume(){
		print("game call sdk onResume");
		super._QdonResume();
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1000, null, null, null);
		Log.d(TAG,"_QdonResume end");
	}

    @Override
    public void _QdonPause(){
        print("game call sdk onPause");
		super._QdonPause();
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1001, null, null, null);
	}


    /**
     * Only canenterserver is reset here. Login state and user info are cleared when the SDK
     * confirms logout through flag 120.
     */
    @Override
    public void _Qdlogout(final String username){
		canenterserver = true;
		print("game call sdk logout");
        final Map<String ,Object> info_map = new HashMap();
        info_map.put("username", username);
        mContext.runOnUiThread(new Runnable() {
		@Override
		public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(10, null, info_map, null);
            }
		});
	}

    /**
     * Sends code 2 with all four arguments. The outcome arrives later through callback flags
     * 110/115 (success), 111 (failure) or 113 (cancel).
     */
    @Override
    public void _Qdlogin(String username,String passwd,String strparam,Object objparam){
        print("game call sdk login");

        final Map<String, Object> info_map = new HashMap();
        info_map.put("username", username);
        info_map.put("passwd", passwd);
        info_map.put("strparam", strparam);
        info_map.put("objparam", objparam);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(2, null, info_map, null);
            }
        });
    }

    /**
     * Posts code 12 and returns 0 at once. The result, if any, comes back through the callback,
     * not through this return value.
     */
    @Override
    public int _QdgetLoginState(String username){
        print("game call sdk login state");

        final Map<String, Object> info_map = new HashMap();
        info_map.put("username", username);
        mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(12, null, info_map, null);
            }
		});

        return 0;
	}

	@Override
    public void _QddoSdkQuit(final Runnable quitRunnable){
        print("game call sdk quit");

        mContext.runOnUiThread(new Runnable() {
		@Override
		public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(17, null, null, quitRunnable);
            }
		});
	}

    @Override
	public void _QdopenLogin(){ 
        print("game call sdk openlogin");
        mContext.runOnUiThread(new Runnable() {
		@Override
		public void run() {
			if (QdPluginsManager.getInstance().hasWebusPlugin()){
				PlatformInterfaceManager.Instance().CallScriptFunc("customer_is_open", "1");
			}else{
				PlatformInterfaceManager.Instance().CallScriptFunc("customer_is_open", "0");
			}
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(18, null, null, null);
            }
		});
	}

	/**
	 * Thanks to isPreLogin, only the first call posts code 3, and later calls only log.
	 */
	public void _QdPreOpenLogin(){
		print("game call sdk Preopenlogin");
		if (isPreLogin == false){
			isPreLogin = true;
			mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
					CommonSdkFactory.getSdk(mContext, callback).doCallFunc(3, null, null, null);
				}
			});
			
		}
		
	}

    @Override
	public void _QdonDestory() {
        mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1002, null, null, null);
            }
		});
	}

    @Override
	public void _QdonActivityResult(int requestCode, int resultCode, Intent data) {
        super._QdonActivityResult(requestCode, resultCode, data);
        print("game call sdk on activity result");
        final Map<String ,Object> info_map = new HashMap<>();
        info_map.put("requestCode", requestCode);
        info_map.put("resultCode", resultCode);
        info_map.put("data", data);
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1003, null, info_map, null);
	}

    @Override
	public String _QdgetChannelId(){

        // Trims surrounding whitespace from the channel id. A null id would throw here.
        return QdPlatInfo.getInstance().getDitchId().trim();
	}

    @Override
    public String _QdgetPlatformAppId(){
		try {
			String appid = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),  PackageManager.GET_META_DATA).metaData.getString("CommonSDK_AppID").substring(8);
			return appid;
		}
		catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
        return "error";
	}

	@Override
	public String _QdGetAntiAddiction()
    {
        return _antiAddiction;
    }

	@Override
	public String _QdCheckNotification()
	{
		ObvifenLoggerHelper.debug(TAG,"lua call CheckNotification");
		boolean check = false;
		ObvifenLoggerHelper.debug(TAG,"Build.VERSION.SDK_INT = "+Build.VERSION.SDK_INT+",Build.VERSION_CODES.KITKAT = "+Build.VERSION_CODES.KITKAT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ObvifenLoggerHelper.debug(TAG,"Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT");
			Context context = mContext;
			AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			ApplicationInfo appInfo = context.getApplicationInfo();
			String pkg = context.getApplicationContext().getPackageName();
			ObvifenLoggerHelper.debug(TAG,"getPackageName  = "+pkg);
			int uid = appInfo.uid;
			ObvifenLoggerHelper.debug(TAG,"appInfo uid  = "+uid);
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

					Class appOpsClass = Class.forName(AppOpsManager.class.getName());
					Method checkOpNoThrowMethod = appOpsClass.getMethod("noteOpNoThrow", int.class, int.class, String.class);
					Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
					// OP_POST_NOTIFICATION is a static field, so the object passed to get is
					// ignored.
					int value = (int) opPostNotificationValue.get(Integer.class);
					ObvifenLoggerHelper.debug(TAG,"value = "+value);
					ObvifenLoggerHelper.debug(TAG,"checkOpNoThrowMethod.invoke(mAppOps, value,uid,pkg) = "+ checkOpNoThrowMethod.invoke(mAppOps, value,uid,pkg)+", AppOpsManager.MODE_ALLOWED = "+AppOpsManager.MODE_ALLOWED);
					// Only MODE_ALLOWED counts as enabled. The method is also invoked once for the
					// log line above, so it runs twice.
					if((Integer) checkOpNoThrowMethod.invoke(mAppOps, value,uid,pkg) == AppOpsManager.MODE_ALLOWED) {
						check = true;
					} else {
						check = false;
					}
				} else {
					Class appOpsClass = Class.forName(AppOpsManager.class.getName());
					Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);
					Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
					int value = (int) opPostNotificationValue.get(Integer.class);
					ObvifenLoggerHelper.debug(TAG,"value = "+value);
					ObvifenLoggerHelper.debug(TAG,"checkOpNoThrowMethod.invoke(mAppOps, value,uid,pkg) = "+ checkOpNoThrowMethod.invoke(mAppOps, value,uid,pkg)+", AppOpsManager.MODE_ALLOWED = "+AppOpsManager.MODE_ALLOWED);
					if((Integer) checkOpNoThrowMethod.invoke(mAppOps, value,uid,pkg) == AppOpsManager.MODE_ALLOWED) {
						check = true;
					} else {
						check = false;
					}
				}
			} catch (Exception e) {
				ObvifenLoggerHelper.debug(TAG,"_QdCheckNotification Exception "+e.getMessage());
				e.printStackTrace();
			}
		} else {
			ObvifenLoggerHelper.debug(TAG,"Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT");
			check = true;
		}
		if (check) {
			return "true";
		}
		return "false";
	}

	@Override
	public void _QdOpenNotification(){
		Log.e(TAG,"lua call OpenNotification");
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4101, null, null, null);
	}

    @Override
    public void _QdQQVPlus(){
        Log.i(TAG,"lua call _QdQQVPlus");
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(170, null, null, null);
	}


	@Override
	public void _QdSendStatistic(String top, String msg) {

		print("_QdSendStatistic, type:"+top+", msg:"+msg );

		if(PlatformSdkAction.sHashMap.containsKey(top) == false){
			QdLogger.e(TAG, "_QdSendStatistic have no this key");
			return;
		}
		int topValue = PlatformSdkAction.sHashMap.get(top);
		switch (topValue){
			// Stores msg as "roleCTime", creating userInfoMap if needed, and sends no event.
			case 4:
			{
				if (userInfoMap != null)
				{
					userInfoMap.put("roleCTime", msg);
				} else{
					userInfoMap = new HashMap<>();
					userInfoMap.put("roleCTime", msg);
				}
			}
			break;
			// Parses msg and overwrites eight user fields. role_level "1" sends createRole, and
			// any other level, e.g. "25", sends levelChange. A missing key throws JSONException,
			// so nothing is sent, but fields already put stay in the map. A null msg creates the
			// map and sends nothing.
			case 12:{
				QdLogger.e(TAG, "Level_Change_Action" + msg);
				try {
					if(userInfoMap == null) {
						userInfoMap = new HashMap<String,Object>();
					}
					JSONObject json = null;
					if (msg != null){
						json = new JSONObject(msg);
						userInfoMap.put("serverName", json.getString("server_name"));
						userInfoMap.put("roleName", json.getString("role_name"));
						userInfoMap.put("platformUserId", json.getString("platform_id"));
						userInfoMap.put("sid", json.getString("server_id"));
						userInfoMap.put("roleCTime", json.getString("role_create_time"));
						userInfoMap.put("rid", json.getString("role_id"));
						userInfoMap.put("platformUserName", json.getString("plat_user_name"));
						userInfoMap.put("roleLevel", json.getString("role_level"));
						QdLogger.e(TAG, "Level_Change_Action_map" + userInfoMap.toString());
					}
					if((msg != null) && json.getString("role_level").equals("1")) {
						print("game call createrole");
						doStatistic("createRole");
					} else if((msg != null) && !json.getString("role_level").equals("1")) {
						print("game call levelup");
						doStatistic("levelChange");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			// Passes msg as-is to QCentroSDK.setHistoricalTreasure.
			case 14:{
				QCentroSDK.getInstance().setHistoricalTreasure(msg);
			}
			break;
			// Cases 9, 10 and 11 each send one code with no data: 4002, 4003 and 4001
			// respectively.
			case 9:{
                Log.e("dosendstatic anti", "dosendstatic anti");
				CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4002, null, null, null);
			}
			break;
			case 10:{
				CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4003, null, null, null);
			}
			break;
			case 11:{
				CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4001, null, null, null);
			}
			break;
			// On the UI thread, every top-level entry of the msg JSON is copied into a map and
			// sent as code 1100. Invalid JSON is logged and nothing is sent.
			case 13: {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject infos = new JSONObject(msg);
							Map<String,Object> info_map = new HashMap<>();
							for(Iterator<String> iterator = infos.keys();iterator.hasNext();){
								String key = iterator.next();
								info_map.put(key, infos.get(key));
							}
							Log.d(TAG, "info is " + info_map.toString());
							CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1100, null, info_map, null);
						}catch (JSONException e){
							Log.e(TAG,"sendSDKStatistic fatal error: msg of case 20 is no json string");
						}
					}
				});
			}
			break;
			// All six keys must be present as strings, otherwise nothing is posted. The values go
			// to catStat.postData in the order userid, event, roleid, rolename, serverid,
			// servername.
			case 15://游戏数据统计
			{
				Log.d("static","game_ext_static");
				if (msg!=null) {
					try {
						String userID;
						String event;
						String roleID;
						String roleName;
						String serverID;
						String serverName;
						JSONObject jsonData = new JSONObject(msg);
						userID = jsonData.getString("userid");
						event = jsonData.getString("event");
						roleID = jsonData.getString("roleid");
						roleName = jsonData.getString("rolename");
						serverID = jsonData.getString("serverid");
						serverName = jsonData.getString("servername");
						if(catStat != null) {
							Log.d("static","postData");
							catStat.postData(userID,event,roleID,roleName,serverID,serverName);
						} else {
							Log.e("static","catStat is null ");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("static","game_ext_static error " + msg);
					}
				}
			}
			break;
			// Reads the url and five identity fields, then on the UI thread asks catStat for the
			// account URL. The result is stored in accountUrl and returned to the script through
			// "turn_account_bindurl".
			case 16://拿到绑定接口地址
			{
				Log.d("static","get_account_bindurl");
				if (msg!=null) {
					try {
						String url;
						String userID;
						String roleID;
						String roleName;
						String serverID;
						String serverName;

						JSONObject jsonData = new JSONObject(msg);
						url = jsonData.getString("url");
						userID = jsonData.getString("userid");
						roleID = jsonData.getString("roleid");
						roleName = jsonData.getString("rolename");
						serverID = jsonData.getString("serverid");
						serverName = jsonData.getString("servername");

						if(catStat != null) {
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.e("static","getAccountUrl");
									accountUrl = catStat.getAccountUrl(url, userID, roleID, roleName, serverID, serverName);
									Log.e("static","getAccountUrl turn " + accountUrl);
									PlatformInterfaceManager.Instance().CallScriptFunc("turn_account_bindurl", accountUrl);
								}
							});
						} else {
							Log.e("static","catStat is null");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("static","get_account_url error " + msg);
					}
				}
			}
			break;
			default:
				return;
		}
	}

	/**
	 * Holds the last URL from _QdSendStatistic case 16. It is only written on the UI thread.
	 */
	private String accountUrl = "";

	@Override
	public void _QdopenUserPanel(){

		print("game call openUserPanel");
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(9, null, null, null);
            }
		});
	}

    @Override
	public void _QdopenPay(int chargeId, int amount, int price, int pid, int sid, int rid,
			String platformUserId, String platformUserName, String serverName,
			String moneyName, float exchange, String roleName, String extra,
			String ext1, String ext2, String ext3) {

		print("game call sdk open pay");

        final Map<String ,Object> info_map = new HashMap<>();
        info_map.put("pid", String.valueOf(pid));Log.i("testPay==", " pid is: "+pid);
        info_map.put("chargeId", String.valueOf(chargeId));Log.i("testPay==", " chargeId is: "+chargeId);
        info_map.put("price", String.valueOf(price));Log.i("testPay==", " price is: "+price);
        info_map.put("amount", String.valueOf(amount));Log.i("testPay==", " amount is: "+amount);
        info_map.put("rid", String.valueOf(rid));Log.i("testPay==", " rid is: "+rid);
        info_map.put("platformUserId", platformUserId);Log.i("testPay==", " platformUserId is: "+platformUserId);
        info_map.put("platformUserName", platformUserName);Log.i("testPay==", " platformUserName is: "+platformUserName);
        info_map.put("sid", String.valueOf(sid));Log.i("testPay==", " sid is: "+sid);
        info_map.put("serverName", serverName);Log.i("testPay==", " serverName is: "+serverName);
        info_map.put("moneyName", moneyName);Log.i("testPay==", " moneyName is: "+moneyName);
        info_map.put("exchange", String.valueOf(exchange));Log.i("testPay==", " exchange is: "+exchange);
        info_map.put("roleName", roleName);Log.i("testPay==", " roleName is: "+roleName);
        info_map.put("description", amount + moneyName);//描述 amount + moneyname
        info_map.put("extra", extra);Log.i("testPay==", " extra is: "+extra);
        info_map.put("ext1", ext1);Log.i("testPay==", " ext1 is: "+ext1);
        info_map.put("ext2", ext2);Log.i("testPay==", " ext2 is: "+ext2);
        info_map.put("ext3", ext3);Log.i("testPay==", " ext3 is: "+ext3);
        info_map.put("gameName", "紫青双剑");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(7, null, info_map, null);
            }
        });
	}

	@Override
	public void _QdsetUserInfo(int pid, int sid, int rid, String platformUserId, String platformUserName, String serverName, String roleName, int roleLevel, String extra) {

		print("game call sdk set User Info");

		if(userInfoMap == null) {
			userInfoMap = new HashMap<String,Object>();
		}

		if (serverName == null || serverName.length() == 0){
			serverName = sid+"服";
		}
			
		userInfoMap.put("pid", String.valueOf(pid));
		userInfoMap.put("rid", String.valueOf(rid));
		userInfoMap.put("platformUserId", String.valueOf(platformUserId));

		userInfoMap.put("platformUserName", String.valueOf(platformUserName));

		userInfoMap.put("sid", String.valueOf(sid));
		userInfoMap.put("serverName", String.valueOf(serverName));
		userInfoMap.put("roleName", String.valueOf(roleName));
		userInfoMap.put("roleLevel", String.valueOf(roleLevel));
		
		haveMessage = true;
		
		if (canenterserver) {
			doStatistic("enterServer");
			canenterserver = false;
		}
	}

    @Override
	public boolean _QdIsOPPOChannel()
	{
		Log.d(TAG,"_QdOPPOisFromGameCenter");
		return isOPPOChannel;
	}

	@Override
	public void _QdOPPOLaunchGameCenter()
	{
		Log.d(TAG,"game call _QdOPPOLaunchGameCenter");
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4006, null, null, null);
			}
		});
	}
}
