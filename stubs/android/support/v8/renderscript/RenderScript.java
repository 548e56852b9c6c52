/*
 * Stand-in for the support library's RenderScript, which no registry here serves. It is a
 * renderer and is not rebuilt: it holds only the members that PESDK calls, and renders nothing.
 * Compiled against, never packaged; an app brings the real one.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    public enum Priority {
        LOW
    }

    public static class RSErrorHandler implements Runnable {
        protected String mErrorMessage;
        protected int mErrorNum;

        @Override
        public void run() {
        }
    }

    public static class RSMessageHandler implements Runnable {
        @Override
        public void run() {
        }
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void setPriority(Priority priority) {
    }

    /**
     * Drops the handler, which real RenderScript stores and calls.
     */
    public void setErrorHandler(RSErrorHandler handler) {
    }

    public void setMessageHandler(RSMessageHandler handler) {
    }
}
