// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public record Simple(String id) implements ParticleOptions { @Override public String toString() { return id; } }
    public static final Simple CLOUD = new Simple("cloud"), CRIT = new Simple("crit"), ENCHANTED_HIT = new Simple("enchanted_hit"),
            TOTEM_OF_UNDYING = new Simple("totem_of_undying"), FIREWORK = new Simple("firework"), END_ROD = new Simple("end_rod"),
            EXPLOSION = new Simple("explosion");
    private ParticleTypes() {}
}
