/*
 * Collects page views and the network requests made on them in memory, then turns them into rows
 * for StatsDatabase and periodically uploads that database. trackActivity or trackPage adds a
 * PageEntry keyed by page code, using any event set earlier with setEvent. trackRecord attaches
 * request JSON to the entry whose code equals the request's action. flushPage writes a snapshot of
 * all current entries off the calling thread and then drops one page. fetchUploadConfig stores the
 * upload network and interval, and uploadIfDue uploads when the database exists and both limits
 * pass.
 */
package com.zalnetia.weile.stats;

import android.app.Activity;
import android.text.TextUtils;

import com.zalnetia.weile.activity.CardPack_CardDetail;
import com.zalnetia.weile.activity.CardPack_TicketDetail;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.activity.NewsHtml5Activity;
import com.zalnetia.weile.activity.SafeGuardInfoActivity;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.AppConfig;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.FileUploadUtil;
import com.zalnetia.weile.utils.FileUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.FileUtil;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsManager {

    /**
     * Runs StatsDatabase inserts so that flushPage does not write on the calling thread.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(3);

    private static StatsManager instance;
    private static boolean disabled = false;
    /**
     * Current pages in first-insertion order; base pages share the key "basePage" and others use
     * their page code. Putting an existing key again keeps its position, so the action string
     * follows the order in which each key first appeared.
     */
    private LinkedHashMap<String, PageEntry> pageRecords;
    /**
     * Last entry seen for each base page code, kept so setBasePage can restore it with its
     * attached data when that tab becomes current again.
     */
    private HashMap<String, PageEntry> basePageRecords;
    /**
     * Set by setEvent, used by the next addPage, then cleared.
     */
    private EventName pendingEvent;
    /**
     * True once a page or request has changed pageRecords since the last flush; flushPage writes
     * only when it is set.
     */
    private boolean dirty = false;

    private StatsManager() {
        if (pageRecords == null) {
            pageRecords = new LinkedHashMap<>();
        }
        if (basePageRecords == null) {
            basePageRecords = new HashMap<>();
        }
    }

    public static StatsManager getInstance() {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    /**
     * Merges one request into an entry's data JSON and returns the same entry, or null when there
     * is no entry. Empty data becomes {"action":...,"data":{key:{...}}}; otherwise the record goes
     * under the existing "data" object by its key and replaces any earlier record with that key.
     * The entry is changed in place, so every map holding the same object sees the change.
     */
    private PageEntry attachRecord(PageEntry pageEntry, RequestRecord record) {
        if (pageEntry == null) {
            return null;
        }
        if (TextUtils.isEmpty(pageEntry.data)) {
            pageEntry.data = toJson(record).toString();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(pageEntry.data);
                if (jsonObject.has("data")) {
                    jsonObject.getJSONObject("data").put(record.key, toRecordJson(record).getJSONObject(record.key));
                } else {
                    jsonObject.put("data", toRecordJson(record));
                }
                pageEntry.data = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pageEntry;
    }

    public static JSONObject toJson(RequestRecord record) {
        JSONObject jsonObject = null;
        if (record != null) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("action", record.action);
                jsonObject.put("data", toRecordJson(record));
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = null;
            }
        }
        return jsonObject;
    }

    /**
     * trackActivity skips MainTabActivity. Card and ticket details share CardPackDetail, and two
     * web screens share BaseWebViewActivity. Any other activity is looked up by simple class name,
     * and an unlisted one resolves to Default and is dropped.
     */
    public static void trackActivity(Activity act) {
        if (!disabled && !(act instanceof MainTabActivity)) {
            if (act instanceof CardPack_CardDetail || act instanceof CardPack_TicketDetail) {
                trackPage(PageName.CardPackDetail);
            } else if (act instanceof SafeGuardInfoActivity || act instanceof NewsHtml5Activity) {
                trackPage(PageName.BaseWebViewActivity);
            } else {
                trackPage(PageName.fromName(act.getClass().getSimpleName()));
            }
        }
    }

    public static void trackPage(PageName page) {
        if (!disabled) {
            if (page == PageName.Default) {
                return;
            }
            StatsManager.getInstance().addPage(page);
        }
    }

    /**
     * Must be called before the target page is tracked; only one event is held, so a second call
     * replaces the first.
     */
    public static void setEvent(EventName event) {
        if (!disabled) {
            StatsManager.getInstance().setPendingEvent(event);
        }
    }

    /**
     * Compares codes rather than constants, matching the same five pages as isBasePage, for use
     * with a request's action string.
     */
    private static boolean isBaseCode(String code) {
        return PageName.HomePageActity.getCode().equals(code)
                || PageName.LeShopHomeActity.getCode().equals(code)
                || PageName.FriendCircleTabBaseActivity.getCode().equals(code)
                || PageName.MineCardPackActivity.getCode().equals(code)
                || PageName.MineMainActivity.getCode().equals(code);
    }

    // Rank of a configured network type, compared with TelephoneUtil.getNetWorkStatus; unknown types rank 2
    private static int networkRank(String name) {
        if ("wifi".equals(name)) {
            return 5;
        } else if ("4G".equals(name)) {
            return 4;
        } else if ("3G".equals(name)) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Zips the database to statistics.zip in the cache dir and sends the zip. If zipping failed or
     * threw IllegalArgumentException, it sends the raw database file instead. The server receives
     * the upload under the name statistics.db.png.
     */
    public static void uploadStatistics() {
        if (disabled) {
            return;
        }
        if (!FileUtils.fileIsExists(CachePaths.statisticsDb())) {
            return;
        }
        String zipDbFile = CachePaths.baseCacheDir() + File.separator + "statistics.zip";
        boolean isSuccess = false;
        try {
            isSuccess = FileUtil.zipFile(CachePaths.statisticsDb(), zipDbFile);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        LogUitl.LogD("test", "压缩结果 : " + isSuccess);
        File file = isSuccess ? new File(zipDbFile) : new File(CachePaths.statisticsDb());
        try {
            FileUploadUtil.uploadFile(
                    AppConfig.baseUrl + "/Service/AppService?act=upfile", // the app's own server
                    file,
                    "statistics.db.png",
                    ApiRequestBuilder.buildUpfileRequest(),
                    new FileUploadUtil.UpLoadCallBackListener() {
                        @Override
                        public void uploadProgress(int progress, float total) {
                        }

                        @Override
                        public void uploadResult(boolean result, String msg) {
                            LogUitl.SystemOut(result ? "上传成功" : "上传失败");
                            // Success, or a failure reported as "OutOfMemoryError", stamps the
                            // upload time and deletes both files, so those rows are not sent
                            // again; any other failure keeps them for a later attempt.
                            if (result) {
                                SharePrefs.set(WeiLeApplication.instance, "Last_Upload_Statistics_time",
                                        DateUtil.getCurrentDate());
                                StatsDatabase.deleteDatabase();
                                FileUtil.delete(zipDbFile);
                            } else if ("OutOfMemoryError".equals(msg)) {
                                SharePrefs.set(WeiLeApplication.instance, "Last_Upload_Statistics_time",
                                        DateUtil.getCurrentDate());
                                StatsDatabase.deleteDatabase();
                                FileUtil.delete(zipDbFile);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores a stored base-page entry as the current basePage without marking dirty. It reads
     * the pageCode of the existing basePage entry, so a base page has to have been tracked first.
     * Nothing changes for a code never tracked as a base page.
     */
    public static void setBasePage(PageName pageName) {
        if (!disabled) {
            PageEntry pageEntry = StatsManager.getInstance().basePageRecords.get(pageName.getCode());
            if (pageEntry != null) {
                if (!pageName.getCode().equals(StatsManager.getInstance().pageRecords.get("basePage").pageCode)) {
                    StatsManager.getInstance().pageRecords.put("basePage", pageEntry);
                }
            }
        }
    }

    private void setPendingEvent(EventName event) {
        this.pendingEvent = event;
    }

    /** 记录一次请求 (same as trackRecord). */
    public static void recordRequest(RequestRecord request) {
        trackRecord(request);
    }

    public static void trackRecord(RequestRecord request) {
        if (!disabled) {
            StatsManager.getInstance().appendRecord(request);
        }
    }

    /**
     * Expects {"data":{"network_type":...,"interval":...}}. A missing key throws JSONException
     * inside onSuccess, which leaves the stored settings unchanged and skips the upload check.
     */
    public static void fetchUploadConfig() {
        if (disabled) {
            return;
        }
        try {
            HttpClient.request(ServiceUrl.getQueryLogFileUploadConfigUrl(), ApiRequestBuilder.buildPlainRequest(),
                    new HttpCallbacks.ResponseCallback() {

                        @Override
                        public void onFailure(int errorCode, String jsonStr) {
                            LogUitl.SystemOut(jsonStr);
                        }

                        @Override
                        public void onSuccess(String jsonStr) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr).getJSONObject("data");
                                String networkType = jsonObject.getString("network_type");
                                String uploadInterval = jsonObject.getString("interval");
                                SharePrefs.set(WeiLeApplication.instance, "Upload_Statistics_networkType", networkType);
                                SharePrefs.set(WeiLeApplication.instance, "Upload_Statistics_interval", uploadInterval);
                                StatsManager.uploadIfDue();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When dirty, every current entry, not only pageName's, goes into one row: each contributes
     * eventCode+pageCode, joined by "_". With basePage {"000","001"} followed by "058"
     * {"023","058"}, the action is "000001_023058". Each non-empty data string becomes one element
     * of the data array.
     */
    public static void flushPage(PageName pageName) {
        if (!disabled) {
            if (StatsManager.getInstance().dirty) {
                final StatsRecord record = new StatsRecord();
                StringBuilder commit = new StringBuilder();

                JSONArray array = new JSONArray();
                for (Map.Entry<String, PageEntry> entry : StatsManager.getInstance().pageRecords.entrySet()) {
                    PageEntry value = entry.getValue();
                    commit.append(value.eventCode + value.pageCode);
                    commit.append("_");
                    try {
                        if (!TextUtils.isEmpty(value.data)) {
                            array.put(new JSONObject(value.data));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (commit.length() > 0) {
                    commit.deleteCharAt(commit.length() - 1);
                }

                record.action = commit.toString();
                record.memberId = UserInfoManager.getUserInfo().memberId;
                record.memberNo = UserInfoManager.getUserInfo().uid;
                if (array.length() > 0) {
                    record.data = array.toString();
                }
                // Cleared here, so a later flush with no new page or request writes nothing.
                StatsManager.getInstance().dirty = false;
                StatsManager.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        StatsDatabase.insertRecord(record);
                        LogUitl.SystemOut("保存 : " + record.action);
                    }
                });
            }
            // Removes by page code; base pages live under "basePage", so flushing a base page
            // leaves that slot in place.
            StatsManager.getInstance().pageRecords.remove(pageName.getCode());
            LogUitl.SystemOut("移除后 : " + StatsManager.getInstance().pageRecords.size());
        }
    }

    /**
     * Drops requests with no action and requests that arrive while no page is tracked. The action
     * is the code of the page the request belongs to, and base codes go to the "basePage" slot. A
     * request is attached only if that page currently has an entry.
     */
    private void appendRecord(RequestRecord record) {
        if (disabled) {
            return;
        }
        if (record == null || TextUtils.isEmpty(record.action)) {
            return;
        }
        if (pageRecords != null && pageRecords.size() > 0) {
            PageEntry pageEntry;
            String key;
            if (isBaseCode(record.action)) {
                key = "basePage";
            } else {
                key = record.action;
            }
            pageEntry = attachRecord(pageRecords.get(key), record);
            if (pageEntry != null) {
                pageRecords.put(key, pageEntry);
                dirty = true;
            }
            // A base-page request is also copied into that code's stored entry for setBasePage.
            // When that entry is the same object as basePage, the second attach rewrites the same
            // key, so the record appears once.
            if (isBaseCode(record.action)) {
                pageEntry = attachRecord(basePageRecords.get(record.action), record);
                if (pageEntry != null) {
                    basePageRecords.put(record.action, pageEntry);
                }
            }
        }
    }

    /**
     * Nests requestBody, response and requestTime under the record's key, as
     * {"k":{"requestBody":...,"response":...,"requestTime":...}}; returns null if building fails.
     */
    private static JSONObject toRecordJson(RequestRecord record) {
        JSONObject jsonObject = null;
        try {
            JSONObject recordObject = new JSONObject();
            recordObject.put("requestBody", record.requestBody);
            recordObject.put("response", record.response);
            recordObject.put("requestTime", record.requestTime);
            jsonObject = new JSONObject();
            jsonObject.put(record.key, recordObject);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * The conditions are checked in order, so the network and interval checks run only when the
     * database file exists.
     */
    public static void uploadIfDue() {
        if (!disabled && FileUtils.fileIsExists(CachePaths.statisticsDb()) && networkAllowed() && intervalElapsed()) {
            uploadStatistics();
        }
    }

    /**
     * Makes a fresh entry, so tracking a page again drops any request data attached to its
     * previous entry. A base page replaces both the basePage slot and its own record in
     * basePageRecords with the same object.
     */
    private void addPage(PageName pageName) {
        if (!disabled) {
            PageEntry entry = new PageEntry();
            entry.pageCode = pageName.getCode();
            if (pendingEvent != null) {
                entry.eventCode = pendingEvent.getCode();
                pendingEvent = null;
            } else {
                entry.eventCode = EventName.Default.getCode();
            }
            if (isBasePage(pageName)) {
                pageRecords.put("basePage", entry);
                basePageRecords.put(pageName.getCode(), entry);
            } else {
                pageRecords.put(pageName.getCode(), entry);
            }
            dirty = true;
            LogUitl.SystemOut("添加 : " + pageName.getName() + "_" + pageName.getCode());
        }
    }

    // The current network must rank at least as high as the configured upload network type
    private static boolean networkAllowed() {
        String uploadNetwork = SharePrefs.get(WeiLeApplication.instance,
                "Upload_Statistics_networkType", "wifi");
        // With no setting, the expected type is "wifi", rank 5; a configured "3G" gives 3, so a
        // current rank of 4 passes.
        int expectedRank = networkRank(uploadNetwork);
        int currentRank = TelephoneUtil.getNetWorkStatus(WeiLeApplication.instance);
        return currentRank >= expectedRank;
    }

    private static boolean isBasePage(PageName pageName) {
        return pageName == PageName.HomePageActity
                || pageName == PageName.LeShopHomeActity
                || pageName == PageName.FriendCircleTabBaseActivity
                || pageName == PageName.MineCardPackActivity
                || pageName == PageName.MineMainActivity;
    }

    // The configured interval is in hours
    private static boolean intervalElapsed() {
        // lastTime defaults to 0 until an upload is stamped. With the default interval "5" the
        // threshold is 5*60*60*1000 = 18,000,000, and "0.5" gives 1,800,000, since Float.valueOf
        // allows fractional hours.
        long lastTime = SharePrefs.get(WeiLeApplication.instance, "Last_Upload_Statistics_time", (long) 0);
        String interval = SharePrefs.get(WeiLeApplication.instance, "Upload_Statistics_interval", "5");
        if (TextUtils.isEmpty(interval)) {
            interval = "5";
        }
        long timeDiff = DateUtil.getCurrentDate() - lastTime;
        return timeDiff > (long) (Float.valueOf(interval) * 60 * 60 * 1000);
    }

}
