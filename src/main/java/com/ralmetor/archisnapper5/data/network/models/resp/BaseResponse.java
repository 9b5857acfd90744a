package com.ralmetor.archisnapper5.data.network.models.resp;

/**
 * The status flag and message that the server puts beside a reply's own fields.
 */
public class BaseResponse {

    private boolean status;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
