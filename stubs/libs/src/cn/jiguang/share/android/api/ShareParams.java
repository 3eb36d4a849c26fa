// Stand-in for JShare's ShareParams: what is shared.
package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

public class ShareParams {
    private String title;
    private String text;
    private String url;
    private String imageUrl;
    private Bitmap imageData;

    /**
     * The share type is ignored here, unlike JShare's ShareParams, which keeps it.
     */
    public void setShareType(int shareType) { }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public Bitmap getImageData() { return imageData; }
    public void setImageData(Bitmap imageData) { this.imageData = imageData; }
}
