package main.opalyer.business.interdata;

import com.orange.player.listener.Callback;

/**
 * The game's SDK handle: set up, log in, fetch what the SDK adds, log in to the game's server.
 */
public interface SDKHandle {
    void startInit(Callback.onInitFinishListener finishListener);

    void startLogin(Callback.onInitFinishListener finishListener);

    void startSDKMore(Callback.onInitFinishListener finishListener);

    void loginCP(Callback.onInitFinishListener finishListener);
}
