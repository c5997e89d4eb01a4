/*
 * Copies each outgoing request, sets an Accept and a device-type header from ApiConstant values,
 * and passes the copy on down the OkHttp chain; the original request is left untouched.
 */
package com.norvirex.academy.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the content type and the device type to every request.
 */
public class RequestHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any value already set under the same name, so a request that carries
        // its own Accept still leaves with exactly one.
        Request request = chain.request().newBuilder()
                .header("Accept", ApiConstant.CONTENT_TYPE)
                .header("device-type", ApiConstant.HEADER_DEVICE_TYPE)
                .build();
        return chain.proceed(request);
    }
}
