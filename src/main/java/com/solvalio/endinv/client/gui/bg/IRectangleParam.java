package com.solvalio.endinv.client.gui.bg;

/** A rectangle of a screen, such as where a framework's category tabs sit. */
public interface IRectangleParam {
    int x();

    int y();

    int width();

    int height();
}
