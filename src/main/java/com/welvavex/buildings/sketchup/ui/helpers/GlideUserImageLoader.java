/*
 * Glide loader that fetches a User's display image from its own URL and attaches the warehouse
 * cookie when one is set.
 */
package com.welvavex.buildings.sketchup.ui.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.welvavex.buildings.sketchup.entity.User;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

public class GlideUserImageLoader extends BaseGlideUrlLoader<User> {
    public GlideUserImageLoader(Context ctx) {
        super(ctx);
    }

    // The GlideUrl object defines a url and any additional headers needed to load the image
    @Override
    protected String getUrl(User user, int width, int height) {
        String url = user.getDisplayimageurl();
        // A null image URL becomes an empty string, so getUrl never returns null; how an empty URL
        // loads is left to Glide.
        if (url == null)
            url = "";
        return url;
    }

    @Override
    protected Headers getHeaders(User user, int width, int height) {
        LazyHeaders.Builder headerBuilder = new LazyHeaders.Builder();
        // Same cookie handling as the model loaders: read per request and left out when null or
        // empty.
        String cookie = UserInfoManager.getInstance().getWarehouseCookie();
        if (!TextUtils.isEmpty(cookie))
            headerBuilder.addHeader("Cookie", cookie);
        return headerBuilder.build();
    }
}
