/*
 * Holds the avatar display options and returns the process-wide Universal Image Loader,
 * configuring it on first use.
 */
package com.alibaba.alimeeting.uisdk.util;

import android.content.Context;

import com.alibaba.alimeeting.uisdk.R;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderAgent {

    /**
     * The preprocessor crops each decoded avatar to a centred square, and the displayer then draws
     * it with a 360 corner radius, giving a round image. One default avatar drawable is used while
     * loading, for an empty URI and on failure.
     */
    public static final DisplayImageOptions AVATAR_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_meeting_light_default_avatar)
            .showImageForEmptyUri(R.drawable.ic_meeting_light_default_avatar)
            .showImageOnFail(R.drawable.ic_meeting_light_default_avatar)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .preProcessor(new RoundBitmapPreProcessor())
            .displayer(new RoundedBitmapDisplayer(360))
            .build();

    public static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The context is used only on the call that initialises the shared instance; later calls
        // return the loader already set up. The memory cache is capped at 2 MB and the disk cache
        // at 20 MB or 50 files.
        if (!imageLoader.isInited()) {
            // Initialize the shared image loader on first use
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .denyCacheImageMultipleSizesInMemory()
                    .threadPoolSize(5)
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .diskCacheSize(20 * 1024 * 1024)
                    .diskCacheFileCount(50)
                    .build();
            imageLoader.init(config);
        }
        return imageLoader;
    }
}
