/*
 * Holds one message parsed from the server, together with local per-user state. The feedback,
 * favorite and read flags are transient, so Gson skips them. The setters that like, hate or
 * favorite a message also change the matching public counters in the same object.
 */
package com.caltador.latestnewsms.models;

public class MessageModel {

    private int id;
    private int lid;
    private String language;
    private int cid;
    private String category;
    private int purity;
    private int type;
    private String content;
    private String content_2;
    private int length;
    private int size;
    private int like;
    private int hate;
    private int favorite;
    private String username;

    // feedback: 2 = not rated, 1 = liked or posted, 0 = hated
    private transient int feedback;
    private transient int is_favorite;
    private transient int is_read;

    /**
     * Gson uses this constructor, so every parsed message starts unrated (feedback 2), not
     * favorite and unread. The id defaults to 1 when the JSON lacks it.
     */
    public MessageModel() {
        id = 1;
        cid = 0;
        feedback = 2;
        is_favorite = 0;
        is_read = 0;
    }

    public MessageModel(int id, int lid, String language, int cid, String category, int purity, int type, String content, String content_2, int length, int size,
                        int like, int hate, int favorite, String username, int feedback, int is_favorite, int is_read) {
        super();
        this.id = id;
        this.lid = lid;
        this.language = language;
        this.cid = cid;
        this.category = category;
        this.purity = purity;
        this.type = type;
        this.content = content;
        this.content_2 = content_2;
        this.length = length;
        this.size = size;
        this.like = like;
        this.hate = hate;
        this.favorite = favorite;
        this.username = username;
        this.feedback = feedback;
        this.is_favorite = is_favorite;
        this.is_read = is_read;
    }

    //Get
    public int getId() { return id; }
    public int getLanguageId() { return lid; } 
    public String getLanguage() { return language; }
    public int getCategoryId() { return cid; }
    public String getCategory() { return category; }
    public int getPurity() { return purity; }
    public int getType() { return type; }
    public String getContent() { return content; }
    public String getContent2() { return content_2; }
    public int getLength() { return length; }
    public int getSize() { return size; }
    public int getLikeCount() { return like; }
    public int getHateCount() { return hate; }
    public int getFavoriteCount() { return favorite; }
    public String getUsername() { return username; }
    public int getFavoriteStatus() { return is_favorite; }
    public int getReadStatus() { return is_read; }
    public int getFeedback() { return feedback; }
    
    //Set
    public void setId(int id) { this.id = id; }
    public void setLanguageId(int lid) { this.lid = lid; }
    public void setLanguage(String language) { this.language = language; }
    public void setCategoryId(int cid) { this.cid = cid; }
    public void setCategory(String category) { this.category = category; }
    public void setPurity(int purity) { this.purity = purity; }
    public void setType(int type) { this.type = type; }
    public void setContent(String content) { this.content = content; }
    public void setContent2(String content_2) { this.content_2 = content_2; }
    public void setLength(int length) { this.length = length; }
    public void setSize(int size) { this.size = size; }
    public void setLikeCount(int like) { this.like = like; }
    public void setHateCount(int hate) { this.hate = hate; }
    public void setFavoriteCount(int favorite) { this.favorite = favorite; }
    public void setUsername(String username) { this.username = username; }
    public void setRead(boolean isRead) { this.is_read = isRead ? 1 : 0; }
    /**
     * setLiked and setPosted both store 1, so isLiked and isPosted cannot tell them apart. Only
     * setLiked raises the like count.
     */
    public void setLiked() { this.feedback = 1; this.like++; }
    public void setPosted() { this.feedback = 1; }
    /**
     * Each call adds one to hate whatever the earlier feedback was, so two calls count twice.
     */
    public void setHated() { this.feedback = 0; this.hate++; }
    public void setFeedback(int feedback) { this.feedback = feedback; }

    /**
     * Marking always adds one, even if the message is already a favorite. Unmarking never takes
     * the count below zero: 0 stays 0, and 3 becomes 2.
     */
    public void setFavorite(boolean marksFavorite) {
        if (marksFavorite) {
           this.is_favorite = 1;
           this.favorite++;
        } else {
            this.is_favorite = 0;
            if (favorite > 0) this.favorite--;
        }
    }
    
    public boolean isFavorite() { return is_favorite == 1; }
    public boolean isRead() { return is_read == 1; }
    /**
     * 2 is the only unrated value, so any other number, even an unexpected one, counts as rated.
     */
    public boolean isRated() { return feedback != 2; }
    public boolean isLiked() { return feedback == 1; }
    public boolean isHated() { return feedback == 0; }
    public boolean isPosted() { return feedback == 1; }

    /**
     * Returns the number of 160-character SMS parts needed, rounded up: 160 gives 1, 161 gives 2
     * and 0 gives 0. It uses only the argument, not the stored length or size.
     */
    public int calculateMessageSize(int msgLength) {
    	int smsLength = 160;
    	return (int) Math.ceil((double) msgLength / (double) smsLength);
    }

}
