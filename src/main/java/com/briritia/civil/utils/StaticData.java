package com.briritia.civil.utils;

public class StaticData {

    public static String SUBJECTTYPE = "";

    // The account server, on this machine by default.
    public static String SERVER_URL = "http://localhost:8080/";
}
