/*
 * Wraps one local video path in the Douyin open SDK's share request and sends it. The path list
 * goes into a video object, that into the media content, and that into the request with the
 * hashtags. The request is then sent through an API instance created for the given context.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.util.ArrayList;

/**
 * Shares a local file to Douyin through its open SDK.
 */
public class TikTokUtil {

    /**
     * Only "video" files are shared; the hashtags may be null.
     */
    public static void shareLocalFile(Context context, String path, String mediaType, ArrayList<String> hashTags) {
        // Any other media type, null included, returns without sharing; calling equals on the
        // literal keeps a null from throwing.
        if (!"video".equals(mediaType)) {
            return;
        }
        // A new API instance is made on each call, and nothing is kept between shares.
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(context);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        VideoObject videoObject = new VideoObject();
        videoObject.mVideoPaths = paths;
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = videoObject;
        Share.Request request = new Share.Request();
        request.mMediaContent = mediaContent;
        request.mHashTagList = hashTags;
        douYinOpenApi.share(request);
    }
}
