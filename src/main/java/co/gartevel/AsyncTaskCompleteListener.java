package co.gartevel;

/**
 * Callback of HttpRequesterNew: the reply body with the caller's service code, or a timeout.
 */
public interface AsyncTaskCompleteListener {
    /**
     * One listener can run several requests and tell the replies apart by serviceCode.
     */
    void onTaskCompleted(String response, int serviceCode);

    void onTimeOut();
}
