// Stand-in for MMKV (its native library cannot load on this JVM).
package com.tencent.mmkv;

public enum MMKVRecoverStrategic {
    OnErrorDiscard, OnErrorRecover
}
