/*
 * Tracks paging state as a current page number, page size, total item count and total page count.
 * Navigation compares current * size with total to decide whether another page exists. getNextPage
 * and getLastPage change this bean, while getNextPageBean and getLastPageBean apply them to a
 * copy.
 */
package cn.sylatec.postgraduate.api.model;

import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PageBean implements Serializable {
    private static final long serialVersionUID = -1852030944484894502L;

    private int size;
    private int total;
    private int current;
    private int totalPage;

    /**
     * Starts on page 1, with 10 items per page and no known items.
     */
    public PageBean() {
        this.current = 1;
        this.total = 0;
        this.size = 10;
        this.totalPage = 1;
    }

    public PageBean(int current) {
        this.current = current;
        // With total 1 and size 10, isLastPage is true for any current of 1 or more until total is
        // updated.
        this.total = 1;
        this.size = 10;
        this.totalPage = 1;
    }

    public PageBean(int current, int total, int size, int totalPage) {
        this.current = current;
        this.total = total;
        this.size = size;
        this.totalPage = totalPage;
    }

    /**
     * Overwrites size, total and current from the reply, passing defaults of 10, 0 and 1;
     * totalPage is left as it was.
     */
    public static void constructPageBean(PageBean page, JSONObject jo)
            throws ApiException {
        int pageSize = AppUtils.getInt(jo, "size",
                10);

        int total = AppUtils.getInt(jo, "total", 0);

        int current = AppUtils.getInt(jo, "current", 1);
        page.size = pageSize;
        page.total = total;
        page.current = current;
    }

    public boolean isFirstPage() {
        return current <= 1;
    }

    /**
     * A negative total never counts as last. Example: current 3, size 10 and total 25 give 30 >=
     * 25, so page 3 is last.
     */
    public boolean isLastPage() {
        if (total < 0) {
            return false;
        }
        return current * size >= total;
    }

    /**
     * Advances only while items remain past the current page, then returns the new value; this
     * mutates the bean.
     */
    public int getNextPage() {
        if (current * size < total) {
            ++current;
        }
        return current;
    }

    /**
     * Steps back whenever current is at least 1, so from page 1 it returns 0.
     */
    public int getLastPage() {
        if (current >= 1) {
            --current;
        }
        return current;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCurrent() {
        return current;
    }


    public void setCurrent(int current) {
        this.current = current;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalPage() {

        return totalPage;
    }


    public void setPageBean(PageBean pageBean) {
        total = pageBean.getTotal();
        size = pageBean.getSize();
        current = pageBean.getCurrent();
    }


    /**
     * Copies current, total and size only; totalPage keeps its default of 0.
     */
    public PageBean(PageBean pageBean) {
        current = pageBean.getCurrent();
        total = pageBean.getTotal();
        size = pageBean.getSize();
    }

    /**
     * The argument is not changed: with current 2, size 10 and total 25, the copy moves to 3 and
     * the original stays at 2.
     */
    public static PageBean getNextPageBean(PageBean pageBean) {

        PageBean currentPageBean = new PageBean(pageBean);

        currentPageBean.getNextPage();

        return currentPageBean;
    }

    public static PageBean getLastPageBean(PageBean pageBean) {

        PageBean currentPageBean = new PageBean(pageBean);

        currentPageBean.getLastPage();

        return currentPageBean;
    }

}
