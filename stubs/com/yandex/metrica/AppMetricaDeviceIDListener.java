// Stand-in for the AppMetrica SDK's device id listener (an analytics service, not rebuilt).
package com.yandex.metrica;

public interface AppMetricaDeviceIDListener {
    void onLoaded(String deviceId);

    void onError(Reason reason);

    enum Reason {
        UNKNOWN,
        NETWORK
    }
}
