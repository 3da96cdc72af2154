/*
 * Generic reply whose _data field carries one object of any type alongside the base status and
 * error.
 */
package com.caltador.latestnewsms.models;

public class ObjectResponse<T> extends BaseResponse {

    private T _data = null;

    public T getData() { return _data; }
        
    public void setData(T data) { _data = data; }

}
