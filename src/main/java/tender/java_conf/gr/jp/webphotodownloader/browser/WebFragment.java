/*
 * Runs a browser screen: a WebView with a URL bar plus back, favorite and home buttons. Every
 * navigation path writes the target into the "current_url" preference and then calls
 * WebViewHelper.loadCurrentUrl, which reads it back and loads it. The first time a page reaches
 * full progress after onPageStarted clears the captured flag, the view is drawn into a bitmap,
 * stored on the application instance, and announced with an ACTION_CAPTURE local broadcast.
 * Favorites are kept as one Gson-serialized Favorite under "fav_data", with favicon JPEGs in the
 * app files directory.
 */
package tender.java_conf.gr.jp.webphotodownloader.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MyApplication;
import tender.java_conf.gr.jp.webphotodownloader.Favorites.Favorite;
import tender.java_conf.gr.jp.webphotodownloader.R;
import tender.java_conf.gr.jp.webphotodownloader.Utility.AlphaButton;
import tender.java_conf.gr.jp.webphotodownloader.Utility.BaseFragment;

public class WebFragment extends BaseFragment {

  private WebView webView;
  private View rootView;
  /**
   * Cleared on every page start and set on the first progress of 100, so each page load produces
   * at most one capture.
   */
  private Boolean captured = false;
  /**
   * Width and height are copied from the view just before capturing, because captureView reads
   * these fields rather than the view's own size.
   */
  private Integer width = 0;
  private Integer height = 0;
  /**
   * Last URL seen in onPageStarted; a page start with this same URL only refreshes the URL bar.
   */
  private String currentUrl = "";

  public WebFragment() {}

  /**
   * Returns null while either field is 0; otherwise the bitmap has the field dimensions and
   * receives whatever the view draws onto its canvas.
   */
  private Bitmap captureView(WebView webView){

    Bitmap bitmap = null;
    if (width != 0 && height != 0) {
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      webView.draw(canvas);
    }
    return bitmap;
  }

  /**
   * Writes the bitmap as JPEG to the first free "<no>.jpg" in path. For example, with 1.jpg and
   * 2.jpg present it writes 3.jpg, and a deleted 1.jpg is reused. A null bitmap throws inside the
   * try, so the method removes the file again and returns false.
   */
  private Boolean saveFavicon( String path, Favorite fav, Bitmap bitmap ){

    FileOutputStream outputStream = null;

    // Use the first free numbered file name in the directory.
    int no = 1;
    while(true){
      String fileName = path + "/" + no + ".jpg";
      final File file = new File(fileName);
      if(!file.exists()){
        try {
          outputStream = new FileOutputStream(file);
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
          outputStream.close();
          // The path is recorded only after the write and close succeed, and the caller persists
          // fav afterwards.
          fav.paths.add(fileName);
        }catch(Exception ex){
          // If opening the file failed, outputStream may still be null; that exception is ignored
          // so the partial file is still deleted.
          try { outputStream.close(); } catch (Exception closeEx) {}
          file.delete();
          return false;
        }
        break;
      }
      no = no + 1;
    }
    return true;
  }

  public static WebFragment newInstance() {

    return new WebFragment();
  }

  /**
   * Returns false for an empty URL, one already saved, or a page whose icon can't be saved.
   * Otherwise it returns true, and the caller shows the confirmation dialog.
   */
  private boolean addFavorite() {

    // Null here means no favorite was ever saved, so a fresh Favorite is built instead of parsed.
    String favo = MyApplication.getPreferences().getString("fav_data", null);
    Gson gson = new Gson();

    if (favo == null) {

      Favorite fav = new Favorite();
      fav.urls.add(webView.getUrl());
      fav.titles.add(webView.getTitle());

      File file = getActivity().getFilesDir();
      Bitmap favicon = webView.getFavicon();

      // URL and title were already appended to the local fav; on failure that object is simply
      // dropped, so nothing partial reaches the preference.
      if( saveFavicon(file.getPath(), fav,  favicon) ){

        MyApplication.getPreferences().edit()
            .putString("fav_data", gson.toJson(fav))
            .commit();

        // Every successful add resets "current_fav_no" to 0.
        MyApplication.getPreferences().edit()
            .putInt("current_fav_no", 0)
            .commit();
      } else {
        return false;
      }

    } else {

      if(webView.getUrl() == null || webView.getUrl().equals("") ){
        return false;
      }

      // Parsed from the stored JSON, whose urls, titles and paths lists grow together, one entry
      // per favorite.
      Favorite fav = gson.fromJson(MyApplication.getPreferences().getString("fav_data", ""), Favorite.class);
      if(fav.urls.indexOf(webView.getUrl()) != -1){
        Toast.makeText(getActivity(), getString(R.string.favorites_Registered), Toast.LENGTH_LONG).show();
        return false;
      }

      fav.urls.add(webView.getUrl());
      fav.titles.add(webView.getTitle());

      File file = getActivity().getFilesDir();
      Bitmap favicon = webView.getFavicon();

      if( saveFavicon(file.getPath(), fav,  favicon) ){

        MyApplication.getPreferences().edit()
            .putString("fav_data", gson.toJson(fav))
            .commit();

        MyApplication.getPreferences().edit()
            .putInt("current_fav_no", 0)
            .commit();
      } else {
        return false;
      }
    }

    return true;
  }

