/*
 * Wraps the sync endpoints of SyncService in RxJava observables that run each request on the io
 * scheduler and deliver the result on the Android main thread. Each call first builds the shared
 * request parameters from the context, then adds its own fields. Three calls use the same
 * question-sync endpoint and differ only in the "load" field (1, 2 or 3). Local caches held on
 * MyApplication are read before a request and cleared or updated in doOnNext, which runs after
 * observeOn and so on the main thread. Most calls end by mapping the server's success flag to a
 * Boolean.
 */
package cn.sylatec.postgraduate.api.sync;

import android.content.Context;
import android.text.TextUtils;

import cn.sylatec.postgraduate.Constants;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.api.ApiClient;
import cn.sylatec.postgraduate.api.model.ErrorType;
import cn.sylatec.postgraduate.api.model.Init;
import cn.sylatec.postgraduate.api.model.Records;
import cn.sylatec.postgraduate.api.model.http.HttpRecord;
import cn.sylatec.postgraduate.api.model.http.HttpResult;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.MiscUtils;
import cn.sylatec.postgraduate.util.network.ResultMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 同步数据
 */

public class SyncRepository {

    /**
     * Service taken once from ApiClient in the constructor; every public method sends its request
     * through it.
     */
    private final SyncService syncService;
    /**
     * Used to build the common request parameters, to read the records cache, and to get RecordDao
     * inside the Rx callbacks.
     */
    private final Context context;

    public SyncRepository(Context context) {
        this.context = context;
        syncService = ApiClient.getSyncService();
    }

    /**
     * Requests init data since the locally stored data version, so version 12 is sent as since=12.
     * ResultMapper unwraps the reply into an Init. Unlike the other calls, this one is also
     * unsubscribed on the io scheduler.
     */
    public Observable<Init> fetchInit() {
        Map<String, String> params = MiscUtils.buildRequestParams(context);
        final int version = MyApplication.userConfig.getDataVersion();
        params.put("since", String.valueOf(version));

        return syncService.fetchInit(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResultMapper<>());
    }

