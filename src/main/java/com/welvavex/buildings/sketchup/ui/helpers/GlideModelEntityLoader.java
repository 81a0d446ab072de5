/*
 * Glide model loader that supplies BaseEntity thumbnails as input streams, reading a local file
 * when one exists and otherwise downloading from the warehouse. Glide obtains loaders through the
 * nested Factory and then calls getResourceFetcher for each request. That method returns one of
 * two fetcher subclasses, and both report the entity's warehouse id from getId, which Glide uses
 * to key its cache, so a local and a remote load of the same entity share one id. Remote requests
 * carry the user's warehouse cookie.
 */
package com.welvavex.buildings.sketchup.ui.helpers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.welvavex.buildings.sketchup.common.FileUtils;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.warehouse.search.UrlBuilder;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class GlideModelEntityLoader implements ModelLoader<BaseEntity, InputStream>  {
    private final static String LOG_TAG = "MMV_GlideModelEntityLoader";
    private final Context ctx;

    /**
     * Registered with Glide to create loaders; it holds no state, so teardown has nothing to
     * release.
     */
    public static class Factory implements ModelLoaderFactory<BaseEntity,InputStream> {
        @Override
        public ModelLoader<BaseEntity, InputStream> build(Context ctx,
                                                          GenericLoaderFactory factories) {
            return new GlideModelEntityLoader(ctx);
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * Private so that instances come only from Factory.
     */
    private GlideModelEntityLoader(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final BaseEntity entity, int width, int height){
        Log.d(LOG_TAG, "Resource fetcher called for " + entity.getTitle());
        String url = null;
        if (!TextUtils.isEmpty(entity.getThumbnailpath())) {
            // Use the local thumbnail file if it exists.
            // Do NOT use local file if it is not a model thumbnail.
            if (entity.getCollection() == null) {
                // No separator is inserted between the two parts, so the thumbnail path must
                // supply one; for example, directory /ext and path /thumbs/a.png give
                // /ext/thumbs/a.png.
                File thumbnailfile = new File(FileUtils.getExternalFileDirectory()
                        + entity.getThumbnailpath());
                if (thumbnailfile.exists()) {
                    return new GlideModelEntityStreamLocalUriFetcher(ctx, Uri.fromFile(thumbnailfile), entity);
                }
            }
            // thumbnail file is not available, download it from warehouse-cloud.
            UrlBuilder urlBuilder = entity.getCollection() == null ?
                    new UrlBuilder().searchModel(entity.getWarehouseid()) :
                    new UrlBuilder().searchCollection(entity.getWarehouseid());
            url = urlBuilder.getBinary(entity.getThumbnailpath()).build();
            return new GlideModelEntityHttpUrlFetcher(url, entity);
        }
        // thumbnail path is not available, hence nothing to show.
        return null;
    }

    /**
     * Streams the local thumbnail file but reports the warehouse id, not the file URI, as its id.
     */
    private class GlideModelEntityStreamLocalUriFetcher extends StreamLocalUriFetcher {
        private final BaseEntity baseEntity;
        GlideModelEntityStreamLocalUriFetcher(Context context, Uri uri, BaseEntity baseEntity) {
            super(context, uri);
            this.baseEntity = baseEntity;
        }

        @Override
        public String getId() {
            return baseEntity.getWarehouseid();
        }
    }

    /**
     * Downloads over HTTP, with headers supplied lazily through the anonymous Headers object.
     */
    private class GlideModelEntityHttpUrlFetcher extends HttpUrlFetcher {
        private final BaseEntity baseEntity;
        GlideModelEntityHttpUrlFetcher(String url, final BaseEntity baseEntity) {
            super(new GlideUrl(url, new Headers() {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // Looked up each time headers are requested, not when the fetcher is built; an
                    // empty cookie adds no header.
                    String cookie = UserInfoManager.getInstance().getWarehouseCookie();
                    if (!TextUtils.isEmpty(cookie))
                        headers.put("Cookie", cookie);
                    return headers;
                }
            }));
            this.baseEntity = baseEntity;
        }

        @Override
        public String getId() {
            return baseEntity.getWarehouseid();
        }
    }
}
