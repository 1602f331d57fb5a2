/*
 * Writes a string to an app-private file and reads a single line back from that file or from a
 * bundled asset. Every public method passes a logical name, which is turned into the real file
 * name through CampConstants.configFileNames. The writer and the readers therefore meet only
 * through that lookup. Reads go through readFirstLine and availability checks through canOpen;
 * each picks assets or private files by comparing its source argument with assetSource. Read
 * failures come back as null or false, while writeFile throws StorageException.
 */
package jp.co.cyberagent.camp.storage;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import jp.co.cyberagent.camp.config.CampConstants;
import jp.co.cyberagent.camp.storage.error.StorageException;

/**
 * データを保存するためのクラス
 * ファイルにデータを保存し、ファイルもしくはassetsからデータを読み出す
 */
public final class FileStorage {

    /**
     * Selector values for readFirstLine and canOpen. Each is compared with ==, and any value other
     * than assetSource is treated as a private file.
     */
    private static int assetSource = 1;
    private static int fileSource = 2;

    /**
     * ファイルからデータを読み出す
     *
     * @param context  コンテキスト
     * @param fileName 読み出すファイル名
     * @return ファイルの中身
     */
    public static final String readFile(Context context, String fileName){
        return readFirstLine(context, fileName, fileSource);
    }

    /**
     * Returns only the text before the first line break, e.g. content "abc\ndef" gives "abc". An
     * empty file also gives null because readLine finds no line, so a caller cannot tell it from a
     * missing file.
     */
    private static String readFirstLine(Context context, String fileName, int source) {
        String firstLine = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            if (source == assetSource) {
                is = context.getAssets().open(CampConstants.configFileNames.get(fileName));
            } else {
                is = context.openFileInput(CampConstants.configFileNames.get(fileName));
            }
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            firstLine = br.readLine();
            br.close();
            isr.close();
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            // Any exception while opening or reading ends here and makes the method return null.
            // Streams already opened are closed with close errors ignored, and finally repeats the
            // same closes.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e1) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                }
            }
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e1) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                }
            }

        }
        return firstLine;
    }

    /**
     * ファイルにデータを書き出す
     *
     * @param context   コンテキスト
     * @param file_name 配置先のファイル名
     * @param content   ファイルに書き出す中身
     */
    public static final void writeFile(Context context, String file_name, String content) throws StorageException {
        BufferedWriter bw = null;
        OutputStreamWriter osw = null;
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces existing content. No newline is added, so readFile returns the
            // whole content when it has no line break.
            fos = context.openFileOutput(CampConstants.configFileNames.get(file_name), Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fos);
            bw = new BufferedWriter(osw);
            // BufferedWriter holds the text in memory, so the bytes normally reach the file only
            // when bw is closed in finally.
            bw.write(content);
        } catch (Exception e) {
            throw new StorageException();
        } finally {
            // Closing bw first flushes its buffer through osw into fos. If that fails,
            // StorageException is thrown from finally and the closes of osw and fos are skipped.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    throw new StorageException();
                }
            }
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    throw new StorageException();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    throw new StorageException();
                }
            }
        }
    }

    /**
     * assetsにあるファイルからデータを読み出す
     *
     * @param context  コンテキスト
     * @param fileName 読み出したいファイル名
     * @return ファイルの中身
     */
    public static final String readAsset(Context context, String fileName){
        return readFirstLine(context, fileName, assetSource);
    }

    /**
     * Opens the named asset or private file only to test it, returning true when both the open and
     * the close succeed.
     */
    private static final boolean canOpen(Context context, String fileName, int source) {
        if (source == assetSource) {
            InputStream is = null;
            try {
                is = context.getAssets().open(CampConstants.configFileNames.get(fileName));
            } catch (IOException e) {
                // A failed open returns false; finally then sees is as null and leaves that result
                // in place.
                return false;
            } finally {
                // On a successful open, this return in finally decides the result: true after
                // closing, or false if close fails. A runtime exception from opening leaves is
                // null and propagates.
                if (is != null) {
                    try {
                        is.close();
                        return true;
                    } catch (IOException e) {
                        return false;
                    }
                }
            }
            // Reached only if opening returned null without throwing.
            return false;
        } else {
            InputStream is = null;
            try {
                is = context.openFileInput(CampConstants.configFileNames.get(fileName));
            } catch (IOException e) {
                return false;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                        return true;
                    } catch (IOException e) {
                        return false;
                    }
                }
            }
            return false;
        }
    }

    /**
     * ファイルが開けるか(存在するか)否か
     *
     * @param context  コンテキスト
     * @param fileName 評価したいファイル
     * @return アクセス出来るか否か
     */
    public static final boolean isFileAvailable(Context context, String fileName) {
        // Hands canOpen the application context rather than the given one; isAssetAvailable passes
        // its context unchanged.
        return FileStorage.canOpen(context.getApplicationContext(), fileName, fileSource);
    }

    /**
     * Assetsにアクセス出来るか否か
     *
     * @param context  コンテキスト
     * @param fileName 評価したいファイル
     * @return アクセス出来るか否か
     */
    public static final boolean isAssetAvailable(Context context, String fileName) {
        return FileStorage.canOpen(context, fileName, assetSource);
    }
}
