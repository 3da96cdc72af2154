/*
 * Category list reply that adds the categories, two codes and an optional alert notification to
 * the base status and error.
 */
package com.caltador.latestnewsms.models;

import java.util.ArrayList;

public class CategoryResponse extends BaseResponse {

    /**
     * Both codes stay 0 when the JSON omits them.
     */
    int _cc = 0;
    int _ac = 0;
    ArrayList<CategoryModel> _data;
    NotificationModel _alertnotification;

    public ArrayList<CategoryModel> getCategoryList() { return _data; }
    public int getCategoryCode() { return _cc; }
    public int getAlertCode() { return _ac; }
    public NotificationModel getAlertNotification() { return _alertnotification; }
	
}
