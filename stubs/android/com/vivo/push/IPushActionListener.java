package com.vivo.push;

/**
 * Stand-in for the vivo push state listener (the vivo push SDK is not served here).
 */
public interface IPushActionListener {

    /** state 0 = success. */
    void onStateChanged(int state);
}
