/*
 * Holds one username and password in static fields shared process-wide; each getter returns null
 * until its setter runs.
 */
package com.elronix;

public class Login {
    public static String username1;
    public static String password1;

    public static String getUsername1(){return username1;}
    public static void setUsername1(String value){username1=value;}


    public static String getPassword1(){return password1;}
    public static void setPassword1(String value){password1=value;}
}
