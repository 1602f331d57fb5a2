package jp.co.cyberagent.camp.storage.error;

// ファイルにアクセスできない
/**
 * Checked exception with no state; callers only learn that a storage step failed.
 */
public final class StorageException extends Exception {
}
