/*
 * Loads an object of type T in two phases. First it reads a cached JSON string on a background
 * thread through TaskRunner and delivers the result with forLocalCache true. Then, depending on
 * the refresh mode, it requests the URL taken from the callback's params, delivers the parsed
 * response with forLocalCache false through handler, and writes the processed JSON back to the
 * cache. Cache records are looked up by request type and cacheKey, and the JSON is kept in the
 * record's subtitle. handler is shared by the network callbacks, is cleared after each cache save,
 * and is recreated by the next load.
 */
package com.zalnetia.weile.asyncload;

import android.content.Context;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.cache.ResultHandler;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyGsonUitl;

import java.util.Map;

import org.json.JSONObject;

/**
 * 数据加载类<br />
 * 从本地缓存或服务器加载数据
 * 
 * @param <T> 要加载的数据的类别
 */
public class DataLoader<T> {
    /**
     * When false, load skips the cache read and delivers null as the cached value, which
     * MODE_IF_EMPTY then treats as empty.
     */
    private boolean enabled = true;

    /**
     * Refresh modes read by matchesMode: ALWAYS fetches after every cache read, IF_EMPTY only when
     * the cache gave null, NEVER never fetches.
     */
    public int MODE_ALWAYS = 0;
    public int MODE_IF_EMPTY = 1;
    public int MODE_NEVER = 2;

    /**
     * Starts as MODE_ALWAYS, so by default each load is followed by a network request.
     */
    private int refreshMode = MODE_ALWAYS;

    /**
     * Gson target class used both for the cached JSON and for the network response.
     */
    private Class dataClass;
    /**
     * Also written as the cache record's title; if blank when load runs, it becomes
     * type.toString() and keeps that value for later loads.
     */
    private String cacheKey;

    /**
     * Carries the parsed network result to the posted runnable; it is null after a cache save
     * until load recreates it.
     */
    private ResultHandler handler = new ResultHandler<T>();
    
    public DataLoader() {
		
	}

    
    public DataLoader(Class dataClass) {
        this.dataClass = dataClass;
    }
    
    
    public DataLoader(Class dataClass, String cacheKey) {
        this.dataClass = dataClass;
        this.cacheKey = cacheKey;
    }

    /**
     * 开始加载 
     */
    public void load(final DataLoader.LoadCallback<T> callback, final RequestType type) {
        if (CommonStringUtils.isBlank(cacheKey)) {
            cacheKey = type.toString();
        }
        if (handler == null) {
            handler = new ResultHandler<T>();
        }

        // The cache result is always delivered before any network request starts, because
        // loadFromUrl is only called from this task's result callback.
        TaskRunner.runAsync(null, new BackgroundWork<T>() {
            @Override
            public T compute() throws Exception {
                if (!enabled) {
                    return null;
                } else {
                    return (T) loadFromCache(WeiLeApplication.instance, type, dataClass, cacheKey);
                }
            }
        }, new ResultCallback<T>() {
            @Override
            public void onResult(T t) {
                if (callback != null) {
                    callback.onResult(t, true);
                }
                // Example: with MODE_IF_EMPTY and a cached object present, matchesMode returns
                // false and no request is made; with null it returns true and the URL is fetched.
                if (matchesMode(t, refreshMode)) {
                    loadFromUrl(WeiLeApplication.instance, callback, type);
                }
            }
        });
    }

