/*
 * Holds one category parsed from the server, plus local favorite and hidden flags. Those flags are
 * transient, so Gson neither reads nor writes them, and they must be set locally. The flags are
 * ints, and only 1 means set.
 */
package com.caltador.latestnewsms.models;

public class CategoryModel {
	
	private int id;
	private String title;
	private int image;
	private String image_fname;
	private int event;
	private int group;
	private int count;
	
	private transient int is_favorite;
	private transient int is_hidden;
	
	/**
	 * Gson uses this no-arg constructor, so a field missing from the JSON keeps its default here,
	 * for example group 100 and image file default.png.
	 */
	public CategoryModel() {
		id = 0;
		title = "";
		image = 0;
		image_fname = "default.png";
		event = 0;
		group = 100;
		count = 0;
		is_favorite = 0;
		is_hidden = 0;
	}
	
	/**
	 * The explicit super() call has no effect here, since Object's constructor runs anyway. This
	 * constructor is the only way, other than the setters, to supply the two transient flags.
	 */
	public CategoryModel(int id, String title, int image, String image_fname, int event, int group, int count, int is_favorite, int is_hidden) {
		super();
		this.id = id;
		this.title = title;
		this.image = image;
		this.image_fname = image_fname;
		this.event = event;
		this.group = group;
		this.count = count;
		this.is_favorite = is_favorite;
		this.is_hidden = is_hidden;
	}
	
	/*
	 * Get value
	 */
	public int getItemId() { return id; }
	public String getItemTitle() { return title; }
	public int getItemImage() { return image; }
	public String getItemImageFile() { return image_fname; }
	public int getItemEvent() { return event; }
	public int getItemGroup() { return group; }
	public int getItemCount() { return count; }
	public int getFavoriteStatus() { return is_favorite; }
	public int getHiddenStatus() { return is_hidden; }
	
	
	/*
	 * Set value
	 */
	public void setItemId(int id) { this.id = id; }
	public void setItemTitle(String title) { this.title = title; }
	public void setItemImage(int image) { this.image = image; }
	public void setItemImageFile(String fname) { this.image_fname = fname; }
	public void setItemEvent(int event) { this.event = event; }
	public void setItemGroup(int group) { this.group = group; }
	public void setItemCount(int count) { this.count = count; }
	public void setFavoriteStatus(int is_favorite) { this.is_favorite = is_favorite; }
	public void setHiddenStatus(int is_hidden) { this.is_hidden = is_hidden; }
	
	
	/*
	 * Public Methods
	 */
	public boolean isFavorite() { return is_favorite == 1; }
	public boolean isHidden() { return is_hidden == 1; }
	
}
