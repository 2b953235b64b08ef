// Stand-in for the Xiaomi game center SDK (a sign-in service that no registry serves); each call is logged under the tag MiCommplatform.
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> plugins, int resultCode);

    void onMiSplashEnd();
}
