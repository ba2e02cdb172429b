// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.damagesource;

/** What killed: the entity responsible, if any. */
public record DamageSource(net.minecraft.world.entity.Entity entity) {
    public net.minecraft.world.entity.Entity getEntity() { return entity; }
}
