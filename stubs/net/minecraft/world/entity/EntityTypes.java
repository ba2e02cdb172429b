// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The entity kinds the mod names. */
public final class EntityTypes {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace("player"), new EntityType<>(null));
    /**
     * With no factory, create and spawn give null for items, whereas the real item type makes an
     * ItemEntity; build one with the ItemEntity constructor instead.
     */
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace("item"), new EntityType<>(null));
    public static final EntityType<Entity> TEXT_DISPLAY = BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace("text_display"), new EntityType<>(Entity::new));
    public static final EntityType<Mob> SHEEP = mob("sheep");
    public static final EntityType<Mob> COW = mob("cow");
    public static final EntityType<Mob> PIG = mob("pig");
    public static final EntityType<Mob> CHICKEN = mob("chicken");
    public static final EntityType<Mob> ZOMBIE = mob("zombie");
    public static final EntityType<Mob> SKELETON = mob("skeleton");
    public static final EntityType<Mob> SPIDER = mob("spider");
    public static final EntityType<Mob> POLAR_BEAR = mob("polar_bear");
    public static final EntityType<Mob> STRAY = mob("stray");
    public static final EntityType<Mob> WOLF = mob("wolf");
    public static final EntityType<Mob> SQUID = mob("squid");
    public static final EntityType<Mob> COD = mob("cod");
    public static final EntityType<Mob> DROWNED = mob("drowned");
    public static final EntityType<Mob> PARROT = mob("parrot");
    public static final EntityType<Mob> OCELOT = mob("ocelot");
    public static final EntityType<Mob> PANDA = mob("panda");
    public static final EntityType<Mob> HUSK = mob("husk");
    public static final EntityType<Mob> CAMEL = mob("camel");
    public static final EntityType<Mob> RABBIT = mob("rabbit");
    public static final EntityType<Mob> ZOMBIFIED_PIGLIN = mob("zombified_piglin");
    public static final EntityType<Mob> MAGMA_CUBE = mob("magma_cube");
    public static final EntityType<Mob> BLAZE = mob("blaze");
    public static final EntityType<Mob> ENDERMAN = mob("enderman");
    public static final EntityType<Mob> ENDERMITE = mob("endermite");

    /**
     * Every mob kind makes a plain Mob with 20 health and none of the real entity classes or their
     * behaviour.
     */
    private static EntityType<Mob> mob(String id) { return BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(id), new EntityType<>(Mob::new)); }
    private EntityTypes() {}
}
