/*
 * Serves files read-only to other apps from an altCache folder under the app's private data
 * directory, mapping a content URI's path onto that folder. openFile resolves the folder and the
 * requested file to canonical paths and rejects any file not beneath the folder. Paths using ".."
 * or links to somewhere else fail with FileNotFoundException. Every other provider operation
 * returns 0 or null. Subclasses must set packageName, which forms the directory path.
 */
package jp.co.cymemex.android.libs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;

public class CacheFileProvider extends ContentProvider {
	
	/**
	 * Public and non-final, so changing it affects every instance; it needs a slash at each end
	 * because it is spliced between the package name and the URI path.
	 */
	public static String altCacheDir = "/altCache/";
	
	protected String packageName;
	
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // 行を削除
        // 利用しないため実装はしない
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // データのタイプ。利用しないため
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // 新しい行を挿入する
        // 利用しないため実装はしない
        return null;
    }

    @Override
    public boolean onCreate() {

        return true;
    }

    @ Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    	// 画一的にpackageNameをファイルパスに指定する
    	File file = new File(URI.create(
    			"file:///data/data/" + packageName + altCacheDir + uri.getPath()));
    	String basePath;
    	String filePath;
    	try {
    		basePath = new File("/data/data/" + packageName + altCacheDir).getCanonicalPath();
    		filePath = file.getCanonicalPath();
    	} catch (IOException e) {
    		// A path that cannot be resolved is reported as a missing file, the only checked
    		// exception openFile may throw.
    		throw new FileNotFoundException(e.getMessage());
    	}
    	// The added separator stops a sibling such as altCacheX from passing the prefix test, and
    	// makes a request for the folder itself fail.
    	if (!filePath.startsWith(basePath + File.separator)) {
    		throw new FileNotFoundException(uri.toString());
    	}
    	return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
            String[] selectionArgs, String sort) {
        // queryで選択された値のカーソルを取得する
        // 利用しないため実装はしない
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // 値を更新する。利用しないため実装はしない
        return 0;
    }


}
