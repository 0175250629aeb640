/*
 * Builds a Connection wired to the given observers; ConnManager calls it once, in its constructor.
 */
package com.wellara.luban.comm.conn.conn;

import com.wellara.luban.comm.conn.core.ConnStateObserver;

import java.util.List;

public interface ConnFactory {

    Connection create(List<ConnStateObserver> observers);
}
