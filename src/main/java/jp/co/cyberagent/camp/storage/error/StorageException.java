package jp.co.cyberagent.camp.storage.error;

// ファイルにアクセスできない
public final class StorageException extends Exception {
}