    /**
     * 同步做题记录
     * 同步成功后清空本地缓存, 失败则不清除
     */
    public Observable<Boolean> uploadCachedData() {
        String cache = MyApplication.recordsCache.read(context);
        // A blank cache or the string "[]" means there is nothing to upload, so no request is
        // made. The caller gets a single false followed by completion.
        if (AppUtils.isBlank(cache) || cache.equals("[]")) {
            return Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    subscriber.onNext(false);
                    subscriber.onCompleted();
                }
            });
        }

        Map<String, String> params = MiscUtils.buildRequestParams(context);
        // load=1 selects this mode of the shared sync endpoint. The cached string is sent
        // unchanged as the data field.
        params.put("load", "1");
        params.put("data", cache);

        return syncService
                .syncQuestions(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<HttpResult<List<HttpRecord>>>() {
                    @Override
                    public void call(HttpResult<List<HttpRecord>> result) {
                        AppUtils.logTestError(result.toString());
                        // On a failed reply the cache is kept, so the same records go out on the
                        // next upload. No exception is raised, so the caller just sees false.
                        if (!result.success) {
                            return;
                        }

                        // The cache is cleared only after the server reports success, so records
                        // are dropped only once the server has accepted them.
                        MyApplication.recordsCache.clear();
                    }
                })
                .map(new Func1<HttpResult<List<HttpRecord>>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<List<HttpRecord>> result) {
                        return result.success;
                    }
                });
    }

    /**
     * 自动获取题目记录
     */
    public Observable<Boolean> pullRecords() {
        Map<String, String> params = MiscUtils.buildRequestParams(context);
        // load=2 selects this mode, and the stored sync timestamp is sent along with it.
        params.put("load", "2");

        final long timestamp = MyApplication.appConfigCache.getSyncTimestamp();
        params.put("timestamp", String.valueOf(timestamp));

        return syncService
                .syncQuestions(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<HttpResult<List<HttpRecord>>>() {
                    @Override
                    public void call(HttpResult<List<HttpRecord>> result) {
                        AppUtils.logTestError(result.toString());
                        // The timestamp is saved before the success check, so a non-zero timestamp
                        // in a failed reply still changes what the next pull sends. A zero
                        // timestamp leaves the stored value unchanged.
                        if (result.timestamp != 0) {
                            MyApplication.appConfigCache.setSyncTimestamp(result.timestamp);
                        }
                        if (!result.success) {
                            // A failure becomes a RuntimeException carrying the server's error
                            // body, so subscribers get onError instead of false.
                            ErrorType error = ErrorType.constructErrorBody(result);
                            throw new RuntimeException(error.getErrorBody());
                        }
                        // Null or empty data writes nothing. Otherwise the records from every
                        // HttpRecord are flattened and saved under Constants.lockKey. This
                        // database write runs on the main thread because it follows observeOn.
                        if (result.data != null && result.data.size() > 0) {
                            RecordDao.getInstance(context).saveRecordModels(toRecords(result.data), Constants.lockKey);
                        }

                    }
                })
                .map(new Func1<HttpResult<List<HttpRecord>>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<List<HttpRecord>> result) {
                        // Failed replies already threw above, so only true reaches this point.
                        return result.success;
                    }
                });
    }

    /**
     * Concatenates each item's records in order, so two items with 3 and 2 records give one list
     * of 5. An empty input gives an empty list.
     */
    private List<Records> toRecords(List<HttpRecord> httpRecords) {
        List<Records> records = new ArrayList<>();
        for (HttpRecord item : httpRecords) {
            records.addAll(item.records);
        }
        return records;
    }

    /**
     * 标记同步
     */
    public Observable<Boolean> markSynced() {
        Map<String, String> params = MiscUtils.buildRequestParams(context);
        // load=3 is the only extra field for this call, and no local state is read or changed
        // around it.
        params.put("load", "3");

        return syncService
                .syncQuestions(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<HttpResult<List<HttpRecord>>>() {
                    @Override
                    public void call(HttpResult<List<HttpRecord>> result) {

                    }
                })
                .map(new Func1<HttpResult<List<HttpRecord>>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<List<HttpRecord>> result) {
                        // Unlike pullRecords, a failed reply is not turned into an error and
                        // arrives as false.
                        return result.success;
                    }
                });
    }

    /**
     * 同步收藏
     * 同步成功后清空本地缓存
     */
    public Observable<Boolean> syncCollects() {

        // Snapshot of the pending favorite changes. Keys are sent as they are, and each value must
        // be an Integer because it is cast to int.
        Map<String, ?> favorites = MyApplication.favoriteCache.getAll();
        String add = "";
        String delete = "";
        // A value of 1 goes to the add list and 0 to the delete list; any other value is skipped.
        // Key order follows the map's iteration order.
        for (String key : favorites.keySet()) {
            int type = (int) favorites.get(key);
            // 新增收藏
            if (type == 1) {
                add += (key + ",");
            }
            // 取消收藏
            else if (type == 0) {
                delete += (key + ",");
            }
        }
        // 去除多余的","
        if (add.endsWith(",")) {
            add = add.substring(0, add.length() - 1);
        }
        if (delete.endsWith(",")) {
            delete = delete.substring(0, delete.length() - 1);
        }

        Map<String, String> params = MiscUtils.buildRequestParams(context);
        params.put("add", add);
        params.put("delete", delete);

        return syncService
                .syncCollect(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<HttpResult<String>>() {
                    @Override
                    public void call(HttpResult<String> result) {
                        AppUtils.logTestError(result.toString());
                        // A failed reply keeps the favorite cache and is raised as a
                        // RuntimeException with the server's error body.
                        if (!result.success) {
                            ErrorType error = ErrorType.constructErrorBody(result);
                            throw new RuntimeException(error.getErrorBody());
                        }

                        // clear() removes every entry, including any written after the snapshot
                        // above was taken. A non-empty data string is then handed to
                        // addFavoritesFromQuestions.
                        MyApplication.favoriteCache.clear();
                        if (!TextUtils.isEmpty(result.data)) {
                            RecordDao.getInstance(context).addFavoritesFromQuestions(result.data);
                        }
                    }
                })
                .map(new Func1<HttpResult<String>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<String> result) {
                        // Only successful replies reach this point, so this emits true.
                        return result.success;
                    }
                });
    }

    /**
     * 纠错
     *
     * @param infoId  题目ID
     * @param content 纠错内容
     */
    public Observable<Boolean> reportError(int infoId, String content) {
        // Sends the question id as a string and the content unchanged. A failed reply emits false
        // and leaves local state untouched.
        Map<String, String> params = MiscUtils.buildRequestParams(context);
        params.put("infoId", String.valueOf(infoId));
        params.put("content", content);

        return syncService
                .reportError(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<HttpResult<ResponseBody>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<ResponseBody> result) {
                        return result.success;
                    }
                });
    }
}