  /**
   * The URL goes through the preference because loadCurrentUrl reads it from there; an empty URL
   * loads the default page.
   */
  public void showUrl(String url) {

    EditText urlText = rootView.findViewById(R.id.urlbar);
    urlText.setText(url);

    MyApplication.getPreferences().edit()
        .putString("current_url", url)
        .commit();

    WebViewHelper.loadCurrentUrl(webView);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_web, container, false);

    this.rootView = rootView;
    this.webView = rootView.findViewById(R.id.webview);

    WebViewHelper.configure(webView);

    webView.setWebViewClient(new PageViewClient());

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int progress) {

        // Progress can report 100 more than once per page, so the captured flag keeps this to one
        // capture until the next page start.
        if (progress == 100 && captured == false) {

          captured = true;

          width = view.getWidth();
          height = view.getMeasuredHeight();

          if (height != 0 && width != 0) {

            Bitmap capture = captureView(view);

            // The broadcast carries no extras; receivers read the bitmap from the application
            // instance.
            MyApplication.getInstance().captureBitmap = capture;

            Intent intent = new Intent(MyApplication.getInstance().getString(R.string.ACTION_CAPTURE));
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
          }
        }
      }
    });

    AlphaButton back_btn = rootView.findViewById(R.id.BackButton);
    back_btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        webView.goBack();
      }

    });

    EditText urlBar = rootView.findViewById(R.id.urlbar);
    urlBar.setOnKeyListener(new View.OnKeyListener() {

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {

        boolean handled = false;

        // Only the Enter key-down is consumed; other keys and the key-up return false so the
        // EditText handles them normally.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

          // Hide the soft keyboard.
          InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

          // Show the page.
          EditText et = WebFragment.this.rootView.findViewById(R.id.urlbar);
          String url = et.getText().toString();

          // The typed text is stored unchanged; an empty entry makes loadCurrentUrl fall back to
          // its default page.
          MyApplication.getPreferences().edit()
              .putString("current_url", url)
              .commit();

          WebViewHelper.loadCurrentUrl(webView);

          handled = true;
        }

        return handled;
      }

    });

    // The first load uses whatever "current_url" was last saved, so the screen reopens on the
    // previous page.
    WebViewHelper.loadCurrentUrl(webView);

    AlphaButton favo_btn = rootView.findViewById(R.id.favo_btn);
    favo_btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if( addFavorite() ){
          new AlertDialog.Builder(getActivity())
              .setTitle(webView.getTitle())
              .setMessage(getString(R.string.favorites_add_subtitle))
              .setPositiveButton("OK", null)
              .show();
        }
       }

    });

    AlphaButton home_btn = rootView.findViewById(R.id.home_btn);
    home_btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

            // Clearing the preference is what selects the home page: loadCurrentUrl substitutes
            // its default for an empty value.
            MyApplication.getPreferences().edit()
                .putString("current_url", "")
                .commit();

            WebViewHelper.loadCurrentUrl(webView);
      }

    });


    return rootView;
  }

  private class PageViewClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);

      // Re-arms the capture so the next full progress draws the new page.
      captured = false;

      EditText urlText = getActivity().findViewById(R.id.urlbar);
      urlText.setText(url);

      // Only a URL different from the last start updates the preference and sends
      // ACTION_URL_UPDATE, so reloads of the same page don't rebroadcast.
      if( currentUrl.equals(url) != true ){

        currentUrl = url;

        MyApplication.getPreferences().edit()
            .putString("current_url", url)
            .commit();

        Intent intent = new Intent(MyApplication.getInstance().getString(R.string.ACTION_URL_UPDATE));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);

      }
    }
  }

}
