/*
 * Keeps app-wide selection and ad counters in static fields behind a lazily created singleton.
 * Callers get the object from getInstance, then write with the save_* setters and read back with
 * the matching fetch_* getters. The values are static, so they last for the life of the process
 * and every caller sees the same ones. Only getInstance is synchronized.
 */
package com.caltador.sms;

import com.caltador.library.Sms;

import java.util.ArrayList;

public class Globals {

	/**
	 * Starts as an empty list rather than null, so fetch_sms_list called before any save returns
	 * an empty list.
	 */
	private static ArrayList<Sms> sms_list = new ArrayList<Sms>();
	/**
	 * Stays null until save_sel_cname runs; the int fields read as 0 until they are saved.
	 */
	private static String sel_cname;
	private static int sel_cid;
	private static int sel_cat_count;
	private static int sel_sms_id;
	private static int set_id;
    private static int ad_count = 0, ad_session = 0;
    
    private static Globals instance;

    private Globals() {

    }
    
    public void save_sel_cname(String temp_cname) {
    	sel_cname = temp_cname;
    }
    
    public void save_sel_cid(int temp_cid) {
    	sel_cid = temp_cid;
    }
    
    public void save_sel_cat_count(int temp_cat_count) {
    	sel_cat_count = temp_cat_count;
    }
    
    public void save_sel_sms_id(int temp_sel_sms_id) {
    	sel_sms_id = temp_sel_sms_id;
    }
    
    /**
     * Stores the caller's list object itself, so later changes the caller makes to that list show
     * up through fetch_sms_list.
     */
    public void save_sms_list(ArrayList<Sms> temp_sms_list) {
    	sms_list = temp_sms_list;
    }
    
    public void save_set_id(int temp_set_id) {
    	set_id = temp_set_id;
    }
    
    public void save_ad_count(int ad_c) {
    	ad_count = ad_c;
    }
    
    public void save_ad_session(int ad_s) {
    	ad_session = ad_s;
    }    
    
    public int fetch_ad_session() {
    	return ad_session;
    }
    
    public int fetch_ad_count() {
    	return ad_count;
    }
    
    public String fetch_sel_cname() {
    	return sel_cname;
    } 
    
    public int fetch_sel_cid() {
    	return sel_cid;
    }
    
    public int fetch_sel_cat_count() {
    	return sel_cat_count;
    }
    
    public int fetch_sel_sms_id() {
    	return sel_sms_id;
    }
    
    public ArrayList<Sms> fetch_sms_list() {
    	return sms_list;
    }
    
    public int fetch_set_id() {
    	return set_id;
    }

    /**
     * Synchronized so two threads making the first call at the same time cannot each construct a
     * separate instance.
     */
    public static synchronized Globals getInstance() {
        if (instance == null) {
            instance = new Globals();
        }
        return instance;
    }

}
