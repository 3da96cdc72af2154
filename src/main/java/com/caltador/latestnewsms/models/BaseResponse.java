/*
 * Common status and error fields of server JSON replies. Registration treats status 1 as success.
 */
package com.caltador.latestnewsms.models;

public class BaseResponse {
	
	private int _status;
	private String _error;

	public int getStatus() { return _status; }
	public String getError() { return _error; }

	public void setStatus(int status) { _status = status; }
	public void setError(String error) { _error = error; }

}
