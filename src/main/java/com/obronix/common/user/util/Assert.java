/*
 * Throws a private AssertionError subclass when a condition is false, but only while assertions
 * are enabled. They are enabled until the framework has an app context, and after that only in
 * debuggable builds.
 */
package com.obronix.common.user.util;

import com.wellara.core.framework.IKFramework;

/**
 * 断言仅在可调试包或应用上下文尚未就绪时生效
 */
public class Assert {

    public static void assertion(boolean expression, String message) {
        // Defaults to on, so checks made during early startup still throw.
        boolean enableAssertions = true;
        if (IKFramework.getInstance().getAppContext() != null) {
            enableAssertions = IKFramework.getInstance().isDebuggable();
        }

        if (enableAssertions && !expression) {
            throw new UserAssertionError(message);
        }
    }

    /**
     * Because it is private, callers can catch it only as AssertionError.
     */
    private static class UserAssertionError extends AssertionError {
        public UserAssertionError() {

        }

        public UserAssertionError(String message) {
            super(message);
        }
    }
}
