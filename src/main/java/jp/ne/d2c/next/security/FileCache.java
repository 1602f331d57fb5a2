/*
 * Keeps one shared instance that tracks the app's private files whose names start with "CC_".
 * scanFiles rebuilds a list of those files ordered from oldest to newest modification time,
 * records each file's size, and sums the sizes into totalSize, which getTotalSize returns.
 * lowWaterMark and maxBytes hold byte limits; setMaxSize replaces the limit and lowers the low
 * mark to 3 MiB. dataFreeBytes reports free space on the data partition.
 */
package jp.ne.d2c.next.security;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FileCache {

    private static FileCache instance = null;
    private final String prefix;
	private HashMap keyMap;
	private HashMap valueMap;
	private ArrayList keyList;
	private HashMap fileSizes;
	private ArrayList fileNames;
	private long lowWaterMark;
	private long maxBytes;
	private long hitCount;
	private long totalSize;

	private FileCache() {
        super();
        this.prefix = "CC_";

        this.keyMap = new HashMap();
        this.valueMap = new HashMap();
        this.keyList = new ArrayList();
        this.fileSizes = new HashMap();
        this.fileNames = new ArrayList();

        // The defaults are 6 MiB (6,291,456 bytes) for the low mark and 32 MiB (33,554,432 bytes)
        // for the maximum.
        this.lowWaterMark = 6 * 1024 * 1024;
        this.maxBytes = 32 * 1024 * 1024;

        this.hitCount = 0;
        this.totalSize = 0;
    }

	private static long availableBytes(final File file) {
		long result = 0;
		try {
			final StatFs statFs = new StatFs(file.getAbsolutePath());
			final long blockSize = statFs.getBlockSize();
			// blockSize is a long, so the block count is multiplied as a long. For example,
			// 1,000,000 blocks of 4096 bytes gives 4,096,000,000, which is past int range but
			// fits.
			result = statFs.getAvailableBlocks() * blockSize;
		} catch (final IllegalArgumentException e) {
		}
		// A path that StatFs rejects with IllegalArgumentException leaves the result at 0.
		return result;
	}

	public static FileCache getInstance() {
		// The instance is created on the first call and returned unchanged afterwards.
		if (null == instance) {
			instance = new FileCache();
		}
		return instance;
	}

	public static long dataFreeBytes() {
        return FileCache.availableBytes(Environment.getDataDirectory());
    }

	public final void setMaxSize(final long maxSize) {
        this.lowWaterMark = 3 * 1024 * 1024;
        this.maxBytes = maxSize;
    }

	public final void scanFiles(final Context context) {
        // Clearing first makes each scan a full rebuild, so repeated scans do not count the same
        // files twice.
        this.fileNames.clear();
        this.fileSizes.clear();
        this.totalSize = 0;
        final String[] files = context.fileList();

        HashMap map = new HashMap();
        for (int i = 0; i < files.length; i++) {
            if ( files[i].startsWith(this.prefix) ) {
                final File file = context.getFileStreamPath(files[i]);

                map.put(files[i], file.lastModified());
                this.fileSizes.put(files[i], (int)file.length());
                this.totalSize += file.length();
            }
        }

        final List entries = new ArrayList(map.entrySet());
        // Sorts by modification time, ascending. Times 300, 100, 200 put the names in the order of
        // 100, 200, 300, oldest first. Files with equal times keep the arbitrary order the HashMap
        // gave them.
        Collections.sort(entries, new Comparator() {
            @Override
			public final int compare(final Object o1, final Object o2) {
                final Map.Entry e1 = (Map.Entry)o1;
                final Map.Entry e2 = (Map.Entry)o2;
                final Long v1 = (Long)e1.getValue();
                final Long v2 = (Long)e2.getValue();
                return v1.compareTo(v2);
            }
        });
        for (final Object element : entries) {
            final Map.Entry e = (Map.Entry)element;
            this.fileNames.add( (String)e.getKey() );
        }
    }

	public final long getTotalSize() {
        return this.totalSize;
    }
}
