/*
 * Keeps a web bundle in the app's internal "sandbox/www" folder current and offers native APK
 * updates. initialize sets the paths, wipes downloaded bundles after a native version change, or
 * else swaps in a silently staged bundle and checks it, then starts a 200 ms polling timer. start
 * posts the current versions to the server, and parseUpdateInfo turns the reply into an APK task
 * and a hot task that the timer runs, APK first. The hot task fills "www_new" from a hash
 * manifest, then either swaps it in at once or marks it for the next initialize. stop delivers one
 * SKIP or FINISH state to the main web view and hides the fragment.
 */
package com.dratavia.ideallife.updater;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.dratavia.ideallife.BuildConfig;
import com.dratavia.ideallife.GtFutureLife;
import com.dratavia.ideallife.view.BaseWebView;
import com.dratavia.module_common_business.utils.OkHttpHelper;
import com.sollenia.base.manager.WebViewManager;
import com.sollenia.base.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class Updater {

    /**
     * Holds "versionName(versionCode)" of the last launch, so any change in either value is
     * treated as a fresh native install.
     */
    private static final String SP_KEY_APK_VERSION = "SP_KEY_APK_VERSION";  // 保存apk版本号
    private static final String SP_KEY_APK_IGNORE_VERSION = "SP_KEY_APK_IGNORE_VERSION";  // 最后忽略apk更新的版本号
    private static final String SP_KEY_APK_IGNORE_TIME = "SP_KEY_APK_IGNORE_TIME";  // 最后忽略apk更新的时间戳
    /**
     * Present only while www_new holds a fully downloaded silent bundle waiting to be swapped in
     * by the next initialize.
     */
    private static final String SP_KEY_HOT_SILENCE_VERSION = "SP_KEY_HOT_SILENCE_VERSION";  // 静默状态已经下载的热更新版本号

    static final String TAG = Updater.class.getSimpleName();
    /**
     * Created lazily in getInstance, which is synchronized so concurrent first calls share one
     * instance.
     */
    private static Updater sInstance = null;

    public static synchronized Updater getInstance() {
        if (sInstance == null)
            sInstance = new Updater();
        return sInstance;
    }

    /**
     * Built in initialize on the calling thread's Looper; used to post render, toasts, the delayed
     * stop and the process kill.
     */
    private Handler mHandler;
    /**
     * Created once; its thread calls task every 200 ms for the life of the instance.
     */
    private Timer mTaskTimer;
    /**
     * Set by createApkTask and createHotTask and cleared by stop; task always prefers this one
     * over mHotTaskRunnable.
     */
    private Runnable mApkTaskRunnable;
    private Runnable mHotTaskRunnable;
    private File mSandboxFile;
    /**
     * www is the live bundle, www_old the backup kept by installHot for rollBack, and www_new the
     * staging folder filled by the hot task.
     */
    private File mWwwFile;
    private File mOldWwwFile;
    private File mNewWwwFile;
    private File mApkFile;
    private File mIndexFile;
    private SPUtils mSP;

    /**
     * Makes start a no-op until stop resets it.
     */
    private boolean mStarted = false;
    /**
     * Stays true unless a task shows a prompt or progress UI; sendCallback maps it to SKIP or
     * FINISH.
     */
    private boolean mSkipSurface = true;
    /**
     * Never reset, so the web view gets at most one state per instance even though stop runs many
     * times.
     */
    private boolean mAlreadySendCallback = false;
    private Callback mCallback;
    private UpdaterFragment mUpdaterFragment;

    /**
     * Must run before start or stop, since both rely on the fragment, preferences and handler set
     * here.
     */
    public void initialize(UpdaterFragment fragment) {
        mHandler = new Handler();
        mUpdaterFragment = fragment;
        File internalAppFilesPath = new File(PathUtils.getInternalAppFilesPath());
        mSandboxFile = new File(internalAppFilesPath, "sandbox");
        mWwwFile = new File(mSandboxFile, "www");
        mOldWwwFile = new File(mSandboxFile, "www_old");
        mNewWwwFile = new File(mSandboxFile, "www_new");
        mApkFile = new File(PathUtils.getInternalAppCachePath(), "update.apk");
        mIndexFile = new File(mWwwFile, "index.html");
        mSP = SPUtils.getInstance("Updater");

        String apkVersionFull = String.format(Locale.getDefault(), "%s(%d)", GtFutureLife.Companion.getVersionName(), GtFutureLife.Companion.getVersionCode());
        // The first launch also lands here, because the default "" never equals a formatted
        // "name(code)" string.
        if (!mSP.getString(Updater.SP_KEY_APK_VERSION, "").equals(apkVersionFull)) {  //不相等为新安装
            LogUtil.d(TAG, "原生覆盖安装重置www文件夹");
            // With no local index.html, getIndexUrl falls back to the packaged asset bundle.
            clearWWW();
            mSP.put(Updater.SP_KEY_APK_VERSION, apkVersionFull);
        } else {  // 本地标记已下载热更新
            if (mSP.contains(SP_KEY_HOT_SILENCE_VERSION)) {
                if (BuildConfig.DEBUG) LogUtil.d(TAG, "静默模式:安装更新包");
                // The swap comes before checkWWW so that a broken staged bundle is reverted at
                // once by rollBack.
                installHot();
            }
            checkWWW();
        }
        initTask();
    }

    private void initTask() {
        // 创建任务定时器
        if (mTaskTimer == null) {
            mTaskTimer = new Timer();
            mTaskTimer.schedule(new TimerTask() {
                @Override
                public void run() { task(); }
            }, 0, 200);
        }
    }

    /**
     * Runs on the timer thread. Each Runnable's own isRunning flag turns later ticks into no-ops,
     * so the hot task only runs once the APK task is cleared.
     */
    private void task() {
        // 先提示apk更新, 忽略后再执行热更新
        if (mApkTaskRunnable != null) mApkTaskRunnable.run();
        else if (mHotTaskRunnable != null) mHotTaskRunnable.run();
    }

    /**
     * Synchronized together with stop, so a start racing a stop sees a consistent mStarted.
     */
    public synchronized void start(Callback callback) {
        if (mStarted) return;
        mStarted = true;
        mCallback = callback;
        checkUpdate();
    }

    /**
     * Called from the timer thread, network and download threads, and the handler, possibly
     * several times; only the first sendCallback has an effect.
     */
    public synchronized void stop() {
        sendCallback();
        mStarted = false;
        mApkTaskRunnable = null;
        mHotTaskRunnable = null;
        mUpdaterFragment.hide();
    }

    private void clearWWW() {
        mSP.remove(SP_KEY_HOT_SILENCE_VERSION, true);
        FileUtils.deleteDir(mWwwFile);
        FileUtils.deleteDir(mOldWwwFile);
        FileUtils.deleteDir(mNewWwwFile);
    }

    /**
     * getMainAppVersion reads www/version.json here because index.html exists, so the bundle
     * counts as valid only when both files are usable.
     */
    private boolean checkWWW() {
        boolean ok = mIndexFile.exists() && mIndexFile.length() != 0 && !Utils.isEmpty(getMainAppVersion());
        if (!ok) {
            LogUtil.w(TAG, "壳应用回滚");
            rollBack();
        }
        return ok;
    }

    private void sendCallback() {
        if (!mAlreadySendCallback) {  // 只发送一次
            mAlreadySendCallback = true;
            // SKIP means no UI was shown, for example a silent update or no update; FINISH means a
            // prompt or progress was shown.
            UpdateState state = mSkipSurface ? UpdateState.SKIP : UpdateState.FINISH;
            // Throws NullPointerException if no main web view is registered.
            Objects.requireNonNull((BaseWebView) WebViewManager.INSTANCE.getMain()).onUpdateStateChanged(state);  // 热更新已经准备就绪, 可以进行渲染
        }
    }

    /**
     * Restoring www_old undoes the last installHot; without a backup everything is wiped and the
     * asset bundle is used.
     */
    private void rollBack() {
        mSP.remove(SP_KEY_HOT_SILENCE_VERSION);
        if (mOldWwwFile.exists()) {  // 如果www已经被替换的情况
            Utils.deleteFile(mWwwFile);
            mOldWwwFile.renameTo(mWwwFile);
        } else {
            clearWWW();
        }
    }

    private void installHot() {
        // The marker is removed first so a missing or bad stage is attempted only once.
        mSP.remove(SP_KEY_HOT_SILENCE_VERSION);
        if (!mNewWwwFile.exists()) {  // 无效的热更新
            return;
        }
        Utils.deleteFile(mOldWwwFile);  // 清除过期备份
        // 执行替换
        mWwwFile.renameTo(mOldWwwFile);
        mNewWwwFile.renameTo(mWwwFile);
    }


    // 获取index.html地址
    public String getIndexUrl() {
        if (mIndexFile.exists()) {
            return "file://" + mIndexFile.getAbsolutePath();
        } else {
            return "file:///android_asset/main/index.html";
        }
    }

    // 获取热更新版本号
    public String getMainAppVersion() {
        // Returns "" on any read or parse failure, and checkWWW treats that as an invalid bundle.
        String hotVersion = "";
        try {
            String s;
            if (mIndexFile.exists()) {
                File f = new File(mWwwFile, "version.json");
                s = FileIOUtils.readFile2String(f);
            } else {
                s = ResourceUtils.readAssets2String("main/version.json");
            }
            // A missing key gives ""; otherwise the value is upper-cased, e.g. "v1.2" becomes
            // "V1.2".
            hotVersion = new JSONObject(s).optString("webVersion").toUpperCase();
        } catch (Exception e) {
            LogUtil.w(TAG, "无法获取壳应用版本");
        }
        return hotVersion;
    }

    // 检查新版本
    private void checkUpdate() {

        // The request runs off the calling thread; every failure path ends in stop so the web view
        // still gets its state.
        new Thread(() -> {
            JsonObject json = new JsonObject();
            json.addProperty("version", "V" + GtFutureLife.Companion.getVersionName());
            json.addProperty("hotUpdateVersion", getMainAppVersion());
            json.addProperty("phoneSystemType", "ANDROID");
            json.addProperty("terminalIdentifying", "ruxinxiaozhen");
            OkHttpHelper.Companion.getDefault().post("/app/version/update", json, new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "无法获取更新信息");
                    stop();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The whole body is read as text; a parse failure in the catch below ends the
                    // flow.
                    String content = response.body().string();
                    Log.d(TAG, content);

                    try {
                        JSONObject info = new JSONObject(content);
                        // 解析更新信息
                        parseUpdateInfo(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                        stop();
                    }
                }
            });

        }).start();

    }

    final void parseUpdateInfo(JSONObject info) {
        // Only code 0 with a non-null "data" object continues; anything else stops.
        int code = info.optInt("code");
        JSONObject data = info.optJSONObject("data");
        if (code == 0 && data != null) {
            JSONObject apk = data.optJSONObject("newProtogenesisVersionResponseDTO");
            JSONObject hot = data.optJSONObject("hotVersionResponseDTO");
            data.optJSONObject("newestVersion");
            if (apk == null && hot == null) {
                stop();
            } else {
                // Both tasks are built before the check below, because createApkTask may skip a
                // recently ignored version and leave mApkTaskRunnable null.
                createApkTask(apk);
                createHotTask(hot);
                // 没有热更新任务且apk更新已忽略, 直接结束流程
                if (hot == null && mApkTaskRunnable == null) {
                    stop();
                }
            }
        } else {
            Log.d(TAG, "无法获取更新信息");
            stop();
        }
    }

    // 加载热更新
    private void render() {
        LogUtil.d(TAG, "渲染壳应用");
        if (mCallback != null) {
            // Posted through mHandler so Callback.render runs on the handler's thread, with the
            // local or asset index URL.
            mHandler.post(() -> mCallback.render(getIndexUrl()));
        }
    }

    public void onRenderComplate(String url, boolean success) {
    }

    // 下载apk文件
    public void downloadApk(JSONObject apk) {
        // A null object or a URL rejected by checkUrl ends the flow with a toast.
        if (apk == null || !Utils.checkUrl(apk.optString("fileUrl"))) {
            mUpdaterFragment.toast("无效的下载路径");
            stop();
            return;
        }

        mUpdaterFragment.showProgress("下载中", null);
        Utils.downloadFile(apk.optString("fileUrl"), mApkFile, new Utils.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                // Scales 0–100 to 0–1, e.g. 45 becomes 0.45.
                mUpdaterFragment.updateProgress(progress * 0.01f);
            }

            @Override
            public void onSuccess() {
                // 修改安装权限
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    try {
                        // On Android 6 and lower the cached APK file is made world-readable so the
                        // installer can open it.
                        Process p = Runtime.getRuntime().exec("chmod 755 " + mApkFile);
                        p.waitFor();
                    } catch (Exception e) {
                        LogUtil.e(TAG, "安装文件权限修改失败");
                    }
                }
                AppUtils.installApp(mApkFile);
                // stop runs before the kill so the web view state is delivered first; the
                // one-second delay lets the installer take over.
                stop();
                mHandler.postDelayed(() -> android.os.Process.killProcess(android.os.Process.myPid()), 1000);  // 结束运行, 等待安装程序接管
            }

            @Override
            public void onFailed() {
                // Posted to the handler because the download listener may call back on another
                // thread.
                mHandler.post(() -> {
                    mUpdaterFragment.toast("下载失败");
                    stop();
                });
            }
        });

    }

    /**
     * 创建apk更新任务
     *
     * @param apk 待更新的apk信息
     */
    private void createApkTask(final JSONObject apk) {
        if (apk == null) return;
        // Only updateTip "PROTOGENESIS" forces the update; the force flag is also passed on to
        // showMessage.
        final boolean force = "PROTOGENESIS".equals(apk.optString("updateTip"));  // 原生强制更新
        final String version = apk.optString("version");
        if (!force) {
            // 非强制更新状态
            String s = mSP.getString(SP_KEY_APK_IGNORE_VERSION, "");
            // Ignoring applies only to the exact same version string, so a newer version is always
            // offered.
            if (s.equals(version)) {  // 此为忽略过的apk版本
                long l = mSP.getLong(SP_KEY_APK_IGNORE_TIME, 0L);
                long t = System.currentTimeMillis();
                // 259200000 = 3 × 24 × 3600 × 1000 ms. Ignored at t0 and checked two days later,
                // the difference is 172800000, below the limit, so no task is made.
                if (t - l < 259200000L) {  // 三天内忽略过此版本不再提醒
                    // 是否结束流程由热更新任务决定
                    return;
                }
            }
        }
        mApkTaskRunnable = new Runnable() {

            private boolean isRunning = false;

            @Override
            public void run() {
                //同一版本任务只能执行一次
                if (isRunning) return;
                isRunning = true;
                // Showing the prompt turns the final state into FINISH.
                mSkipSurface = false;
                mUpdaterFragment.showMessage(version,
                        apk.optString("description"), force, v -> {  // 立即更新
                            mHotTaskRunnable = null;  // 不再更新热更新版本, 等待apk更新后的流程
                            downloadApk(apk);
                        }, v -> {  // 忽略更新
                            // Clearing this lets the next timer tick run the hot task if one
                            // exists; otherwise the flow ends here.
                            mApkTaskRunnable = null;
                            mSP.put(SP_KEY_APK_IGNORE_VERSION, version);  // 记录为忽略版本
                            mSP.put(SP_KEY_APK_IGNORE_TIME, System.currentTimeMillis());  // 记录忽略时间戳
                            if (mHotTaskRunnable == null) {
                                stop();
                            }
                        });
            }
        };
    }

    /**
     * 创建热更新任务
     *
     * @param hot 待更新的hot信息
     */
    private void createHotTask(final JSONObject hot) {
        if (hot == null) return;
        String fileUrl = hot.optString("fileUrl");
        String extractFileUrl = hot.optString("extractFileUrl");
        // Both URLs must pass checkUrl; otherwise the hot task is dropped, and the flow ends only
        // if no APK prompt is pending.
        if (!Utils.checkUrl(fileUrl) || !Utils.checkUrl(extractFileUrl)) {
            if (mApkTaskRunnable == null) {
                stop();
            }
            return;
        }
        mHotTaskRunnable = new Runnable() {

            private boolean isRunning = false;

            @Override
            public void run() {
                // 同一版本任务只能执行一次
                if (isRunning) return;
                isRunning = true;

                String hotNewVersion = hot.optString("version");
                // The same version is already staged, so nothing is downloaded and installHot
                // applies it on the next initialize.
                if (mSP.getString(SP_KEY_HOT_SILENCE_VERSION, "").equals(hotNewVersion)) {  // 热更新包已下载完毕
                    if (BuildConfig.DEBUG) LogUtil.d(TAG, "静默模式:更新包已存在，下次启动更新");
                    stop();
                    return;
                }
                mSP.remove(SP_KEY_HOT_SILENCE_VERSION);  // 更新版本变化, 移除旧版本号

                // updateStatus "START" selects silent mode: no UI, and the bundle is applied only
                // on the next launch.
                boolean silence = "START".equals(hot.optString("updateStatus"));
                if (silence) {  // 静默更新
                    if (BuildConfig.DEBUG) LogUtil.d(TAG, "静默模式:开始更新");
                    mUpdaterFragment.hide();
                    // The state is sent early so the web view can go on while the download
                    // continues; the one-shot flag keeps a later stop from sending another.
                    sendCallback();
                } else {
                    mSkipSurface = false;
                    mUpdaterFragment.showProgress("资料包更新中...", "优化升级后体验更佳");
                }
                new Thread(() -> {
                    Log.d(TAG, "正在获取远程指纹列表");
                    // The manifest is a JSON array of {file, hash} entries relative to
                    // extractFileUrl.
                    ResponseBody res = Utils.downloadFile(extractFileUrl + "/chcp.manifest");
                    if (res == null) {
                        stop();
                        return;
                    }
                    try {
                        Log.d(TAG, "正在下载热更新包");
                        if (!silence) mUpdaterFragment.updateProgressMessage("资料包更新中...");

                        String s = res.string();
                        JSONArray manifest = new JSONArray(s);
                        // 保存远程指纹列表
                        Utils.saveFile(new File(mNewWwwFile, "chcp.manifest"), s);

                        // 计算指纹
                        for (int i = 0; i < manifest.length(); i++) {

                            if (!silence)
                                mUpdaterFragment.updateProgress(i * 1f / manifest.length());
                            JSONObject j = manifest.getJSONObject(i);
                            String file = j.getString("file");
                            String hash = j.getString("hash");

                            File oldFile = new File(mWwwFile, file);  // 本地指定文件
                            File newFile = new File(mNewWwwFile, file);  // 新资源指定文件
                            // Empty names or hashes, or paths that resolve outside either folder
                            // (such as ones with ".."), abort the whole update.
                            if (!Utils.isEmpty(file) && !Utils.isEmpty(hash)
                                    && isInside(mNewWwwFile, newFile) && isInside(mWwwFile, oldFile)) {

                                // A file already staged with the right hash, such as one from an
                                // earlier partial run, is kept as is.
                                String localHash = Utils.hash(newFile);  // 计算新文件hash是否已经存在
                                if (hash.equals(localHash)) {
                                    continue;  // 无需更新
                                }
                                localHash = Utils.hash(oldFile);  // 计算旧文件hash是否已经存在
                                // An unchanged live file is copied instead of downloaded; if the
                                // copy fails, the code falls through to download it.
                                if (hash.equals(localHash) && Utils.copyFile(oldFile, newFile)) {
                                    continue;  // 可用模式, 从旧资源中拷贝到新资源
                                }
                            } else {
                                stop();
                                if (!silence) mUpdaterFragment.toast("资料包更新错误");
                                return;
                            }

                            String errMsg = "";
                            // The post-decrement condition runs the loop for timeout values 3, 2
                            // and 1, so at most three attempts.
                            int timeout = 3;
                            while (timeout-- > 0) {

                                ResponseBody res2 = Utils.downloadFile(String.format("%s/%s", extractFileUrl, file));
                                if (res2 != null) {
                                    byte[] buff = res2.bytes();

                                    String hash2 = Utils.hash(buff);  // 计算指纹
                                    // A hash mismatch keeps errMsg set and tries again.
                                    if (!hash.equals(hash2)) {
                                        errMsg = "资料包更新错误";
                                        continue;  // 指纹错误
                                    } else {
                                        if (Utils.saveFile(newFile, buff)) {
                                            errMsg = "";
                                            break;  // 保存成功
                                        } else {
                                            errMsg = "无法保存文件";
                                        }
                                    }
                                } else {
                                    errMsg = "网络错误";
                                }
                            }
                            // 重试均失败, 结束更新
                            if (!errMsg.isEmpty()) {
                                stop();
                                if (!silence) mUpdaterFragment.toast(errMsg);
                                return;
                            }
                        }

                        // 写入版本号文件, 用于解析热更新包版本号
                        File fv = new File(mNewWwwFile, "version.json");
                        JSONObject jv = new JSONObject();
                        try {
                            jv.put("webVersion", hotNewVersion);
                        } catch (Exception e) {
                        }
                        Utils.saveFile(fv, jv.toString());

                        if (silence) {
                            if (BuildConfig.DEBUG) LogUtil.d(TAG, "静默模式:下载完成");
                            // Saved synchronously so the marker survives if the process dies soon
                            // after.
                            mSP.put(SP_KEY_HOT_SILENCE_VERSION, hotNewVersion, true);
                            stop();
                        } else {
                            // In visible mode the bundle is swapped in at once and validated; a
                            // failed check has already rolled back inside checkWWW.
                            installHot();
                            if (checkWWW()) {
                                mUpdaterFragment.updateProgress(1);
                                mUpdaterFragment.updateProgressMessage("更新完成");
                                // The 3500 ms delay keeps "更新完成" on screen before stop hides the
                                // fragment, while render loads the new index right away.
                                mHandler.postDelayed(() -> {
                                    stop();
                                }, 3500);
                                render();
                            } else {
                                // Renders whatever is left after the rollback: the restored backup
                                // or the asset bundle.
                                render();
                                stop();
                                mUpdaterFragment.toast("资料包更新失败");
                            }
                        }
                    } catch (Exception e) {
                        stop();
                        if (!silence) mUpdaterFragment.toast("资料包更新错误");
                        e.printStackTrace();
                    }

                }).start();

            }
        };
    }

    /**
     * Canonical paths resolve ".." and symlinks; the trailing separator keeps "sandbox/www/" from
     * matching a sibling such as "sandbox/www_new/…". An IOException counts as outside.
     */
    private static boolean isInside(File base, File f) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public interface Callback {
        void render(String indexUrl);
    }

}
