package com.lzy.okgo.request.base;

import okhttp3.RequestBody;

/**
 * Stand-in for OkGo's NoBodyRequest (the library is not served here): a request without a body;
 * its params go into the query string.
 */
public abstract class NoBodyRequest<T, R extends NoBodyRequest> extends Request<T, R> {

    protected NoBodyRequest(String url, String method) {
        super(url, method);
    }

    @Override
    protected RequestBody generateRequestBody() {
        return null;
    }

    @Override
    protected boolean paramsInQuery() {
        return true;
    }
}
