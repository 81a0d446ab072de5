/*
 * Glide reads this configuration at startup: a 250 MB external disk cache, a memory cache and
 * bitmap pool scaled from Glide's computed default, and a loader for BaseEntity objects.
 */
package com.welvavex.buildings.sketchup.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.ui.helpers.GlideModelEntityLoader;

import java.io.InputStream;

public class SMVGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 250 × 1024 × 1024 = 262,144,000 bytes, which still fits in an int.
        int cacheSize = 250 * 1024 * 1024;
	    builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, "mmv_cache", cacheSize));
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        // Half the default; if the calculator gives 40 MB, the memory cache gets 20 MB.
        builder.setMemoryCache(new LruResourceCache(defaultMemoryCacheSize/2));

        // One and a half times the default, so 40 MB gives a 60 MB pool.
        builder.setBitmapPool(new LruBitmapPool(Math.round((float)defaultMemoryCacheSize * 1.5f)));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Lets BaseEntity objects be passed to Glide directly and streamed through the custom
        // loader.
        glide.register(
		        BaseEntity.class, InputStream.class, new GlideModelEntityLoader.Factory());
    }
}
