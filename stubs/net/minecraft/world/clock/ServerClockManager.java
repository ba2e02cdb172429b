// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.clock;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/** Ticks and pause flag of each world clock; the server advances unpaused clocks every tick. */
public class ServerClockManager {
    private final Map<WorldClock, long[]> ticks = new HashMap<>();
    private final Map<WorldClock, Boolean> paused = new HashMap<>();

    public void setPaused(Holder<WorldClock> clock, boolean pause) { paused.put(clock.value(), pause); }
    public boolean isPaused(Holder<WorldClock> clock) { return paused.getOrDefault(clock.value(), false); }
    public void setTotalTicks(Holder<WorldClock> clock, long total) { ticks.computeIfAbsent(clock.value(), k -> new long[1])[0] = total; }
    public long getTotalTicks(Holder<WorldClock> clock) { return ticks.computeIfAbsent(clock.value(), k -> new long[1])[0]; }
    public void tick() { ticks.forEach((c, t) -> { if (!paused.getOrDefault(c, false)) t[0]++; }); }
}
