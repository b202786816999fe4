/*
 * Parses news replies into a News container whose newsList holds NewsItem entries. parseNewsList
 * and parseNewsInfo read Gson JsonObjects, while parseBatch and parsePush read org.json
 * JSONObjects. In both list parsers and in parsePush, "data" is a string of JSON array text that
 * is parsed a second time with org.json. parseNewsList can also update a caller's PageBean with
 * the total and the page count. Only the parsers that check "success" raise ApiException through
 * ErrorType.
 */
package cn.sylatec.postgraduate.api.model;

import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.GsonUtils;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News implements Serializable {

    private static final long serialVersionUID = -2509826246890943295L;

    public String title;
    public String data;
    public List<NewsItem> newsList;
    public boolean have_news;
    public String type;
    public int total;


    /**
     * Creating the list here lets every parser append to newsList, and lets callers iterate it
     * even when no items were parsed.
     */
    public News() {
        newsList = new ArrayList<>();
    }

    /**
     * Used by parseNewsList; parseBatch and parsePush fill their own subsets of fields inline
     * instead.
     */
    public static NewsItem parseNewsItem(JSONObject jo) {
        NewsItem newsItem = new NewsItem();
        newsItem.id = AppUtils.getInt(jo, "id");
        newsItem.title = AppUtils.getString(jo, "title");
        newsItem.description = AppUtils.getString(jo, "description");
        newsItem.cateId = AppUtils.getInt(jo,
                "cateId");
        newsItem.cateName = AppUtils.getString(jo, "cateName");
        newsItem.thumb = AppUtils.getString(jo, "thumb");
        newsItem.time = AppUtils.getString(jo, "time");
        newsItem.topicId = AppUtils.getString(jo, "topicId");

        newsItem.tag = AppUtils.getInt(jo, "tag");
        return newsItem;
    }

    public static News parseNewsInfo(JsonObject js) throws ApiException {
        if (GsonUtils.getBoolean(js, "success", false)) {
            News news = new News();
            news.title = GsonUtils.getString(js, "title");
            news.data = GsonUtils.getString(js, "data");

            return news;
        } else {
            ErrorType error = ErrorType.constructErrorBody(js);
            throw new ApiException(error.getErrorBody(), error.getErrorCode());
        }
    }

    public static News parseNewsList(JsonObject js, PageBean pageBean)
            throws ApiException, JSONException {
        if (GsonUtils.getBoolean(js, "success", false)) {
            News news = new News();

            news.total = GsonUtils.getInt(js, "count", 0);
            // A null pageBean skips paging, so callers that do not page can pass null.
            if (pageBean != null) {
                pageBean.setTotal(news.total);
                // Rounds up: with count 23 and size 10, 23 % 10 is 3, so totalPage is 23 / 10 + 1
                // = 3; count 20 gives exactly 2, and count 0 gives 0.
                int totalPage = 1;
                if (pageBean.getTotal() % pageBean.getSize() == 0) {
                    totalPage = pageBean.getTotal() / pageBean.getSize();
                } else {
                    totalPage = pageBean.getTotal() / pageBean.getSize() + 1;
                }
                pageBean.setTotalPage(totalPage);
            }

            // "data" must be present and hold JSON array text as a string; org.json parses it, and
            // this method declares its JSONException.
            String data = js.get("data").getAsString();

            JSONArray jsons = new JSONArray(data);
            for (int i = 0; i < jsons.length(); ++i) {
                JSONObject jo = AppUtils.optJsonObject(jsons, i);
                NewsItem newsItem = parseNewsItem(jo);
                news.newsList.add(newsItem);
            }
            return news;
        } else {
            ErrorType error = ErrorType.constructErrorBody(js);
            throw new ApiException(error.getErrorBody(), error.getErrorCode());
        }
    }

    /**
     * Makes no "success" check, and fills each item without topicId, tag or the push fields.
     */
    public static News parseBatch(JSONObject jo) throws ApiException,
            JSONException {
        News news = new News();
        String data = AppUtils.getString(jo, "data");
        JSONArray jsons = new JSONArray(data);

        for (int i = 0; i < jsons.length(); ++i) {
            JSONObject j = AppUtils.optJsonObject(jsons, i);
            NewsItem newsItem = new NewsItem();
            newsItem.id = AppUtils.getInt(j, "id");
            newsItem.title = AppUtils.getString(j, "title");
            newsItem.description = AppUtils.getString(j,
                    "description");
            newsItem.cateId = AppUtils.getInt(j,
                    "cateId");
            newsItem.cateName = AppUtils.getString(j, "cateName");
            newsItem.thumb = AppUtils.getString(j, "thumb");
            newsItem.time = AppUtils.getString(j, "time");

            news.newsList.add(newsItem);
        }
        return news;
    }

    public static News parsePush(JSONObject jo) throws ApiException {
        if (AppUtils.getBoolean(jo, "success", false)) {
            News news = new News();
            String data = AppUtils.getString(jo, "data");
            // Text of two characters or fewer, such as "[]", counts as no news, leaving have_news
            // false and the list empty.
            if (AppUtils.getString(jo, "data").trim().length() > 2) {

                // have_news is set before parsing, so it stays true even if the array then fails
                // to parse.
                news.have_news = true;

                try {
                    JSONArray jsons = new JSONArray(data);
                    for (int i = 0; i < jsons.length(); ++i) {
                        JSONObject j = AppUtils.optJsonObject(jsons, i);
                        NewsItem newsItem = new NewsItem();
                        newsItem.id = AppUtils.getInt(j, "id");
                        newsItem.recommend = AppUtils.getString(j,
                                "recommend");
                        newsItem.time = AppUtils.getString(j,
                                "time");
                        newsItem.cateId = AppUtils.getInt(j,
                                "cateId");
                        newsItem.pushType = AppUtils.getInt(j,
                                "pushType");

                        // newsId is read as a long, unlike id and cateId.
                        newsItem.newsId = AppUtils.getLong(j,
                                "newsId");

                        news.newsList.add(newsItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return news;
        } else {
            ErrorType error = ErrorType.constructErrorBody(jo);
            throw new ApiException(error.getErrorBody(), error.getErrorCode());
        }
    }
}
