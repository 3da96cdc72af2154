/*
 * Lets the message list and message view share one PaginationModel through their host, so paging
 * done in one is seen by the other.
 */
package com.caltador.latestnewsms.dialogs;

import com.caltador.latestnewsms.models.PaginationModel;

/**
 * Holds the pagination of the messages shown, shared by the list and the view.
 */
public interface PageCallback {

    void setPaginationModel(PaginationModel model);

    PaginationModel getPaginationModel();
}
