package com.velvonex.sdk.bean;

/**
 * An attachment of a customer-service message. Sent in message.attachments to get upload
 * signatures and read back from the server with its upload and download addresses.
 */
public class upFileBean {

    private String filename;
    private String content_type;
    private String path;
    private String upload_url;
    private String download_url;
    private String url;

    public upFileBean() {

    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUpload_url() {
        return upload_url;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
