package com.ixlevex.hnm.common;

/**
 * Callbacks SoundPlayer sends on start, stop, empty list and end of list.
 */
public interface SoundControll {
    void soundSarted();
    void soundStoped(boolean isCompete);
    void soundNoneToPlay();
    void listDone();
}
