/*
 * Observable whose setChanged is public, so code outside it can flag changes.
 */
package com.wellara.luban.comm.conn.push;

import java.util.Observable;

public class PushExtendObservable extends Observable {
    @Override
    public synchronized void setChanged() {
        super.setChanged();
    }
}
