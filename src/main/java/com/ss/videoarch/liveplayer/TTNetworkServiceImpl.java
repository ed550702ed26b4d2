/*
 * Adapts INetworkClient's blocking, Result-returning calls to TTNetworkService's listener
 * callbacks. Each of the four methods follows the same steps: do nothing without a listener,
 * report failure when the client or its Result is null, report result.exception as a failure, and
 * otherwise pass code, headers and byteBody to onSuccess. The listener is called on the calling
 * thread before the method returns.
 */
package com.ss.videoarch.liveplayer;

import com.ss.ttm.player.TTNetworkService;

import java.util.Map;

public class TTNetworkServiceImpl implements TTNetworkService {
    /**
     * Assigned only in the constructor and may be null, which each call reports as a failure
     * instead of throwing.
     */
    private INetworkClient mNetworkClient;

    public TTNetworkServiceImpl(INetworkClient networkClient) {
        mNetworkClient = networkClient;
    }

    @Override
    public void get(String url, Map<String, String> headers, Object tag, Listener listener) {
        // Without a listener the request is not sent at all, since the client is never called.
        if (listener == null) {
            return;
        }
        if (mNetworkClient == null) {
            listener.onFailure(new Exception("networkClient is null"));
            return;
        }

        // Blocks until the client returns; the callback below then runs on this same thread.
        INetworkClient.Result result = mNetworkClient.get(url, headers, tag);
        if (result == null) {
            listener.onFailure(new Exception("result is null"));
        } else {
            // A set exception always means failure. Without one, any status code, including an
            // error code, goes to onSuccess.
            if (result.exception != null) {
                listener.onFailure(result.exception);
            } else {
                // Only byteBody is forwarded, so a client that fills body or response alone gives
                // onSuccess a null payload.
                listener.onSuccess(result.code, result.headers, result.byteBody);
            }
        }
    }

    @Override
    public void getWithoutCommonParameters(String url, Map<String, String> headers, Object tag, Listener listener) {
        // Same flow as get, using the client's variant without common parameters.
        if (listener == null) {
            return;
        }
        if (mNetworkClient == null) {
            listener.onFailure(new Exception("networkClient is null"));
            return;
        }

        INetworkClient.Result result = mNetworkClient.getWithoutCommonParameters(url, headers, tag);
        if (result == null) {
            listener.onFailure(new Exception("result is null"));
        } else {
            if (result.exception != null) {
                listener.onFailure(result.exception);
            } else {
                listener.onSuccess(result.code, result.headers, result.byteBody);
            }
        }
    }

    @Override
    public void post(String url, Map<String, String> headers, String contentType,
                     byte[] body, Object tag, Listener listener) {
        if (listener == null) {
            return;
        }
        if (mNetworkClient == null) {
            listener.onFailure(new Exception("networkClient is null"));
            return;
        }

        // contentType and body go to the client unchanged.
        INetworkClient.Result result = mNetworkClient.post(url, headers, contentType, body, tag);
        if (result == null) {
            listener.onFailure(new Exception("result is null"));
        } else {
            if (result.exception != null) {
                listener.onFailure(result.exception);
            } else {
                listener.onSuccess(result.code,  result.headers, result.byteBody);
            }
        }
    }

    @Override
    public void postWithoutCommonParameters(String url, Map<String, String> headers, String contentType,
                                            byte[] body, Object tag, Listener listener) {
        if (listener == null) {
            return;
        }
        if (mNetworkClient == null) {
            listener.onFailure(new Exception("networkClient is null"));
            return;
        }

        // Same flow as post, using the client's variant without common parameters.
        INetworkClient.Result result = mNetworkClient.postWithoutCommonParameters(url, headers, contentType, body, tag);
        if (result == null) {
            listener.onFailure(new Exception("result is null"));
        } else {
            if (result.exception != null) {
                listener.onFailure(result.exception);
            } else {
                listener.onSuccess(result.code,  result.headers, result.byteBody);
            }
        }
    }
}
