// Stand-in for Minecraft: advances the server's clocks by their rates and sets or moves them.
package net.minecraft.world.clock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;

public final class ServerClockManager {
    private final List<WorldClock> clocks = new ArrayList<>();

    public void add(Holder<WorldClock> clock) {
        clocks.add(clock.value());
    }

    public void tick() {
        for (WorldClock c : clocks) c.ticks += c.rate;
    }

    public void setRate(Holder<WorldClock> clock, float rate) {
        clock.value().rate = rate;
    }

    public float getRate(Holder<WorldClock> clock) {
        return clock.value().rate;
    }

    public long getTotalTicks(Holder<WorldClock> clock) {
        return (long) Math.floor(clock.value().ticks);
    }

    public void setTotalTicks(Holder<WorldClock> clock, long ticks) {
        clock.value().ticks = ticks;
    }

    /** Moves the clock forward to the next time the day reaches this marker. */
    public void moveToTimeMarker(Holder<WorldClock> clock, long timeOfDay) {
        long now = getTotalTicks(clock);
        long target = now - Math.floorMod(now, 24000L) + timeOfDay;
        if (target <= now) target += 24000L;
        setTotalTicks(clock, target);
    }
}