    /**
     * 根据刷新模式判断是否需要从网络加载
     */
    private Boolean matchesMode(T tb, int mode) {
        if (MODE_ALWAYS == mode) {
            return true;
        } else if (MODE_NEVER == mode) {
            return false;
        } else if (MODE_IF_EMPTY == mode && tb == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从本地缓存加载数据
     */
    public Object loadFromCache(Context context, RequestType type, Class dataClass, String cacheKey) {
        Object cached = null;
        // A missing record, a blank subtitle or JSON that fails to parse all give null.
        RequestInfo info = CacheManager.getInstance().loadTouristByKey(type, cacheKey);
        if (info != null) {
            try {
                String jsonstr = info.getSubtitle();
                if (!CommonStringUtils.isBlank(jsonstr)) {
                    cached = MyGsonUitl.fromJson(jsonstr, dataClass);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cached;
    }

    /**
     * 回调：
     * onResult(): 读取缓存或网络数据后调用该回调
     * onCacheSaved(): 数据保存到缓存后从主线程调用该回调
     */
    public interface LoadCallback<T> {
        /**
         * forLocalCache is true for the cache read and false for the network result.
         */
        void onResult(T data, boolean forLocalCache);

        void onCacheSaved(String strResult);

        void onError(int erroCode, String errorMsg);

        /**
         * Must contain "url" for a network load to start, and the value under "params" is passed
         * to HttpClient.request as its second argument; a null map or one without "url" ends the
         * load after the cache result, with no further callback.
         */
        Map<String, String> getParams();
    }

    /**
     * Called after every cache save; until the next load this instance posts no network result or error.
     */
    public void clearHandler() {
        handler = null;
    }

    /**
     * 从远程服务器加载数据
     */
    private void loadFromUrl(Context context, final DataLoader.LoadCallback<T> callback, final RequestType type) {
        if (callback != null) {
            Map<String, String> params = callback.getParams();
            if (params != null && params.containsKey("url")) {
                String url = params.get("url");
                if (CommonStringUtils.isBlank(url)) {
                    // This throws inside the cache task's result callback, where TaskRunner
                    // catches and logs it, so the caller gets no onError.
                    throw new RuntimeException("url must not be null!");
                }
                HttpClient.request(url, params.get("params"), new HttpCallbacks.ResponseCallback() {
                    @Override
                    public void onFailure(final int erroCode, final String errorMsg) {
                        // If the handler has been cleared, the failure is dropped without any
                        // callback.
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onError(erroCode, errorMsg);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(String strResult) {
                        // A blank body is reported directly with code 0, not through the handler.
                        if (CommonStringUtils.isBlank(strResult)) {
                            if (callback != null) {
                                callback.onError(0, strResult);
                            }
                        } else {
                            Object data = null;
                            String jsonJiemi = null;
                            try {
                                JSONObject re_object = new JSONObject(strResult);

                                // The string returned here, not the raw body, is what is parsed,
                                // logged and cached.
                                jsonJiemi = JSONReadUtils.JsonEnncryptToString(re_object);
                                LogUitl.SystemOut("乐商列表返回"+jsonJiemi);
                               data = MyGsonUitl.fromJson(jsonJiemi, dataClass);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Reuses the failure path, passing the raw body as the message.
                                onFailure(0, strResult);
                                return;
                            }
                            
                            // A parse failure is reported through onError and nothing is cached.
                            if (handler != null) {
                            	// The runnable reads the handler's data when it runs rather than
                            	// capturing data, so it sees whatever value was set last.
                            	handler.setData(data);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onResult((T) handler.getData(), false);
                                        }
                                    }
                                });
                            }
                            // Runs whether or not a result was posted.
                            saveToCache(type, jsonJiemi, callback);
                        }
                    }
                });
            }
        }
    }

    /**
     * 保存数据到本地缓存
     */
    private void saveToCache(final RequestType type, final String jsonJiemi, final DataLoader.LoadCallback<T> callback) {
        // Blank JSON is not saved; otherwise the record stores the key as title, the JSON as
        // subtitle and the current date in url, which loadFromCache reads back by type and key.
        if (!CommonStringUtils.isBlank(jsonJiemi)) {
            TaskRunner.runAsync(null, new BackgroundWork<T>() {
                @Override
                public T compute() throws Exception {
                    RequestInfo info = new RequestInfo();
                    info.setType(type);
                    info.setTitle(cacheKey); 
                    info.setSubtitle(jsonJiemi);
                    info.setUrl("" + DateUtil.getCurrentDate());
                    CacheManager.getInstance().saveTouristByKey(info);
                    return null;
                }
            }, new ResultCallback<T>() {
                @Override
                public void onResult(T t) {
                    // Runs even if the save threw, since TaskRunner logs that exception and still
                    // calls this with null.
                    if (callback != null) {
                        callback.onCacheSaved(jsonJiemi);
                    }
                    clearHandler();
                }
            });
        }
    }

}
