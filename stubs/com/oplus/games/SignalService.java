// Stand-in for the phone's games app (com.oplus.games): the binder its SignalService hands out.
// The host (the example, the tests) installs the package and registers this binder for the bind
// intent in Robolectric.
package com.oplus.games;

import android.os.RemoteException;

import com.oplus.signal.export.IAssistantCallback;
import com.oplus.signal.export.ISignalInterface;
import com.oplus.signal.export.ResponseWrap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SignalService extends ISignalInterface.Stub {
	public final List<IAssistantCallback> callbacks = new CopyOnWriteArrayList<>();
	public volatile String gamePkg;
	public volatile String gameInfo;
	public volatile int supportAsked;

	@Override
	public int getServerVersionCode() {
		return 2;
	}

	@Override
	public boolean isSupport() {
		supportAsked++;
		return true;
	}

	@Override
	public void sentGameInfor(String gamePkg, String json) {
		this.gamePkg = gamePkg;
		this.gameInfo = json;
	}

	@Override
	public ResponseWrap registerAssistantCallback(IAssistantCallback callback) {
		callbacks.add(callback);
		return new ResponseWrap(0);
	}

	@Override
	public ResponseWrap unregisterAssistantCallback(IAssistantCallback callback) {
		boolean removed = callbacks.removeIf(c -> c.asBinder() == callback.asBinder());
		return new ResponseWrap(removed ? 0 : 1);
	}

	/** Flips the log switch of every registered client. */
	public void setLogState(boolean isQELogOn, boolean isQELogOnMTK) throws RemoteException {
		for (IAssistantCallback callback : callbacks) {
			callback.onLogStateChange(isQELogOn, isQELogOnMTK);
		}
	}
}
