/*
 * Gathers what the startup tasks need and stores each piece in the SessionManager singleton: the
 * stored accounts, the app id and key from the manifest, the source-info asset, a channel string,
 * and a device number. Subclasses call these protected loaders from their background hook.
 * loadDeviceNo has to come after loadConfig because it reads the app id that loadConfig stores.
 * Manifest and asset failures end in loadConfig's catch-all, which logs them, so the later loaders
 * still run. The activity given to the constructor is the Context for every lookup made here.
 */
package com.weldeno.moduel.account;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.weldeno.api.WeldeNoException;
import com.weldeno.base.BaseTask;
import com.weldeno.core.SessionManager;
import com.weldeno.core.UserStore;
import com.weldeno.moduel.login.AccountInfo;
import com.weldeno.util.DeviceNoCache;
import com.weldeno.util.DeviceUtil;
import com.weldeno.util.Logger;
import com.weldeno.util.UserInfoParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

public abstract class BaseInitTask extends BaseTask<Object> {

    private static final String TAG = BaseInitTask.class.getSimpleName();

    /**
     * The same object is returned by both getContext and getActivity; resolveChannel also reads it
     * directly.
     */
    private Activity activity;

    public BaseInitTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPostExecute(Object obj) {
        if(activity.isFinishing())
            return;
    }

    protected Context getContext() {
        return activity;
    }

    protected Activity getActivity() {
        return activity;
    }

    protected void loadLocalAccounts() {
        // Replaces the session's account list with every user stored on the device.
        // AutoLoginDialog takes the first entry of this list when it is built without an explicit
        // account.
        List<AccountInfo> accounts = UserStore.loadAllUsers(getContext());
        SessionManager.getInstance().setAccountList(accounts);
    }

    /**
     * Empty hook that both tasks call between loading accounts and loading config, so an override
     * runs at exactly that point.
     */
    protected void loadExtra() {
    }

    // 读取配置文件appid, appkey, sourceId, userId
    protected void loadConfig() {
        String packageName = getContext().getPackageName();

        // Both reads share one try, so a manifest failure skips the asset read and leaves the
        // session's source info as it was.
        try
        {
            loadManifestMeta(getContext(), packageName);
            loadSourceInfo(getContext());
        }
        catch (Exception e)
        {
            Logger.error(TAG, "loadDataFromResource:" + e.getMessage() + ","
                    + e.toString());
        }
    }

    protected void loadDeviceNo() {
        // Relies on loadConfig having set the app id from CH_AppID; the cached device number
        // is keyed by it.
        int appId = SessionManager.getInstance().getAppId();
        String deviceNo = DeviceNoCache.load(getContext(), appId);
        if (TextUtils.isEmpty(deviceNo)) {
            // 取不到则生成
            deviceNo = DeviceUtil.generateDeviceNo(getContext());
            // Nothing is cached unless the device-active report succeeds, so after a failed report
            // the next run finds no cached number and generates and reports again.
            cacheDeviceNo(deviceNo, appId);
        }

        SessionManager.getInstance().setDeviceNo(deviceNo);
        Logger.info(TAG, "deviceNo:" + deviceNo);
    }

    private void cacheDeviceNo(String deviceNo, int appId) {
        // Caching is tied to the server accepting the report, so the cache only holds numbers the
        // server has acknowledged.
        boolean succ = SdkApi.reportDeviceActive(deviceNo);
        if(succ) {
            DeviceNoCache.save(getContext(), deviceNo, appId);
        }
    }

    private void loadManifestMeta(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                packageName, PackageManager.GET_META_DATA);

        // String.valueOf turns a missing entry into "null", so a missing CH_AppID makes parsing
        // throw; a missing CH_AppKey stays null and fails the check below.
        int appId = Integer.valueOf(String.valueOf(appInfo.metaData
                .get("CH_AppID")));
        String appKey = Objects.toString(appInfo.metaData
                .get("CH_AppKey"), null);
        // An app id of 0 or an empty key throws before anything is stored, so the session keeps
        // its previous key and id.
        if (appId == 0 || TextUtils.isEmpty(appKey))
        {
            throw new WeldeNoException("Should configure AndroidManifest meteData <CH_AppID> and <CH_AppKey>");
        }

        SessionManager.getInstance().setAppKey(appKey);
        SessionManager.getInstance().setAppId(appId);
        Logger.info(TAG, "read MeteData,CH_AppID:" + appId);
    }

    private void loadSourceInfo(Context context) {
        InputStream inputStream = null;
        try
        {
            // The asset path is fixed; an open or read failure becomes a WeldeNoException, which
            // loadConfig logs.
            inputStream = context.getAssets().open("CaoHuaSDK/SourceInfo.xml");
            SourceInfo sourceInfo = UserInfoParser.parse(inputStream);

            // A null parse result is stored too, replacing any earlier source info.
            SessionManager.getInstance().setSourceInfo(sourceInfo);

            if (sourceInfo != null)
            {
                Logger.info(TAG, "read SourceInfo.xml,UserId:"
                        + sourceInfo.userId + ", SourceId:" + sourceInfo.sourceId
                        + ", Version:" + sourceInfo.version);
            }
        }
        catch (IOException e)
        {
            throw new WeldeNoException("Should put resource file(CaoHuaSDK/SourceInfo.xml) in asset directory, and check the content!!!");
        }
        finally
        {
            // Close errors are swallowed so they never replace the result or exception of the
            // parse.
            try
            {
                if (inputStream != null) inputStream.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    protected void loadChannel() {
        String channel = resolveChannel();
        // When no channel is found, any channel set earlier is left unchanged.
        if (!TextUtils.isEmpty(channel))
        {
            SessionManager.getInstance().setChannel(channel);
        }
    }

    /**
     * Tries four sources in order: manifest, channel file, system value, build value. It returns
     * the first non-empty one. For example, an empty manifest value and a file value of "abc" give
     * "abc", and the last two sources are never read.
     */
    private String resolveChannel() {
        String channel = DeviceUtil.readManifestChannel(activity);
        if (TextUtils.isEmpty(channel))
        {
            channel = DeviceUtil.readChannelFile();
        }
        if (TextUtils.isEmpty(channel))
        {
            channel = DeviceUtil.readSystemChannel();
        }

        if (TextUtils.isEmpty(channel))
        {
            channel = DeviceUtil.readBuildChannel();
            // Only the last source can leave an empty string, so this turns every "not found"
            // outcome into null.
            if (TextUtils.isEmpty(channel)) channel = null;
        }

        return channel;
    }
}
