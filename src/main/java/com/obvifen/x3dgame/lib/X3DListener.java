/*
 * A single-method callback that a dialog runs when the user confirms.
 */
package com.obvifen.x3dgame.lib;

/**
 * What a dialog calls back when the user confirms.
 */
public interface X3DListener {
    void x3dCallback();
}
