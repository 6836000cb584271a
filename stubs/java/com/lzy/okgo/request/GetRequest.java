package com.lzy.okgo.request;

import com.lzy.okgo.request.base.NoBodyRequest;

/**
 * Stand-in for OkGo's GetRequest (the library is not served here): an HTTP GET built by OkGo.get(url).
 */
public class GetRequest<T> extends NoBodyRequest<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url, "GET");
    }
}
