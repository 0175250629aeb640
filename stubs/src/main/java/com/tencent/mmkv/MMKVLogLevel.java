// Stand-in for MMKV (its native library cannot load on this JVM): the log levels MMKVHelper names.
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone
}
