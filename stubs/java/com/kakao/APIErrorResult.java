// Stand-in for the Kakao Android SDK 1.0's APIErrorResult: why an API request failed.
package com.kakao;

public class APIErrorResult {

    private final String errorMessage;

    APIErrorResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "APIErrorResult{errorMessage='" + errorMessage + "'}";
    }
}
