// Stand-in for the WeChat open SDK's WXAPIFactory: an IWXAPI for which WeChat is not installed, so nothing is ever paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    /** Does not touch the context (callers may pass an activity not yet attached). */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NotInstalledApi(appId);
    }

    private static final class NotInstalledApi implements IWXAPI {
        private String appId;

        NotInstalledApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        /** WeChat is not installed here: always false, nothing is sent. */
        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
