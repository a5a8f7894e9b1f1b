package com.dallevik.entretiempos.infraestructure.request;

public class RestConstants {

    /**** Fields ****/

    public static final String API_URL = System.getProperty("entretiempos.api.url", "https://api.example/api/");


    /**** Methods ****/

    /**
     * Sets the complete path of the service url, adding the api url with the corresponding service path.
     * @param url must contain the endpoint of the service. Example: Auth/ln/login
     */
    public static String getUrl(String url) {
        return API_URL + url;
    }


    /*** Internal classes ***/

    /**
     * Define common subcodes.
     */
    public enum Subcode {

        /**
         * 401 is also LoginRequestLN.Subcode.INVALID_USERNAME_PASSWORD, so the subcode alone does
         * not identify the cause.
         */
        INVALID_TOKEN( 401 );
        private int mSubcode;

        private Subcode(int subcode) {
            mSubcode = subcode;
        }

        public int getSubcode() {
            return mSubcode;
        }
    }

}
