package br.com.obvovik.passenger.drivermachine.servico.core;

public interface ICallbackIncompletePost extends ICallback {

    /**
     * Called instead of callback when a POST went out but no answer came back, so the server may
     * or may not have acted on it.
     */
    void onIncompletePost(Throwable error);

}
