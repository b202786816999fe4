/*
 * Asynchronous counterpart of NewsFetcher that loads a paged news list or one news item and
 * delivers the parsed News through the BaseLoader callback. The constructor stores the filters and
 * sets apiService from ApiClient. requestData checks connectivity, builds query params and
 * enqueues getInfo. Blank infoId selects News.parseNewsList with pageBean; otherwise
 * News.parseNewsInfo is used. An ApiException or JSONException while parsing, an unsuccessful
 * response or an empty body all produce a null result.
 */
package cn.sylatec.postgraduate.api;

import android.content.Context;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.News;
import cn.sylatec.postgraduate.api.model.PageBean;
import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.BaseLoader;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 新闻列表获取
 */
public class NewsListTask extends BaseLoader {
    /**
     * Sent as last_time only for list requests, and only when not blank; single-item requests
     * ignore it.
     */
    private String lastTime;
    private String activeCode;
    private String cateId;
    private String infoId;
    private String action;
    /**
     * Its current page is sent as page and it is also passed to the list parser. It may be null,
     * in which case no page parameter is sent.
     */
    private PageBean pageBean;

    public NewsListTask(Callback2 callback, Context context, String lastTime, String activeCode, String cateId, String infoId, String action, PageBean pageBean) {
        super(callback, context);
        this.lastTime = lastTime;
        this.activeCode = activeCode;
        this.cateId = cateId;
        this.infoId = infoId;
        this.action = action;
        this.pageBean = pageBean;
        // Sets the inherited apiService from ApiClient after the super constructor has run.
        this.apiService = ApiClient.getService();
    }

    @Override
    protected void requestData() throws ApiException {
        if (MyApplication.isNetworkConnected()) {
            apiService.getInfo(buildParams(lastTime, activeCode, cateId, infoId, action, pageBean)).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        try {
                            // Uses the same blank-infoId test as buildParams, so the parser always
                            // matches the shape of the request.
                            if (AppUtils.isBlank(infoId)) {
                                //新闻列表
                                callback.onResult(News.parseNewsList(response.body(), pageBean));
                            } else {
                                callback.onResult(News.parseNewsInfo(response.body()));
                            }
                        } catch (ApiException e) {
                            callback.onResult(null);
                        } catch (JSONException e) {
                            callback.onResult(null);
                        }
                    } else {
                        callback.onResult(null);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Shows the transport failure message as a long toast.
                    AppUtils.showLongToast(context, t.getMessage());
                }
            });
        } else {
            // Offline, no request is sent and only a network_error toast is shown.
            AppUtils.showLongToast(context, context.getString(R.string.network_error));
        }
    }

    /**
     * Follows the same rules as NewsFetcher.buildParams, except that lastTime comes from the
     * caller. Example: infoId 99, action detail and cateId 3 give infoId=99 and ac=detail,
     * dropping cateId, page and bv. With a blank infoId and lastTime t1, last_time=t1 is sent
     * along with bv=2016. The map starts empty rather than from MiscUtils.buildRequestParams.
     */
    private Map<String, String> buildParams(String lastTime, String activeCode, String cateId, String infoId, String action, PageBean pageBean) {
        Map<String, String> params = new HashMap<>();
        if (AppUtils.isBlank(infoId)) {
            if (AppUtils.isNotBlank(lastTime)) {
                params.put("last_time", lastTime);
            }

            if (AppUtils.isNotBlank(activeCode)) {
                params.put("activeCode", activeCode);
            }

            if (AppUtils.isNotBlank(cateId)) {
                params.put("cateId", cateId);
            }

            if (pageBean != null) {
                params.put("page", String.valueOf(pageBean.getCurrent()));
            }

            if (AppUtils.isNotBlank(action)) {
                params.put("ac", action);
            }
            params.put("bv", "2016");
        } else {
            params.put("infoId", infoId);
            if (AppUtils.isNotBlank(action)) {
                params.put("ac", action);
            }
        }
        return params;
    }
}
