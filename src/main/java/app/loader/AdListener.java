package app.loader;

/**
 * Answers of an AdLoader request, delivered on the main thread.
 */
public interface AdListener {

    /**
     * AdLoader always passes false for vastAd, and statusCode is the 2xx status of the answer.
     */
    void onResponse(Object response, int statusCode, boolean vastAd);

    /**
     * statusCode is -1 when no HTTP status was received.
     */
    void onError(String error, int statusCode);
}
