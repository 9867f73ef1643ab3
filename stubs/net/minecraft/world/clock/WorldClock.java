// Stand-in for Minecraft: a world clock, its ticks (fractions kept) and its rate.
package net.minecraft.world.clock;

public final class WorldClock {
    double ticks;
    float rate = 1.0f;
}
