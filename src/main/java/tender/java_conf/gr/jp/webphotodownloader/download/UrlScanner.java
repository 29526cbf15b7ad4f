/*
 * Collects image URLs from the page stored under "current_url". startScan launches a background
 * thread that fetches the page with Jsoup, then walks every img tag and after that every anchor.
 * Each relative address is turned into an absolute one, and its last path segment becomes the file
 * name. When that name has a known image ending, the name and URL are sent as a local
 * ACTION_URL_LIST broadcast, which DownloadFragment turns into a list row. A failure on one
 * element skips only that element, while a failure fetching the page ends the scan with nothing
 * sent.
 */
package tender.java_conf.gr.jp.webphotodownloader.download;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MyApplication;
import tender.java_conf.gr.jp.webphotodownloader.R;

public class UrlScanner {

    /**
     * Each call starts a new thread and does not stop a scan already running, so results from both
     * scans can arrive.
     */
    public static void startScan(){
        new ScanThread().start();
    }

    static class ScanThread extends Thread {
        @Override
        public void run() {
            try {
                String currentUrl = MyApplication.getPreferences().getString("current_url", null);

                // The network fetch has to stay off the main thread, which is why it runs inside
                // this Thread; a null or invalid stored URL throws here and is caught below.
                Document doc = Jsoup.connect(currentUrl).get();

                // imgタグを見つける
                Elements img = doc.getElementsByTag("img");

                // aタグを見つける
                Elements links = doc.getElementsByTag("a");

                //画像ＵＲＬを探索するためにページ内を全スキャンする
                scanImages(img, currentUrl);
                scanAnchors(links, currentUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //画像ファイルか否かを判定
    private static boolean isImageFile(String path){
        // Only the ten listed endings match, compared with exact case; for example "photo.JPG" and
        // "photo.tif" match, while "photo.Jpg" does not.
        Boolean checkJpeg = path.endsWith(".jpeg");
        Boolean checkJpeg2 = path.endsWith(".JPEG");

        Boolean checkTiff = path.endsWith(".tif");
        Boolean checkTiff2 = path.endsWith(".TIFF");

        Boolean checkPng = path.endsWith(".png");
        Boolean checkPng2 = path.endsWith(".PNG");

        Boolean checkGifs = path.endsWith(".gif");
        Boolean checkGifs2 = path.endsWith(".GIF");

        Boolean checkJpg = path.endsWith(".jpg");
        Boolean checkJpg2 = path.endsWith(".JPG");

        return checkJpeg || checkJpeg2 || checkTiff ||checkTiff2 ||checkPng ||checkPng2 ||checkGifs ||checkGifs2 ||checkJpg ||checkJpg2;
    }

    //アンカーを探索
    private static void scanAnchors(Elements links, String baseUrl){
        // http://以外のURLは本来のパスに置換する
        for(int i=0;i<links.size();i++){
            try {
                String url = links.get(i).attr("href");
                if(!url.startsWith("http")) {
                    int baseSlash = baseUrl.lastIndexOf("/");
                    int urlSlash = url.indexOf("/");
                    if(baseSlash != -1){
                        String replaceUrl = baseUrl.substring(0,baseSlash);
                        if(urlSlash==-1){
                            //name.jpgの場合
                            url = replaceUrl + "/" + url;
                        } else{
                            if (url.startsWith("../") || url.startsWith("./")) {
                                url = replaceUrl + "/" + url;
                            }
                        }
                    }
                }
                // Parsing throws for an address that is still relative, and the catch below skips
                // that element.
                URL ur = new URL(url);
                String path = ur.getPath();
                String[] segments = path.split("/");
                // getPath drops the query and fragment, so "x.png?w=100" still yields "x.png" as
                // the file name.
                String filename = segments[segments.length -1];

                //画像ファイルか否かを判定
                if(isImageFile(filename)) {
                    //画像URLを発見したのでブロードキャストを飛ばす（＝＞DownloadFragmentが受ける）
                    Intent intent = new Intent(MyApplication.getInstance().getString(R.string.ACTION_URL_LIST));
                    intent.putExtra("filename", filename);
                    intent.putExtra("url", url);
                    LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                }
            } catch (Exception e){
                //解析できない要素は無視する
            }
        }
    }

    //イメージタグを探索
    private static void scanImages(Elements img, String baseUrl){
        // http://以外のURLは本来のパスに置換する
        for(int i=0;i<img.size();i++){
            try {
                Element el = img.get(i);
                String url = el.attr("src");
                // An empty src moves the check to the data-src attribute in the else branch.
                if(!url.isEmpty()) {
                    if (!url.startsWith("http")) {
                        int baseSlash = baseUrl.lastIndexOf("/");
                        int urlSlash = url.indexOf("/");
                        if (baseSlash != -1) {
                            String replaceUrl = baseUrl.substring(0, baseSlash);
                            if (urlSlash == -1) {
                                //name.jpgの場合
                                url = replaceUrl + "/" + url;
                            } else {
                                if (url.startsWith("../") || url.startsWith("./")) {
                                    // Resolved as a browser does: "./x.png" stays in the base
                                    // directory and "../x.png" goes up to its parent.
                                    url = new URL(new URL(baseUrl), url).toString();
                                } else if (url.startsWith("//")) {
                                    // A protocol-relative "//host/x.png" gets the https scheme.
                                    url = "https:" + url;
                                } else if (url.startsWith("/")) {
                                    // A root-relative "/x.png" is joined to the site root, so
                                    // "http://host/a/b.html" gives "http://host/x.png".
                                    url = new URL(new URL(baseUrl), url).toString();
                                } else {
                                    // Any other relative path, such as "img/x.png", is joined to
                                    // the base directory just like a bare file name.
                                    url = replaceUrl + "/" + url;
                                }
                            }
                        }
                    }
                    URL ur = new URL(url);
                    String path = ur.getPath();
                    String[] segments = path.split("/");
                    String filename = segments[segments.length - 1];

                    //画像ファイルか否かを判定
                    if (isImageFile(filename)) {

                        //画像URLを発見したのでブロードキャストを飛ばす（＝＞DownloadFragmentが受ける）
                        Intent intent = new Intent(MyApplication.getInstance().getString(R.string.ACTION_URL_LIST));
                        intent.putExtra("filename", filename);
                        intent.putExtra("url", url);
                        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                    }
                } else {
                    //srcにURLが無い場合は、data-srcを調べる
                    String data_src = el.attr("data-src");
                    if(!data_src.isEmpty()) {
                        URL ur = new URL(data_src);
                        //Google画像検索用の処理 data-srcがhttps://encrypted-tbn.～のgoogle画像を発見した
                        if (ur.toString().startsWith("https://encrypted-tbn")) {
                            // Only data-src values with this prefix are used. The file name comes
                            // from the name attribute: drop its last character, remove everything
                            // up to its last "/", then add ".jpg", so "ab/cdX" gives "cd.jpg". A
                            // missing name attribute is empty, so the substring call throws and
                            // the element is skipped.
                            String name = el.attr("name");
                            //name属性の末尾1文字を除去してjpgとして扱う
                            String replaceUrl = name.substring(0, name.length() - 1);
                            //ファイル名としてパス区切り以降の部分のみを使う
                            replaceUrl = replaceUrl.substring(replaceUrl.lastIndexOf('/') + 1);
                            // The name ends in ".jpg", so the image check below passes, and the
                            // broadcast carries the data-src address as the URL.
                            String filename = replaceUrl + ".jpg";

                            //画像ファイルか否かを判定
                            if (isImageFile(filename)) {

                                //画像URLを発見したのでブロードキャストを飛ばす（＝＞DownloadFragmentが受ける）
                                Intent intent = new Intent(MyApplication.getInstance().getString(R.string.ACTION_URL_LIST));
                                intent.putExtra("filename", filename);
                                intent.putExtra("url", data_src);
                                LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                            }
                        }
                    }
                }
            } catch (Exception e){
                //解析できない要素は無視する
            }
        }
    }
}
