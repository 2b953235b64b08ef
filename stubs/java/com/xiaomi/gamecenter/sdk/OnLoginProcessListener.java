// Stand-in for the Xiaomi game center SDK (a sign-in service that no registry serves); each call is logged under the tag MiCommplatform.
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo accountInfo);
}
