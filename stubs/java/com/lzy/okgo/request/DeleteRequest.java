package com.lzy.okgo.request;

import com.lzy.okgo.request.base.NoBodyRequest;

/**
 * Stand-in for OkGo's DeleteRequest (the library is not served here): an HTTP DELETE built by OkGo.delete(url).
 */
public class DeleteRequest<T> extends NoBodyRequest<T, DeleteRequest<T>> {

    public DeleteRequest(String url) {
        super(url, "DELETE");
    }
}
