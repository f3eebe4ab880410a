/*
 * A process-wide singleton that reports player activity to a stats endpoint and builds signed
 * account-centre URLs. init stores the context, game id and signing key in the one shared
 * instance. postData and getAccountUrl then read those fields and fill a parameter map with a
 * timestamp and a device id from CommonUtil. They add a signature from QdHttpReq.buildSign over
 * the entries filled so far, then either post the map on a background thread or turn it into a
 * query string.
 */
package com.obvifen.catstat.statlib.sdk;

import android.content.Context;
import android.util.Log;

import com.obvifen.catstat.statlib.utils.CommonUtil;
import com.obvifen.catstat.statlib.utils.QdHttpReq;

import java.util.HashMap;
import java.util.Map;

/**
 * catstat统计sdk
 */
public class CatStat {

    /**
     * 上下文
     */
    private Context context = null;

    /**
     * 渠道上配置的游戏id
     */
    private String gameId = null;

    /**
     * 渠道上配置得签名key
     */
    private String secretKey = null;

    /**
     * post上报地址
     */
    private String postUrl = "https://stats.example/api/Active.php";


    /**
     * 是否初始化
     */
    private Boolean isInit = false;

    /**
     * Created eagerly when the class loads, so getInstance returns the same object on every call
     * without any locking.
     */
    private final static CatStat instance = new CatStat();

    private CatStat() {
    }

    /**
     * 获取catStat实例
     * @return object
     */
    public static CatStat getInstance() {
        return instance;
    }

    /**
     * 初始化catStat
     * @param context 上下文
     * @param gameId 渠道上配置的游戏id
     * @param key 渠道上配置得签名key
     */
    public void init(Context context, String gameId, String key) {
        // A later call replaces all three values, so signatures made afterwards use the new key.
        this.context = context;
        this.gameId = gameId;
        this.secretKey = key;
        this.isInit = true;
        Log.e("catStat", "init: ");
    }

    /**
     * post网络请求进行活跃用户统计讯息
     * @param gameUserId 游戏用户唯一标识
     * @param activeFlag 激活状态
     * @param roleId 玩家角色id标识
     * @param roleName 玩家角色名称标识
     * @param serverId 区服id标识
     * @param serverName 区服名称标识
     */
    public void postData(String gameUserId, String activeFlag, String roleId, String roleName, String serverId,
                         String serverName) {
        // This only logs. Execution goes on with whatever fields are set, and before init those
        // are null.
        if(!this.isInit) {
            Log.e("catStat", "not init");
        }
        Map<String, String> map = new HashMap<>();
        map.put("service","active");
        map.put("timeStamp", CommonUtil.getTimeStamp());
        map.put("gameId", this.gameId);
        map.put("gameUserId", gameUserId);
        map.put("activeFlag", activeFlag);
        map.put("device", CommonUtil.getDeviceID(context));
        map.put("roleId", roleId);
        map.put("roleName", roleName);
        map.put("serverId", serverId);
        map.put("serverName", serverName);
        // sign is put last so the signature covers every other entry but not itself; a parameter
        // added after this line would not be signed.
        map.put("sign", QdHttpReq.buildSign(map,this.secretKey));
        Log.e("postData", "postData: " +map.toString());
        // The request runs on a new thread so postData returns at once. Failures are only printed,
        // and nothing reports the outcome to the caller.
        new Thread(){
            public void run(){
                try {

                    // When the system property catstat.postUrl is set, it overrides the default
                    // endpoint for this request only.
                    String response = QdHttpReq.doRequest(System.getProperty("catstat.postUrl", postUrl), map);
                    Log.e("response:",response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 获取管理中心的url
     * @param url 管理中心账号接口地址
     * @param gameUserId 游戏用户唯一标识
     * @param roleId 玩家角色id标识
     * @param roleName 玩家角色名称标识
     * @param serverId 区服id标识
     * @param serverName 区服名称标识
     * @return 带参数的管理中心的url
     */
    public String getAccountUrl(String url, String gameUserId, String roleId, String roleName, String serverId,
                                String serverName){
        if(!isInit){
            Log.e("catStat", "not init");
        }
        Map<String,String> map = new HashMap<>();
        map.put("timeStamp", CommonUtil.getTimeStamp());
        map.put("gameId", gameId);
        map.put("gameUserId", gameUserId);
        map.put("deviceType", "android");
        map.put("device", CommonUtil.getDeviceID(context));
        // Unlike postData, this map also carries deviceType and mac, and both are covered by the
        // signature.
        map.put("mac", CommonUtil.getMacAddress(context));
        map.put("roleId", roleId);
        map.put("roleName", roleName);
        map.put("serverId", serverId);
        map.put("serverName", serverName);
        map.put("sign", QdHttpReq.buildSign(map,secretKey));

        // The signed parameters, sign included, follow a single "?" in the format produced by
        // QdHttpReq.genUrlString.
        String reUrl = url+ "?" + QdHttpReq.genUrlString(map);
        Log.i("TAG", "拼接的url:"+reUrl);
        return reUrl;
    }
}
