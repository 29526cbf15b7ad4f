package tender.java_conf.gr.jp.webphotodownloader.download;

import android.graphics.Bitmap;

/**
 * Either a page image (url set, selected false) or a captured bitmap (url null, selected true,
 * bitmap set).
 */
public class DownloadItem {

    private String fileName;
    private String url;
    private Boolean selected = false;       //true時はアプリで取り込んだキャプチャ画像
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
     * Callers test isSelected() in if statements, so passing null here would make them throw.
     */
    public void setSelected(Boolean onOff){this.selected = onOff;}

    public String getFileName(){
        return this.fileName;
    }

    public Boolean isSelected(){
        return this.selected;
    }

    public void setBitmap(Bitmap bitmap){this.bitmap = bitmap;}

    public Bitmap getBitmap(){
        return this.bitmap;
    }

}
