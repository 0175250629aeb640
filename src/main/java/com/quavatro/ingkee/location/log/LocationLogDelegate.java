/*
 * Defines the single logging hook the location code writes through; its default implementation
 * drops null messages and passes the others to LocationLogUtils.i.
 */
package com.quavatro.ingkee.location.log;

public interface LocationLogDelegate {

    void locationLog(String message);

    class DefaultLocationLogDelegate implements LocationLogDelegate {

        /**
         * 用于输出日志
         *
         * @param message 日志
         */
        @Override
        public void locationLog(String message) {
            if (message == null) {
                return;
            }
            LocationLogUtils.i(message);
        }
    }

}
