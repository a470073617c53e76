package com.orange.player.listener;

/**
 * What the game hears from the SDK handle and from pay.
 */
public class Callback {
    public interface OnPayFinishListener {
        void onSuccess(IParameter iParameter);

        void onFailed(IParameter iParameter);
    }

    public interface onInitFinishListener {
        void onSuccess(IParameter iParameter);
    }
}
