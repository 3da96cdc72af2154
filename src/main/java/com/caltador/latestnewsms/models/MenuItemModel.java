/*
 * Plain holder that pairs an icon int with a label. Both fields are public and mutable.
 */
package com.caltador.latestnewsms.models;

public class MenuItemModel {
	
	public int icon;
	public String label;
	
	public MenuItemModel() { }
	
	public MenuItemModel(int icon, String label) {
		this.icon = icon;
		this.label = label;
	}
	
}
