/*
 * Sends a session keep-alive to the maintain-auth endpoint through the shared HttpManager. The
 * task takes no arguments and passes the server's reply string back through ApiTask.
 */
package com.calronix.wtv.net;

import android.content.Context;

import com.calronix.wtv.VisionApplication;

import java.io.IOException;

import org.json.JSONException;

/**
 * Keeps the session alive; status 1 while the token is valid.
 */
public class SetMaintainAuth extends ApiTask {

    public SetMaintainAuth(AsyncResponse response, Context mContext) {
        super(response, mContext);
    }

    @Override
    protected String request(String... argu) throws IOException, JSONException {
        return HttpManager.getManager(mContext).requestAuthMaintain(VisionApplication.ServerUrl.SET_MAINTAIN_AUTH);
    }
}
