/*
 * Caches pay records page by page in a map keyed by page number, with a total count and the
 * current page number kept beside it. The current-page methods read or write the map entry for
 * currentPage, so setCurrentPage must run first. A page that was never stored reads back as null.
 */
package com.evdavan.pay.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 充值记录列表
 */
public class PayRecordList implements Serializable {

    /**
     * A total set by the caller, such as PayManager taking the result's count; it does not track
     * how many records are stored.
     */
    private int count;
    private int currentPage;
    private Map<Integer, ArrayList<PayRecord>> payRecordListPageMap;

    public PayRecordList() {
        payRecordListPageMap = new HashMap<>();
    }

    public int getCount() {
        return count;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public ArrayList<PayRecord> getCurrentPagePayRecord() {
        return payRecordListPageMap.get(currentPage);
    }

    public ArrayList<PayRecord> getPagePayRecord(int page) {
        return payRecordListPageMap.get(page);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setCurrentPagePayRecord(ArrayList<PayRecord> payRecord) {
        payRecordListPageMap.put(currentPage, payRecord);
    }

    public void setPagePayRecord(int page, ArrayList<PayRecord> payRecord) {
        payRecordListPageMap.put(page, payRecord);
    }

    @Override
    public String toString() {
        return "PayRecordList{" +
                "count=" + count +
                ", currentPage=" + currentPage +
                ", payRecordListPageMap=" + payRecordListPageMap +
                '}';
    }
}
