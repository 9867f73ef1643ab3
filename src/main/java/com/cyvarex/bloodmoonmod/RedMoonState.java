package com.cyvarex.bloodmoonmod;

/** Whether the moon is currently shown red. */
public final class RedMoonState {

    /**
     * Volatile so a change made on one thread is seen by readers on other threads.
     */
    public static volatile boolean active = false;

    private RedMoonState() {
    }
}
