/*
 * Read-only holder for a web-service error: a status code, a message and a typed error payload.
 */
package com.pritalia.datas.bean;

public class WebServiceError <T>{
    private int status;
    private String message;
    private T error;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getError() {
        return error;
    }
}
