/*
 * Fetches news synchronously, either a paged list or a single item, and returns the parsed News or
 * null. The constructor stores the filters and takes the service from ApiClient. fetchNews builds
 * query parameters, runs the getInfo call on the calling thread, and picks the parser by whether
 * infoId is blank. IO, JSON and API exceptions are swallowed, so callers get null with no cause.
 */
package cn.sylatec.postgraduate.api;

import android.content.Context;

import cn.sylatec.postgraduate.api.model.News;
import cn.sylatec.postgraduate.api.model.PageBean;
import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.AppUtils;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 抓取新闻
 */
public class NewsFetcher {
    private Context context;
    private String activeCode;
    private String cateId;
    private String infoId;
    private String action;
    private PageBean pageBean;
    private ApiService apiService;

    public NewsFetcher(Context context, String activeCode, String cateId, String infoId, String action, PageBean pageBean) {
        this.context = context;
        this.activeCode = activeCode;
        this.cateId = cateId;
        this.infoId = infoId;
        this.action = action;
        this.pageBean = pageBean;
        apiService = ApiClient.getService();
    }

    /**
     * Blocks on call.execute, so it must run off the Android main thread. Returns null on a
     * non-2xx response, an empty body or any caught exception.
     */
    public News fetchNews() {
        // Passes an empty lastTime, so no last_time parameter is ever sent from here.
        Map<String, String> params = buildParams("", activeCode, cateId, infoId, action, pageBean);
        Call<JsonObject> call = apiService.getInfo(params);
        News news = null;
        try {
            Response<JsonObject> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                // Blank infoId means a list request, and pageBean is passed so the list parser can
                // use it.
                if (AppUtils.isBlank(infoId)) {
                    //新闻列表
                    news = News.parseNewsList(response.body(), pageBean);
                } else {
                    news = News.parseNewsInfo(response.body());
                }
            }
        } catch (IOException e) {
            //do nothing
        } catch (JSONException e) {
            //do nothing
        } catch (ApiException e) {
            //do nothing
        }
        return news;
    }

    /**
     * Builds one of two shapes. With blank infoId it adds the optional filters plus page and
     * bv=2016. With an infoId it sends only infoId and an optional ac, ignoring every list filter.
     * Example: blank infoId, cateId 3, page current 2 and blank action give cateId=3, page=2,
     * bv=2016. It starts from an empty map, so no shared MiscUtils params are added.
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
