/*
 * Places every player island on a square spiral of grid cells 512 blocks apart in a dedicated
 * dimension. indexToGrid turns an island index into a cell, and islandsByKey turns a cell back
 * into an island. Persistent state (islands, parties, friends, warps, coins, gems) lives in
 * WorldData, loaded from oneblock.json in the world folder. islandsByKey is an in-memory index
 * rebuilt at load and kept in step by create, delete and transfer. Access checks combine
 * ownership, the trusted set, the party's island owner and friendship. Block edits and teleports
 * all target the islands dimension.
 */
package fr.garrinia.oneblock;

import fr.garrinia.oneblock.b.WorldData;
import fr.garrinia.oneblock.config.SettingsConfig;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;

/** Îles des joueurs : grille en spirale, protection, amis, monnaie et téléportations. */
public final class IslandManager {
    /**
     * Cells are 512 apart but islandAt matches only within 128 of a centre, leaving a 256-block
     * unowned gap between neighbouring islands.
     */
    public static final int ISLAND_SPACING = 512;
    public static final int ISLAND_HALF_SIZE = 128;
    public static final int ISLAND_Y = 100;

    public static final ResourceKey<Level> DIMENSION = ResourceKey.create(Registries.DIMENSION,
            Identifier.fromNamespaceAndPath("oneblock", "islands"));

    private final MinecraftServer server;
    private final Path worldPath;
    public final WorldData data;
    /**
     * Keyed by the packed grid cell, so a block position resolves to its island with one lookup
     * instead of a scan.
     */
    private final Map<Long, WorldData.Island> islandsByKey = new HashMap<>();

    public IslandManager(MinecraftServer server) {
        this.server = server;
        this.worldPath = server.getWorldPath(LevelResource.ROOT).resolve("oneblock.json");
        this.data = WorldData.load(worldPath);
        // Rebuilds the cell index from each saved island's index so islandAt works straight after
        // loading.
        for (WorldData.Island isle : data.islands.values()) islandsByKey.put(gridKey(indexToGrid(isle.index)), isle);
    }

    public void save() { data.save(worldPath); }

    public ServerLevel getLevel() { return server.getLevel(DIMENSION); }

    /* ---------- Grille en spirale ---------- */

    static int[] indexToGrid(int n) {
        // Index 0 is the centre. Ring r holds indices (2r-1)^2 to (2r+1)^2-1, and offset walks
        // four sides of length 2r: the x=r edge with z rising, the z=r edge with x falling, the
        // x=-r edge with z falling, then the z=-r edge with x rising. Examples: 1 gives (1,0), 3
        // gives (0,1), 8 gives (1,-1), and 9 opens ring 2 at (2,-1).
        if (n == 0) return new int[]{0, 0};
        int ring = (int) Math.ceil((Math.sqrt(n + 1) - 1) / 2);
        int side = 2 * ring;
        int offset = n - (2 * ring - 1) * (2 * ring - 1);
        int x, z;
        if (offset < side) { x = ring; z = -ring + 1 + offset; }
        else if (offset < 2 * side) { x = ring - 1 - (offset - side); z = ring; }
        else if (offset < 3 * side) { x = -ring; z = ring - 1 - (offset - 2 * side); }
        else { x = -ring + 1 + (offset - 3 * side); z = -ring; }
        return new int[]{x, z};
    }

    /**
     * x fills the high 32 bits and z, taken as unsigned, the low 32, so a negative z cannot spill
     * into x; cell (1,-1) gives 0x1FFFFFFFF.
     */
    private static long gridKey(int[] g) { return ((long) g[0]) << 32 ^ (g[1] & 0xFFFFFFFFL); }

    public static BlockPos islandOrigin(int index) {
        int[] g = indexToGrid(index);
        return new BlockPos(g[0] * ISLAND_SPACING, ISLAND_Y, g[1] * ISLAND_SPACING);
    }

