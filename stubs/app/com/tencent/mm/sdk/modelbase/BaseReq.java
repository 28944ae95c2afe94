package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's request from WeChat; this app takes none. */
public abstract class BaseReq {
}
