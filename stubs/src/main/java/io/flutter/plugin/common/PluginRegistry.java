// Stand-in for the Flutter engine (a host that is not served here): the v1 registrar that old registerWith methods take.
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {

    interface Registrar {
        BinaryMessenger messenger();

        /** The application's context. */
        Context context();
    }
}
