/*
 * Tracks paging state as a 1-based page number, a page size, a page count and an item count, all
 * plain mutable ints. populate rebuilds every field from a total and reset restores the defaults.
 * The increment and decrement methods move one field by one with no range check.
 */
package com.caltador.latestnewsms.models;

import java.io.Serializable;

public class PaginationModel implements Serializable {

    private int page = 1;
    private int per_page = 25;
    private int total_pages = 1;
    private int total_count = 0;

    public PaginationModel() {
    }

    public PaginationModel(int page, int per_page, int total_pages, int total_count) {
        this.page = page;
        this.per_page = per_page;
        this.total_pages = total_pages;
        this.total_count = total_count;
    }

    public int getPage() {
        return page;
    }

    public int getPerPage() {
        return per_page;
    }

    public int getTotalPages() {
        return total_pages;
    }

    public int getTotalCount() {
        return total_count;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPerPage(int per_page) {
        this.per_page = per_page;
    }

    public void setTotalPages(int total_pages) {
        this.total_pages = total_pages;
    }

    public void setTotalCount(int total_count) {
        this.total_count = total_count;
    }

    public void reset() {
        page = 1;
        per_page = 25;
        total_pages = 1;
        total_count = 0;
    }

    /**
     * Converts the 1-based page to a 0-based index, e.g. page 1 gives 0.
     */
    public int getRealPage() {
        return page - 1;
    }

    public void incrementTotalCount() {
        total_count++;
    }

    public void incrementPage() {
        page++;
    }

    public void incrementTotalPages() {
        total_pages++;
    }

    public void decrementTotalCount() {
        total_count--;
    }

    public void decrementPage() {
        page--;
    }

    public void decrementTotalPages() {
        total_pages--;
    }

    /**
     * Resets to page 1 and size 25 before computing. For example, totalCount 60 gives ceil(60 /
     * 25.0) = 3 pages, while 0 gives 1 page, not 0.
     */
    public void populate(long totalCount) {
        this.page = 1;
        this.per_page = 25;
        this.total_pages = (totalCount == 0) ? 1 : (int) Math.ceil(totalCount / (double) this.per_page);
        this.total_count = (int) totalCount;
    }
}
