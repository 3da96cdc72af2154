/*
 * Describes an intro advertisement with display text, a button name, and image, market and web
 * URLs, plus an action and a status. It is Serializable, and Gson fills it through the empty
 * constructor, so unset fields stay null or 0.
 */
package com.caltador.latestnewsms.models;

import java.io.Serializable;

public class IntroAdModel implements Serializable {
	
	/**
	 * Same values as NotificationModel's ACTION_OPEN_APP_STORE and ACTION_OPEN_LINK. There is no
	 * open-app action here, and a missing action reads as 0.
	 */
	public static final int ACTION_OPEN_APP_STORE = 1;
	public static final int ACTION_OPEN_LINK = 2;
	
	private int id;
	private int action;
	
	private String title;
	private String desc;
	private String btn_name;
	
	private String url_image;
	private String url_market;
	private String url_web;

    private int status;
    /**
     * Because this field is transient, Gson skips it and Java serialization drops it, so the local
     * path must be set again after either one.
     */
    private transient String image_path;

    public IntroAdModel() {

    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }

    public String getBtnName() { return btn_name; }
    public void setBtnName(String name) { this.btn_name = name; }

    public String getUrlImage() { return url_image; }
    public void setUrlImage(String url) { this.url_image = url; }

    public String getUrlMarket() { return url_market; }
    public void setUrlMarket(String url) { this.url_market = url; }

    public String getUrlWeb() { return url_web; }
    public void setUrlWeb(String url) { this.url_web = url; }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    public String getSavedImagePath() { return image_path; }
    public void setSavedImagePath(String path) { this.image_path = path; }

}
