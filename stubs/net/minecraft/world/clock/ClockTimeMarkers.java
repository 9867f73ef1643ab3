// Stand-in for Minecraft: named times of day a clock can be moved to.
package net.minecraft.world.clock;

public final class ClockTimeMarkers {
    /** Nightfall, as a time of day in ticks. */
    public static final long NIGHT = 13000L;

    private ClockTimeMarkers() {
    }
}
