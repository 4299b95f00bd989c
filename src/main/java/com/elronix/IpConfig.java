package com.elronix;

public class IpConfig {

    /**
     * The API host; the JVM system property hroffice.domain points a run at another one, such as
     * the stand-in in stubs/ on this machine.
     */
    public static final String domain = System.getProperty("hroffice.domain", "https://server.example/");

    /**
     * domain must keep its trailing slash, since "Api/" is appended directly.
     */
    public static final String ip = domain + "Api/";
}
