// Stand-in for the download library's result of a synchronous download: success or not.
package com.androidnetworking.common;

public class ANResponse {
    private final boolean success;

    ANResponse(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
