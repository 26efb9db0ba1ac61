package com.solvalio.endinv.client.gui.bg;

import com.solvalio.endinv.client.gui.ScreenFramework;

/** Framework backgrounds drawn from the resources of a theme. */
public final class FromResource {
    private FromResource() {
    }

    /** One style of a framework's background, over the framework it draws and its tab area. */
    public abstract static class MenuMode implements SFBgRenderer {
        protected final ScreenFramework frameWork;
        protected final IRectangleParam tabs;

        protected MenuMode(ScreenFramework frameWork, IRectangleParam tabs) {
            this.frameWork = frameWork;
            this.tabs = tabs;
        }
    }
}
