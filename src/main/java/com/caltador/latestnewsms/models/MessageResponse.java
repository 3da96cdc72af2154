/*
 * Paged message list reply: the base status and error plus a pagination block and the list of
 * messages.
 */
package com.caltador.latestnewsms.models;

import java.util.ArrayList;

public class MessageResponse extends BaseResponse {
	
	private PaginationModel _pagination;
	private ArrayList<MessageModel> _data;

	public ArrayList<MessageModel> getMessageList() { return _data; }
	public PaginationModel getPagination() { return _pagination; }
	
}
