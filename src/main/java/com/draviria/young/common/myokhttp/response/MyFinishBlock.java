package com.draviria.young.common.myokhttp.response;

/**
 * Result of a request that fills shared data: success and the server's (or the error's) message.
 */
public interface MyFinishBlock {
    void finishBlock(boolean isSuccess, String message);
}
