// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.scores.criteria;

public record ObjectiveCriteria(String name) {
    public static final ObjectiveCriteria DUMMY = new ObjectiveCriteria("dummy");
    public static final ObjectiveCriteria HEALTH = new ObjectiveCriteria("health");

    public enum RenderType { INTEGER, HEARTS }
}
