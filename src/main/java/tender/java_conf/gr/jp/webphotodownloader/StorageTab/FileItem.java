/*
 * Describes one row of the storage list: an image file, a directory, or the ".." entry leading to
 * the parent, which is typed Other. Each row gives StorageFragment's list what it needs: a
 * thumbnail URI, whether delete is shown, and whether a tap navigates. It also provides open,
 * which asks the owning fragment to list this row's path.
 */
package tender.java_conf.gr.jp.webphotodownloader.StorageTab;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import java.io.File;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MyApplication;
import tender.java_conf.gr.jp.webphotodownloader.R;

public class FileItem {

	protected enum FileType {
		File, Dir, Other
	};

	private FileType type;
	private String path;
	private String name;
	private StorageFragment owner;
	private int	   depth;

	public FileItem(File path, FileType type, StorageFragment owner, int depth) {
		this.path = path.getPath();
		this.name = path.getName();
		this.type = type;
		this.owner = owner;
		this.depth = depth;
	}
	public FileItem(String parentPath, StorageFragment owner, int depth) {
		this.path = parentPath;
		this.name = "..";
		this.type = FileType.Other;
		this.owner = owner;
		this.depth = depth;
	}
	public static Uri getResourceUri(Context context, int resId) {
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getResources().getResourcePackageName(resId) 
				+ '/' + context.getResources().getResourceTypeName(resId) + '/' + context.getResources().getResourceEntryName(resId) );
	}
	public static boolean isImageFile(String path) {
		// Matching is by exact suffix in all-lowercase or all-uppercase only, so "a.JPG" gives
		// true but "a.Jpg" gives false.
		Boolean jpeg  = path.endsWith (".jpeg");
		Boolean JPEG  = path.endsWith (".JPEG");
		Boolean png   = path.endsWith (".png");
		Boolean PNG   = path.endsWith (".PNG");
		Boolean gif   = path.endsWith (".gif");
		Boolean GIF   = path.endsWith (".GIF");
		Boolean jpg   = path.endsWith (".jpg");
		Boolean JPG   = path.endsWith (".JPG");
		return jpeg || JPEG || png || PNG || gif || GIF || jpg || JPG;
	}
	public static File[] listFilesSafe(String path) {
		File[] files = null;
		try {
			// listFiles returns null for a path that is not a listable directory, and a null path
			// throws inside the try, so both cases return null; callers treat null as "cannot
			// list".
			files = new File(path).listFiles();
		} catch (Exception e) {
			// Do nothing
		}
		return files;
	}

	public String getName() {
		return name;
	}
	public String getPath() {
		return path;
	}
	public Uri getThumbnailUri() {
		Uri ret = null;
		// The ".." row, typed Other, matches neither branch and gets a null URI, so it shows no
		// image.
		if ( type == FileType.Dir ) {
			ret = getResourceUri(MyApplication.getInstance().getApplicationContext(), R.drawable.ic_folder);
		} else if ( type == FileType.File ) {
			try {
				ret = Uri.fromFile(new File(path));
			} catch( Exception e) {
				ret = getResourceUri(MyApplication.getInstance().getApplicationContext(), R.drawable.ic_photo);
			}
		}
		return ret;
	}

	public int getDeleteVisibility() {
		if ( type == FileType.Dir || type == FileType.File) {
			return View.VISIBLE;
		}
		return View.INVISIBLE;
	}
	public boolean isNavigable() {
		return type == FileType.Dir || type == FileType.Other;
	}
	public void open(){
		// The ".." row is built with depth 0, so opening it lists the parent at layer 1; other
		// rows go one layer deeper than the listing they came from.
		owner.listDirectory(path, depth+1);
	}

}
