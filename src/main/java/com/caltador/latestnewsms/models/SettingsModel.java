/*
 * Holds display and content preferences as int codes, with defaults set in the field initializers,
 * and exposes them through getters, setters and a few boolean checks. The constants name the
 * codes, but several groups share the same numbers, so a field is only meaningful against its own
 * group. Setters accept any int without checking it.
 */
package com.caltador.latestnewsms.models;

public class SettingsModel {
	public static final int SFW = 1;
	public static final int NSFW = 0;
	public static final int THEME_DARK = 0;
	public static final int THEME_LIGHT = 1;
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;
	public static final int STYLE_NORMAL = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_BOLD_ITALIC = 3;
	public static final int AUTOREAD_SHARED = 1;
	public static final int AUTOREAD_VIEWED = 2;
	/**
	 * DISABLED and ENABLED are the on/off codes used by auto_expand, animation, nav_bar, images
	 * and fullscreen.
	 */
	public static final int DISABLED = 0;
	public static final int ENABLED = 1;

	/**
	 * Fields have no access modifier, so code in this package can read or write them without the
	 * setters.
	 */
	String language = "1-3";
	int family_filter = SFW; //Default 1
	int purity = 2; //Default 2
	int theme = THEME_LIGHT; //Default 1
	int sort = 0; //Default 0
	int text_align = ALIGN_LEFT; //Default 0
	int text_style = STYLE_NORMAL; //Default 0
	/**
	 * Stored as a plain number; ExpandableTextView passes it straight to TextView.setTextSize.
	 */
	int text_size = 16; //Default 16sp
	int auto_read = AUTOREAD_SHARED; //Default 1
	int auto_expand = DISABLED; //Default 0
	int animation = ENABLED; //Default 1
    int nav_bar = DISABLED; //Default 0
    int default_group = 0; //Default 0
    int images = ENABLED; //Default 1
    int fullscreen = DISABLED; //Default 0

    public SettingsModel() { }

    /**
     * Only the text alignment changes (to centered); the theme keeps its default.
     */
    public SettingsModel(boolean centerText) {
        // With false, text_align keeps ALIGN_LEFT, so the result matches the no-argument
        // constructor.
        if (centerText) {
            text_align = ALIGN_CENTER;
        }
    }

    /**
     * Only an exact THEME_LIGHT counts as light; THEME_DARK or any other number returns false.
     */
    public boolean isLightTheme() {
        return this.theme == THEME_LIGHT;
    }

    /**
     * This check and the next three compare against ENABLED alone, so an out-of-range value such
     * as 5 reads as off.
     */
    public boolean isNavBarEnabled() {
        return this.nav_bar == ENABLED;
    }

    public boolean isAutoExpandEnabled() {
        return this.auto_expand == ENABLED;
    }

    public boolean showImages() {
        return this.images == ENABLED;
    }

    public boolean showFullscreen() {
        return this.fullscreen == ENABLED;
    }

	public String getLanguage() { return language; }
	public int getFamilyFilter() { return family_filter; }
	public int getPurity() { return purity; }
	public int getTheme() { return theme; }
	public int getSort() { return sort; }
	public int getTextAlign() { return text_align; }
	public int getTextStyle() { return text_style; }
	public int getTextSize() { return text_size; }
	public int getAutoRead() { return auto_read; }
	public int getAutoExpand() { return auto_expand; }
	public int getAnimation() { return animation; }
    public int getNavBar() { return nav_bar; }
    public int getDefaultGroup() { return default_group; }
    public int getLoadImages() { return images; }
    public int getFullscreenMode() { return fullscreen; }

	public void setLanguage(String language) { this.language = language; }
	public void setFamilyFilter(int family_filter) { this.family_filter = family_filter; }
	public void setPurity(int purity) { this.purity = purity; }
	public void setTheme(int theme) { this.theme = theme; }
	public void setSort(int sort) { this.sort = sort; }
	public void setTextAlign(int text_align) { this.text_align = text_align; }
	public void setTextStyle(int text_style) { this.text_style = text_style; }
	public void setTextSize(int text_size) { this.text_size = text_size; }
	public void setAutoRead(int auto_read) { this.auto_read = auto_read; }
	public void setAutoExpand(int auto_expand) { this.auto_expand = auto_expand; }
	public void setAnimation(int animation) { this.animation = animation; }
    public void setNavBar(int nav_bar) { this.nav_bar = nav_bar; }
    public void setDefaultGroup(int default_group) { this.default_group = default_group; }
    /**
     * Writes the images field that showImages reads.
     */
    public void setLoadImages(int images) { this.images = images; }
    public void setFullscreenMode(int fullscreen) { this.fullscreen = fullscreen; }
}
