/*
 * Holds shared server settings; BASE_URL starts at the primary endpoint and may change at runtime,
 * and ApiKey is empty until fetched.
 */
package com.nortarel.romenticshayri;

public class Constant {
    public static String ApiKey, BASE_URL;
    final static String SENDER_ID = "YOUR_SENDER_ID";

    static {
        BASE_URL = "http://api.example/Webapi/Shayri/";
    }
}
