package tender.java_conf.gr.jp.webphotodownloader.download;

import android.graphics.Bitmap;

/**
 * Either a page image (url set, captured false) or a captured bitmap (url null, captured true,
 * bitmap set).
 */
public class DownloadItem {

    private String fileName;
    private String url;
    private Boolean captured = false;       //true時はアプリで取り込んだキャプチャ画像
    private Bitmap bitmap;

    public DownloadItem(){}

    public DownloadItem(String fileName, String url){
        this.fileName = fileName;
        this.url = url;
    }

    public String getUrl(){
        return this.url;
    }

    /**
     * Callers test isCaptured() in if statements, so passing null here would make them throw.
     */
    public void setCaptured(Boolean onOff){this.captured = onOff;}

    public String getFileName(){
        return this.fileName;
    }

    public Boolean isCaptured(){
        return this.captured;
    }

    public void setBitmap(Bitmap bitmap){this.bitmap = bitmap;}

    public Bitmap getBitmap(){
        return this.bitmap;
    }

}
