/*
 * Holds one OkHttp client in a static field for shared use.
 */
package com.ixvara.mementofx.utils;

import okhttp3.OkHttpClient;

public class HttpClientHelper {
    public static final OkHttpClient okClient = new OkHttpClient();
}
