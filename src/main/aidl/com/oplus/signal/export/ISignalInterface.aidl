package com.oplus.signal.export;

import com.oplus.signal.export.IAssistantCallback;
import com.oplus.signal.export.ResponseWrap;

interface ISignalInterface {
    int getServerVersionCode();

    boolean isSupport();

    void sentGameInfor(String gamePkg, String json);

    ResponseWrap registerAssistantCallback(IAssistantCallback callback);

    ResponseWrap unregisterAssistantCallback(IAssistantCallback callback);
}
