// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/** A level kept in memory: blocks by position (air where none is set), entities, forced chunks. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Set<Long> forcedChunks = new HashSet<>();
    /** Particles sent, by kind, for the host to count. */
    public final Map<String, Integer> particlesSent = new LinkedHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { this.server = server; this.dimension = dimension; }

    public MinecraftServer getServer() { return server; }
    public ResourceKey<Level> dimension() { return dimension; }
    /** Every chunk is loaded on demand; nothing is generated in these void levels. */
    public Object getChunk(int chunkX, int chunkZ) { return null; }
    /**
     * Both getChunk overloads give null, where the real level always returns a loaded or generated
     * chunk.
     */
    public Object getChunk(BlockPos pos) { return null; }
    public boolean hasChunkAt(BlockPos pos) { return true; }
    /**
     * The key puts x in the high 32 bits and z in the low, the reverse of ChunkPos.asLong, and
     * nothing is saved; the real method also returns whether the state changed.
     */
    public void setChunkForced(int x, int z, boolean forced) { long k = ((long) x << 32) ^ (z & 0xFFFFFFFFL); if (forced) forcedChunks.add(k); else forcedChunks.remove(k); }
    public Set<Long> getForcedChunks() { return forcedChunks; }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    /**
     * Flags are ignored and no neighbours are updated, and it always returns true, where the real
     * level gives false for an unchanged state or a position outside the build height.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos.immutable(), state);
        return true;
    }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    /**
     * Does nothing, where the real level sends the event's sound or particles to nearby players.
     */
    public void levelEvent(int type, BlockPos pos, int data) {}

    public List<ServerPlayer> players() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) list.add(p);
        return list;
    }
    public List<Entity> getAllEntities() { return List.copyOf(entities); }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entities) if (e != except && box.contains(e.getX(), e.getY(), e.getZ()) && filter.test(e)) list.add(e);
        return list;
    }
    /** Posts EntityJoinLevelEvent; a cancelled join leaves the entity out. */
    public boolean addFreshEntity(Entity e) {
        e.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this)).isCanceled()) return false;
        entities.add(e);
        return true;
    }
    public void removeEntity(Entity e) { entities.remove(e); }

    /**
     * Both overloads only count particles per kind; unlike the real level, no packet reaches any
     * player.
     */
    public void sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particlesSent.merge(type.toString(), count, Integer::sum);
    }
    public void sendParticles(ServerPlayer to, ParticleOptions type, boolean force, boolean always, double x, double y, double z,
                              int count, double dx, double dy, double dz, double speed) {
        particlesSent.merge(type.toString(), count, Integer::sum);
    }
    /** Heard by every player of the level but the one excluded. */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        for (ServerPlayer p : players()) if (p != except)
            p.connection.send(new ClientboundSoundPacket(sound, source, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, volume, pitch));
    }
}
