package com.wellara.luban.comm.conn.core.codec;

/**
 * Marks the pipeline handlers of the long connection.
 */
public interface InkeNettyHandler {
}
