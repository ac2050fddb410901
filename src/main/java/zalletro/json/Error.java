/*
 * The three error kinds passed to JsonHandler.onGetRequestError.
 */
package zalletro.json;

public enum Error {
    ParsingData, ConvertingResult, HttpConnection
}
