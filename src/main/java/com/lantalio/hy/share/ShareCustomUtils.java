/*
 * Turns a JSON share payload into a WeChat share: setData parses it into ShareListInfo, takes the
 * first item and sends it down the web page or mini program path chosen by dataType. Each path
 * first fetches a thumbnail, then fills empty fields of the item with ShareContent defaults, hands
 * everything to WeChatUtil and recycles the thumbnail afterwards. Thumbnails come from
 * getShareBitmap, which blocks on a Fresco fetch, shrinks the image and checks its JPEG size,
 * falling back to a bundled drawable. The caller owns the bitmap it gets back because Fresco's own
 * bitmap is copied before release.
 */
package com.lantalio.hy.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSources;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.base.R;
import com.lantalio.json.JsonUtils;
import com.lantalio.tools.ArrayUtils;

import java.io.ByteArrayOutputStream;

public class ShareCustomUtils {
    public static final String TAG = "ShareCustomUtils";

    /**
     * Matched against channelKey; the same strings are the values in XShare's typeMap.
     */
    public static final String SHARE_CHANNEL_WECHAT_FRIENDS = "wxFriend";
    public static final String SHARE_CHANNEL_WECHAT_TIMELINE = "wxTimeLine";
    
    /**
     * 解析分享数据并发起分享
     * 
     * @param json 分享收集的数据
     * @return void
     */
    public static void setData(Activity activity, String json, int dataType) {
        
        // An empty string shows the failure toast and logs instead of parsing.
        if (!json.isEmpty()) {
            ShareListInfo shareListInfo = JsonUtils.parseObject(json, ShareListInfo.class);
            if (shareListInfo != null && !ArrayUtils.isEmpty(shareListInfo.shareListItems)) {
                // Only the first item is shared; any further items in shareListItems are ignored.
                ShareListInfo.ShareListItem shareListItem = shareListInfo.shareListItems.get(0);
                // A dataType other than TYPE_DATA_WEBPAGE or TYPE_DATA_MINIPROGARAM does nothing,
                // with no toast.
                if (dataType == WeChatUtil.TYPE_DATA_WEBPAGE) {
                    shareWebPage(activity, shareListItem);
                } else if (dataType == WeChatUtil.TYPE_DATA_MINIPROGARAM) {
                    shareMiniProgram(activity, shareListItem);
                }

            } else {
                Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
                XLog.i(TAG, "shareListInfo is null or shareListInfo.shareListItems is empty ");
            }

        } else {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
            XLog.i(TAG, "json is null");
        }

    }
    /**
     * 小程序分享
     */
    private static void shareMiniProgram(Activity activity, ShareListInfo.ShareListItem shareListItem) {

        // Fetched before the defaults are applied, so an empty miniProgramImageUrl falls back to
        // the default drawable, not to any default URL.
        Bitmap bitmap = getShareCardThumbnail(activity, shareListItem.miniProgramImageUrl);

        // Any channelKey other than wxTimeLine, a missing one included, goes to a friend chat. For
        // mini programs, true makes sendMiniProgram toast and stop.
        boolean toTimeline = SHARE_CHANNEL_WECHAT_TIMELINE.equals(shareListItem.channelKey);

        // The defaults are written back into the parsed item itself, not into a copy.
        if (TextUtils.isEmpty(shareListItem.miniProgramUserName)) {
            shareListItem.miniProgramUserName = ShareContent.DEFAULT_MINIPROGRAM_ID;
        }
        if (TextUtils.isEmpty(shareListItem.miniProgramPath)) {
            shareListItem.miniProgramPath = ShareContent.DEFAULT_MINIPROGRAM_PATH;
        }
        if (TextUtils.isEmpty(shareListItem.miniProgramTitle)) {
            shareListItem.miniProgramTitle = ShareContent.DEFAULT_TITLE;
        }
        if (TextUtils.isEmpty(shareListItem.miniProgramMsg)) {
            shareListItem.miniProgramMsg = ShareContent.DEFAULT_CONTENT;
        }
        if (TextUtils.isEmpty(shareListItem.miniProgramWebPageUrl)) {
            shareListItem.miniProgramWebPageUrl = ShareContent.DEFAULT_URL;
        }

        // Maps the type text to WeChat's numbering: "test" gives 1, "preview" gives 2, and
        // anything else, null included, stays 0.
        int miniProgramType = 0;
        if ("test".equals(shareListItem.miniProgramType)){
            miniProgramType = 1;

        }else if ("preview".equals(shareListItem.miniProgramType)){

            miniProgramType = 2;
        }


        WeChatUtil.sendMiniProgram(activity, shareListItem.miniProgramUserName, shareListItem.miniProgramPath, shareListItem.miniProgramTitle.trim(),
                shareListItem.miniProgramMsg.trim(), bitmap, shareListItem.miniProgramWebPageUrl,miniProgramType, toTimeline);

        // By now sendMiniProgram has either turned the bitmap into bytes or returned without using
        // it, so nothing else reads it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

    }
    /**
     * H5分享
     */
    private static void shareWebPage(Activity activity, ShareListInfo.ShareListItem shareListItem) {

        Bitmap bmp = getShareCardThumbnail(activity, shareListItem.shareWebPageImgUrl);

        // Unlike mini programs, a web page can go to the timeline if the installed WeChat passes
        // the version check in sendWebPage.
        boolean toTimeline = SHARE_CHANNEL_WECHAT_TIMELINE.equals(shareListItem.channelKey);

        if (TextUtils.isEmpty(shareListItem.shareWebPageUrl)) {
            shareListItem.shareWebPageUrl = ShareContent.DEFAULT_URL;
        }
        if (TextUtils.isEmpty(shareListItem.shareWebPageTitle)) {
            shareListItem.shareWebPageTitle = ShareContent.DEFAULT_TITLE;
        }
        if (TextUtils.isEmpty(shareListItem.shareWebPageMsg)) {
            shareListItem.shareWebPageMsg = ShareContent.DEFAULT_CONTENT;
        }

        WeChatUtil.sendWebPage(activity, shareListItem.shareWebPageUrl, shareListItem.shareWebPageTitle.trim(),
                shareListItem.shareWebPageMsg.trim(), bmp, toTimeline);

        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }

    }

    /**
     * get bitmap from imageurl as a thumbnail that WeChat takes
     * 
     * @param activity
     * @param imageurl
     * @return
     */
    public static Bitmap getShareCardThumbnail(Activity activity, String imageurl) {
        // Returns a 150x150 copy of the image (WeChat refuses a larger thumbData, and the
        // downloaded bitmap stays Fresco's). Falls back to the default drawable when the URL is
        // empty, the download fails or the bitmap is recycled.
        Bitmap originBitmap = null;
        // Both zoom and verify are on, so the result is a thumbnail that passed the size check or
        // the default drawable.
        if (!TextUtils.isEmpty(imageurl)) {
            originBitmap = getShareBitmap(imageurl, true, true);
        }
        if (originBitmap == null || originBitmap.isRecycled()) {
            // This fallback is decoded at the resource's own size and is not run through
            // extractThumbnail.
            originBitmap = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.xiaobei_share_icon_share_dialog_default);
        }
        return originBitmap;
    }

    /**
     * 下载图片
     * 
     * @return Bitmap
     */
    public static Bitmap getShareBitmap(String url, boolean zoom, boolean verify) {
        // Returns null only when verify is false and the fetch yields no bitmap; with verify on, a
        // null result fails the size check and becomes the default drawable.
        Bitmap result = null;
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest imageRequest = ImageRequest.fromUri(url);
        // Passes no caller context to the pipeline.
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(
                imageRequest, null);
        CloseableReference<CloseableImage> reference = null;
        try {
            // Blocks the calling thread until the fetch finishes; a failure is only logged and
            // leaves reference null.
            reference = DataSources.waitForFinalResult(dataSource);
        } catch (Throwable throwable) {
            XLog.e(TAG, throwable.getMessage());
        }

        if (reference != null) {
            CloseableImage image = reference.get();
            // A decoded image that is not a CloseableBitmap leaves result null.
            if (image instanceof CloseableBitmap) {
                result = ((CloseableBitmap) image).getUnderlyingBitmap();
                // Clears Fresco's memory caches once the bitmap has been taken.
                Fresco.getImagePipeline().clearMemoryCaches();
            }
        }
        try {
            if (result != null && zoom) {
                // 缩小
                // Crops and scales to a centered 150x150 thumbnail.
                result = ThumbnailUtils.extractThumbnail(result, 150, 150);
            }

            if (verify) {
                // The limit is 16 * 2 * 1000 = 32000 bytes of JPEG at quality 100; for example a
                // thumbnail that encodes to 40000 bytes is swapped for the default drawable.
                boolean verified = verifyBitmapSize(result, 16 * 2 * 1000);
                if (!verified) {
                    result = BitmapFactory.decodeResource(QApplication.getContext().getResources(),
                            R.drawable.xiaobei_share_icon_share_dialog_default);
                }
            }
        } catch (Exception e) {

        } finally {
            // Fresco's own bitmap goes back to its pool on close, so the caller gets a copy.
            if (result != null && reference != null && reference.get() instanceof CloseableBitmap
                    && result == ((CloseableBitmap) reference.get()).getUnderlyingBitmap()) {
                // The identity check copies only when result is still Fresco's bitmap; a new
                // thumbnail or the decoded default drawable is returned as it is.
                result = result.copy(result.getConfig(), false);
            }
            // Released after the copy, so the copy is made while the pixels are still valid.
            CloseableReference.closeSafely(reference);
            dataSource.close();
        }

        return result;
    }

    /**
     * True only when the bitmap is non-null and its quality-100 JPEG is non-empty and strictly
     * smaller than maxSize bytes.
     */
    private static boolean verifyBitmapSize(Bitmap bitmap, int maxSize) {
        if (bitmap == null)
            return false;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        byte[] imageBytes = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            XLog.e(e.getMessage());
        }
        if (imageBytes != null && imageBytes.length > 0 && imageBytes.length < maxSize) {
            return true;
        }
        return false;
    }
}