    public BlockPos originOf(WorldData.Island isle) { return islandOrigin(isle.index); }

    public WorldData.Island islandAt(BlockPos pos) {
        // Rounds to the nearest cell centre, then accepts the position only within 128 blocks of
        // it on both axes. x 600 gives cell 1 at distance 88 and matches; x 700 also rounds to
        // cell 1 but lies 188 away, giving null. Height is not checked.
        int cellX = Math.round(pos.getX() / (float) ISLAND_SPACING);
        int cellZ = Math.round(pos.getZ() / (float) ISLAND_SPACING);
        if (Math.abs(pos.getX() - cellX * ISLAND_SPACING) <= ISLAND_HALF_SIZE
                && Math.abs(pos.getZ() - cellZ * ISLAND_SPACING) <= ISLAND_HALF_SIZE) {
            return islandsByKey.get(gridKey(new int[]{cellX, cellZ}));
        }
        return null;
    }

    /* Zone du spawn, autour de l'origine du monde. */
    public static boolean isInSpawn(BlockPos pos) {
        // A 257-block square centred on the world origin, the same footprint as island cell (0,0).
        return Math.abs(pos.getX()) <= ISLAND_HALF_SIZE && Math.abs(pos.getZ()) <= ISLAND_HALF_SIZE;
    }

    public boolean isMember(UUID uuid, WorldData.Island isle) {
        // Party members also qualify: the party's recorded island owner, or its leader when none
        // is recorded, must own this island.
        if (isle.owner.equals(uuid) || isle.trusted.contains(uuid)) return true;
        WorldData.Party p = data.partyOf(uuid);
        return p != null && isle.owner.equals(partyIslandOwner(p));
    }

    /** Visite : membre de l'île ou ami du propriétaire. */
    public boolean canVisit(UUID uuid, WorldData.Island isle) {
        return isMember(uuid, isle) || areFriends(uuid, isle.owner);
    }

    public void addFriend(UUID a, UUID b) {
        // Friendship is stored in both directions so areFriends needs only one lookup;
        // removeFriend clears both sides but keeps emptied sets.
        data.friends.computeIfAbsent(a, k -> new java.util.LinkedHashSet<>()).add(b);
        data.friends.computeIfAbsent(b, k -> new java.util.LinkedHashSet<>()).add(a);
    }

    public void removeFriend(UUID a, UUID b) {
        var sa = data.friends.get(a); if (sa != null) sa.remove(b);
        var sb = data.friends.get(b); if (sb != null) sb.remove(a);
    }

    public boolean areFriends(UUID a, UUID b) {
        var sa = data.friends.get(a);
        return sa != null && sa.contains(b);
    }

    private static UUID partyIslandOwner(WorldData.Party p) {
        return p.islandOwner != null ? p.islandOwner : p.leader;
    }

    /**
     * A party member resolves to the party's island owner, so islandOf returns the shared party
     * island rather than one of their own.
     */
    public UUID effectiveOwner(UUID uuid) {
        WorldData.Party p = data.partyOf(uuid);
        return p == null ? uuid : partyIslandOwner(p);
    }

    public WorldData.Island islandOf(UUID uuid) {
        return data.islands.get(effectiveOwner(uuid));
    }

