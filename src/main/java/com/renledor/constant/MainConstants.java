package com.renledor.constant;

public class MainConstants {
	/** The backend's base URL, ending in "/"; the system property renledor.host points the app at another backend. */
	public static String HOST_test = System.getProperty("renledor.host", "http://127.0.0.1:8080/sm/");
}
