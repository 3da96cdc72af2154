/*
 * Describes a notification parsed from JSON: display text, icon and image URLs, store and web
 * links, dialog button labels, an action and a code. GCMIntentService ignores a notification whose
 * code is 0 or equal to the last one shown. It uses the action to choose where a tap leads.
 */
package com.caltador.latestnewsms.models;

import java.io.Serializable;

public class NotificationModel implements Serializable
{
	/**
	 * Action 0 is also the field default, so JSON without an action opens the app.
	 */
	public static final int ACTION_OPEN_APP = 0;
	public static final int ACTION_OPEN_APP_STORE = 1;
	public static final int ACTION_OPEN_LINK = 2;
	
	private int action = 0;
    private String title;
    private String desc;
    
    private String url_icon;
    private String url_image;
    
    private String url_googleplay;
    private String url_web_googleplay;
    private String url_amazon;
    private String url_web_amazon;
    
    private int code = 0;


    public String btn_positive;
    public String btn_negative;

    /**
     * The checks differ. hasIcon and hasAmazonUrl only test for null, while hasImage and
     * hasPositiveBtn also need more than one character, so an empty or one-character string counts
     * as absent for those two.
     */
    public boolean hasIcon() { return url_icon != null; }
    public boolean hasImage() { return url_image != null && url_image.length() > 1; }
    public boolean hasAmazonUrl() { return url_amazon != null; }
    public boolean hasPositiveBtn() { return btn_positive != null && btn_positive.length() > 1; }

    public int getAction() { return action; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getIconUrl() { return url_icon; }
    public String getImageUrl() { return url_image; }
    
    public String getGooglePlayAppUrl() { return url_googleplay; }
    public String getGooglePlayWebUrl() { return url_web_googleplay; }
    public String getAmazonAppUrl() { return url_amazon; }
    public String getAmazonWebUrl() { return url_web_amazon; }
    public int getCode() { return code; }

    public String getPositiveBtn() { return btn_positive; }
    public String getNegativeBtn() { return btn_negative; }
    
    
    public void setAction(int action) { this.action = action; }
    public void setTitle(String title) { this.title = title; }
    public void setDesc(String desc) { this.desc = desc; }
    public void setIconUrl(String url) { this.url_icon = url; }
    public void setImageUrl(String url) { this.url_image = url; }
    
    public void setGooglePlayAppUrl(String url) { this.url_googleplay = url; }
    public void setGooglePlayWebUrl(String url) { this.url_web_googleplay = url; }
    public void setAmazonAppUrl(String url) { this.url_amazon = url; }
    public void setAmazonWebUrl(String url) { this.url_web_amazon = url; }
    public void setCode(int code) { this.code = code; }

    public void setPositiveBtn(String btn) { this.btn_positive = btn; }
    public void setNegativeBtn(String btn) { this.btn_negative = btn; }

}