    /** Supprime l'île : la vide, retire le oneblock et son socle, puis l'oublie. */
    public void deleteIsland(UUID ownerUuid) {
        // resetIsland already places bedrock and grass and saves; the two air placements then
        // strip those blocks before the island leaves both maps and is saved again.
        WorldData.Island isle = data.islands.get(ownerUuid);
        if (isle == null) return;
        resetIsland(isle);
        ServerLevel level = getLevel();
        BlockPos origin = originOf(isle);
        level.setBlockAndUpdate(origin, Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(origin.below(), Blocks.AIR.defaultBlockState());
        data.islands.remove(ownerUuid);
        islandsByKey.remove(gridKey(indexToGrid(isle.index)));
        save();
    }

    /* Zone vidée par resetIsland. */
    private static final int CLEAR_RADIUS = 40;
    private static final int CLEAR_MIN_Y = 70;
    private static final int CLEAR_MAX_Y = 170;

    /** Remet l'île à plat : efface toute la parcelle (y 70-170, rayon de 40) et ses entités non-joueur, remet le bedrock et le oneblock. */
    public void resetIsland(WorldData.Island isle) {
        // Zeroing the broken count restarts the progress shown in the sidebar.
        isle.broken = 0;
        /* l'hôtel est remis à zéro avec le reste */
        isle.hotel.clear();
        ServerLevel level = getLevel();
        BlockPos origin = originOf(isle);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Sweeps 81 by 81 columns over 101 layers, about 662 thousand positions, writing only
        // where a block is not air.
        for (int x = origin.getX() - CLEAR_RADIUS; x <= origin.getX() + CLEAR_RADIUS; x++) {
            for (int z = origin.getZ() - CLEAR_RADIUS; z <= origin.getZ() + CLEAR_RADIUS; z++) {
                level.getChunk(x >> 4, z >> 4); // charge le chunk si besoin
                for (int y = CLEAR_MIN_Y; y <= CLEAR_MAX_Y; y++) {
                    cursor.set(x, y, z);
                    // 2 | 16 : prévient les clients, sans mise à jour de forme des voisins
                    if (!level.getBlockState(cursor).isAir()) level.setBlock(cursor, Blocks.AIR.defaultBlockState(), 2 | 16);
                }
            }
        }
        /* Vide aussi les entités non-joueur dans la parcelle (mobs) */
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                origin.getX() - CLEAR_RADIUS, CLEAR_MIN_Y, origin.getZ() - CLEAR_RADIUS,
                origin.getX() + CLEAR_RADIUS + 1, CLEAR_MAX_Y + 1, origin.getZ() + CLEAR_RADIUS + 1);
        // The box extends one block past the radius and the top layer to include the last column
        // and the last cleared layer. Players are left where they stand.
        for (net.minecraft.world.entity.Entity e : level.getEntities((net.minecraft.world.entity.Entity) null, box, ent -> !(ent instanceof net.minecraft.world.entity.player.Player))) {
            e.discard();
        }
        // The origin at y 100 lies inside the cleared range, so the bedrock base and grass block
        // must be placed after the sweep.
        level.setBlockAndUpdate(origin.below(), Blocks.BEDROCK.defaultBlockState());
        level.setBlockAndUpdate(origin, Blocks.GRASS_BLOCK.defaultBlockState());
        save();
    }

    /** Téléporte vers des coordonnées sauvées, dans le monde des îles. */
    public void teleportToCoords(ServerPlayer sp, double[] c) {
        // c holds x, y and z; containing floors them to a block and teleport re-centres on it, so
        // saved fractions of x and z are dropped.
        teleport(sp, BlockPos.containing(c[0], c[1], c[2]));
    }

    /** Transfère la propriété de l'île de oldOwner vers newOwner, qui perd son île éventuelle. */
    public void transferIsland(UUID oldOwner, UUID newOwner) {
        // Taking the island out under the old key first means a transfer to the same owner just
        // puts it back. Any island the new owner already had leaves both maps, and the moved
        // island keeps its index and so its cell.
        WorldData.Island isle = data.islands.remove(oldOwner);
        if (isle == null) return;
        WorldData.Island old = data.islands.remove(newOwner);
        isle.owner = newOwner;
        isle.trusted.remove(newOwner);
        data.islands.put(newOwner, isle);
        if (old != null) islandsByKey.remove(gridKey(indexToGrid(old.index)));
        islandsByKey.put(gridKey(indexToGrid(isle.index)), isle);
    }

    public boolean canModifyAt(ServerPlayer sp, BlockPos pos) {
        // Creative mode bypasses protection; otherwise any position outside every island's matched
        // square, including the gaps between islands, is refused.
        if (sp.isCreative()) return true;
        WorldData.Island isle = islandAt(pos);
        return isle != null && isMember(sp.getUUID(), isle);
    }

