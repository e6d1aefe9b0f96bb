/*
 * Callbacks through which SoundPlayer reports starts, stops, empty queues and finished lists.
 */
package com.ixlevex.hnm.common;

public interface SoundControll {
    void soundStarted();
    void soundStopped(boolean isComplete);
    void soundNoneToPlay();
    void listDone();
}
