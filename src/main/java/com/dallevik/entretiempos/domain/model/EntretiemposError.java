/*
 * Models an error response body that Gson reads in three levels: a top-level "error" object
 * holding a status and a "message" object, which in turn holds a subcode and message text; the
 * outer getters reach through to the nested details.
 */
package com.dallevik.entretiempos.domain.model;

import com.google.gson.annotations.SerializedName;

public class EntretiemposError {

    public class ContentError {

        @SerializedName("subcode")
        private long mSubCode;

        @SerializedName("message")
        private String mMessage;

        public long getSubCode() {
            return mSubCode;
        }
        public String getMessage() {
            return mMessage;
        }
    }

    public class EntretiemposErrorDetails {

        @SerializedName("message")
        private ContentError mContent;

        @SerializedName("status")
        private long mStatus;

        public long getStatus() {
            return mStatus;
        }
        public ContentError getContent() {
            return mContent;
        }

    }

    @SerializedName("error")
    private EntretiemposErrorDetails mError;

    /**
     * Needs the "error" key to have been present; otherwise mError is null and this, like
     * getStatus, throws NullPointerException.
     */
    public ContentError getContent() {
        return mError.getContent();
    }

    public long getStatus() { return mError.getStatus(); }

}
