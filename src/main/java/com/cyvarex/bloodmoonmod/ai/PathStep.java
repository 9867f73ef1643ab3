/*
 * Immutable cell and movement mode for one step of a path.
 */
package com.cyvarex.bloodmoonmod.ai;

public record PathStep(int x, int y, int z, MoveMode mode) { }
