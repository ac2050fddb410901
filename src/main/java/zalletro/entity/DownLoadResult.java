/*
 * Callback for a download outcome: a filename on success, otherwise a message.
 */
package zalletro.entity;

public interface DownLoadResult {

    void success(String filename);
    void fail(final String message);
    void forceActive(final String message);

}
