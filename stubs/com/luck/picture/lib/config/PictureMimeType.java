// Stand-in for PictureSelector 2.x's com.luck.picture.lib.config.PictureMimeType (the picture
// selector library, not served by the registry): only isHasVideo, which
// com/velvonex/customer/IconAdapter calls with an attachment's content type.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    /**
     * True when the MIME type names a video ("video/mp4", "video/3gpp", ...); null is not a video.
     */
    public static boolean isHasVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }
}
