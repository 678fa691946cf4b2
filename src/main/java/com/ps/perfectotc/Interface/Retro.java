/*
 * Builds Retrofit 1 clients for the Retrofit interface. Both methods read the same
 * perfectotc.server system property and differ only in the fallback host, so setting the property
 * points both at one server. Each call builds a new adapter.
 */
package com.ps.perfectotc.Interface;

import retrofit.RestAdapter;

/**
 * This class is prepare the base url for Retrofit interface.
 */
public class Retro {
    public static Retrofit get() {
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty("perfectotc.server", "https://www.service-a.example"))
                .build().
                        create(Retrofit.class);
    }
    public static Retrofit licGyan() {
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty("perfectotc.server", "https://www.service-b.example"))
                .build().
                        create(Retrofit.class);
    }
}
