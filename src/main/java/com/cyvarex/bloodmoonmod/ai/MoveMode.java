/*
 * Movement kinds a path step can have, which followPath handles one by one.
 */
package com.cyvarex.bloodmoonmod.ai;

public enum MoveMode { GROUND, SWIM, CLIMB, CEILING, AIR }
