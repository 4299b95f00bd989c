package com.elronix;

public class IpConfig {

    public static final String domain = "https://server.example/";

    /**
     * domain must keep its trailing slash, since "Api/" is appended directly.
     */
    public static final String ip = domain + "Api/";
}
