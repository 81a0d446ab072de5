/*
 * Glide loader that turns a ModelData into a thumbnail URL and adds the warehouse cookie as a
 * request header. Glide calls getUrl and getHeaders for each load, and both read only the model
 * and the shared UserInfoManager.
 */
package com.welvavex.buildings.sketchup.ui.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.welvavex.buildings.sketchup.warehouse.search.ModelData;
import com.welvavex.buildings.sketchup.warehouse.search.UrlBuilder;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

public class GlideModelDataLoader extends BaseGlideUrlLoader<ModelData> {
 public GlideModelDataLoader(Context ctx) {
  super(ctx);
 }

 // The GlideUrl object defines a url and any additional headers needed to load the image
 @Override
 protected String getUrl(ModelData model, int width, int height) {
     // Chooses the model search or the collection search by isModel, then asks for the binary
     // named by thumbNailType; modelId serves as the id for both kinds.
     return (model.isModel ? new UrlBuilder().searchModel(model.modelId)
             : new UrlBuilder().searchCollection(model.modelId))
             .getBinary(model.thumbNailType).build();
 }

    @Override
    protected Headers getHeaders(ModelData model, int width, int height) {
        LazyHeaders.Builder headerBuilder = new LazyHeaders.Builder();
        // The cookie is read on every call rather than cached, and a null or empty cookie sends no
        // Cookie header at all.
        String cookie = UserInfoManager.getInstance().getWarehouseCookie();
        if (!TextUtils.isEmpty(cookie))
            headerBuilder.addHeader("Cookie", cookie);
        return headerBuilder.build();
    }
}