    /* ---------- Monnaie ---------- */

    public long getCoins(UUID uuid) { return data.coins.getOrDefault(uuid, SettingsConfig.startCoins); }
    public long getGems(UUID uuid) { return data.gems.getOrDefault(uuid, SettingsConfig.startGems); }
    /**
     * Absent balances start from the configured default, and results are clamped at zero: 50 coins
     * plus -80 stores 0.
     */
    public void addCoins(UUID uuid, long amount) { data.coins.put(uuid, Math.max(0, getCoins(uuid) + amount)); }
    public void addGems(UUID uuid, long amount) { data.gems.put(uuid, Math.max(0, getGems(uuid) + amount)); }

    /* ---------- Cycle de vie des îles ---------- */

    public WorldData.Island getIsland(UUID owner) { return data.islands.get(owner); }

    public WorldData.Island createIsland(UUID owner) {
        WorldData.Island isle = new WorldData.Island();
        isle.owner = owner;
        // The counter only ever increments, so cells of deleted islands are not handed out again.
        isle.index = data.nextIndex++;
        data.islands.put(owner, isle);
        islandsByKey.put(gridKey(indexToGrid(isle.index)), isle);
        ServerLevel level = getLevel();
        BlockPos origin = originOf(isle);
        level.setBlockAndUpdate(origin.below(), Blocks.BEDROCK.defaultBlockState());
        level.setBlockAndUpdate(origin, Blocks.GRASS_BLOCK.defaultBlockState());
        save();
        return isle;
    }

    /**
     * Construit la plateforme du spawn une seule fois : rien n'est fait si la dalle existe déjà.
     */
    public void buildSpawn() {
        ServerLevel level = getLevel();
        if (level == null) return;
        // The centre block doubles as the built marker: the sea lantern placed last makes later
        // calls return early.
        BlockPos origin = new BlockPos(0, 99, 0); // dalle juste sous le point de spawn (y 100)
        level.getChunk(origin);
        if (!level.getBlockState(origin).isAir()) return; // déjà construite
        for (int x = -15; x <= 15; x++) {
            for (int z = -15; z <= 15; z++) {
                // A 31 by 31 slab from -15 to 15. The outer ring is quartz and the inside
                // alternates by the parity of |x|+|z|, so (1,0) is andesite and (1,1) stone
                // bricks.
                boolean border = Math.abs(x) == 15 || Math.abs(z) == 15;
                level.setBlockAndUpdate(new BlockPos(x, 99, z), border ? Blocks.SMOOTH_QUARTZ.defaultBlockState()
                        : ((Math.abs(x) + Math.abs(z)) % 2 == 0 ? Blocks.STONE_BRICKS.defaultBlockState() : Blocks.POLISHED_ANDESITE.defaultBlockState()));
            }
        }
        level.setBlockAndUpdate(new BlockPos(0, 99, 0), Blocks.SEA_LANTERN.defaultBlockState()); // lanterne au centre
    }

    public void teleportToSpawn(ServerPlayer sp) {
        // Arrives at y 100, standing on the slab built at y 99.
        teleport(sp, new BlockPos(0, 100, 0));
    }

    public void teleportToIsland(ServerPlayer sp, WorldData.Island isle) {
        // Lands one block above the origin, on top of the grass starting block.
        teleport(sp, originOf(isle).above());
    }

    private void teleport(ServerPlayer sp, BlockPos pos) {
        ServerLevel level = getLevel();
        level.getChunk(pos);
        // Loads the target chunk first, then moves the player to the block centre in the islands
        // dimension, keeping yaw and setting pitch to 0. Resetting fall distance afterwards stops
        // the move from counting toward fall damage.
        sp.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, Set.of(), sp.getYRot(), 0, true);
        sp.resetFallDistance();
    }
}
