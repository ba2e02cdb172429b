package fr.garrinia.oneblock;

import fr.garrinia.oneblock.b.WorldData;
import fr.garrinia.oneblock.config.SettingsConfig;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Cycle de casse du bloc d'île (drops, comptage, remplacement, particules) et effets ambiants. */
public final class BlockBreakHandler {
    private static final Random RANDOM = new Random();
    private final IslandManager game;
    private int tickCount;

    /** Particule ambiante : poussière dorée des bords du bloc. */
    private static final DustParticleOptions DUST = new DustParticleOptions(0xFFC83C, 0.55f);

    public BlockBreakHandler(IslandManager game) {
        this.game = game;
    }

    public void breakBlock(ServerPlayer player, WorldData.Island isle) {
        ServerLevel level = game.getLevel();
        BlockPos pos = game.originOf(isle);
        BlockState state = level.getBlockState(pos);
        // An air spot only gets a new block: no break is counted and nothing drops.
        if (state.isAir()) {
            this.placeIslandBlock(level, isle);
            return;
        }

        // Drops comme en survie : loot-table complète, fortune/soie incluses, consommation de durabilité
        ItemStack tool = player.getMainHandItem();
        // In creative mode nothing drops and the tool is not worn.
        if (!player.isCreative()) {
            boolean toolOk = !state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state);
            if (!toolOk) {
                player.sendSystemMessage(Component.literal("§cIl te faut le bon outil pour récupérer ce bloc."), true);
            }
            // La durabilité de l'outil est consommée même avec le mauvais outil (comme en survie)
            List<ItemStack> drops = toolOk ? Block.getDrops(state, level, pos, null, player, tool) : List.of();
            for (ItemStack drop : drops) {
                // Drops spawn above the block because the spot is refilled with a new block later
                // in this same call.
                ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1.1,
                        pos.getZ() + 0.5, drop.copy(), 0.0, 0.0, 0.0);
                // A delay of 0 lets the player pick the drops up immediately.
                item.setPickUpDelay(0);
                level.addFreshEntity(item);
            }
            tool.mineBlock(level, state, pos, player); // descend la durabilité selon le bloc miné
        }
        level.levelEvent(2001, pos, Block.getId(state));

        // The phase is read before and after the increment, so the break that reaches a phase's
        // start triggers the effects. With the default phases, going from 299 to 300 breaks moves
        // from "plains" to "underground".
        PhaseRegistry.Phase previous = PhaseRegistry.phaseForBroken(isle.broken);
        isle.broken++;
        PhaseRegistry.Phase current = PhaseRegistry.phaseForBroken(isle.broken);
        // The block is placed after the increment so it is drawn from the phase just reached.
        this.placeIslandBlock(level, isle);

        spawnBreakParticles(level, pos);
        if (current != previous) {
            spawnPhaseParticles(level, pos, current);
        }
        // Statistique de casse, avec l'identifiant du bloc cassé
        QuestManager.addStat(player, 1L, "oneblock",
                "oneblock:" + BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath());
        // current comes from the same list, so its index is its position in ascending start order.
        QuestManager.setPhase(player, PhaseRegistry.getPhases().indexOf(current));
    }

    /** La casse elle-même : nuage + flash critique, léger et fréquent. */
    private void spawnBreakParticles(ServerLevel level, BlockPos pos) {
        double cx = pos.getX() + 0.5, cy = pos.getY() + 0.6, cz = pos.getZ() + 0.5;
        level.sendParticles(ParticleTypes.CLOUD, cx, cy, cz, 10, 0.35, 0.25, 0.35, 0.06);
        level.sendParticles(ParticleTypes.CRIT, cx, cy, cz, 24, 0.5, 0.4, 0.5, 0.45);
        level.sendParticles(ParticleTypes.ENCHANTED_HIT, cx, cy, cz, 12, 0.45, 0.35, 0.45, 0.3);
    }

    /** Le moment fort : changement de phase — gerbe dorée, feu d'artifice, cyclone, son,
     *  et titre pour les joueurs à moins de 64 blocs. */
    private void spawnPhaseParticles(ServerLevel level, BlockPos pos, PhaseRegistry.Phase phase) {
        double cx = pos.getX() + 0.5, cy = pos.getY() + 1.0, cz = pos.getZ() + 0.5;
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, cx, cy, cz, 160, 1.4, 1.4, 1.4, 0.55);
        level.sendParticles(ParticleTypes.FIREWORK, cx, cy + 0.3, cz, 120, 1.0, 1.6, 1.0, 0.22);
        level.sendParticles(ParticleTypes.END_ROD, cx, cy, cz, 70, 0.5, 2.0, 0.5, 0.12);
        level.sendParticles(ParticleTypes.EXPLOSION, cx, cy + 0.5, cz, 3, 0.5, 0.4, 0.5, 0.0);
        level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);

        // Titre avec apparition, maintien et disparition pour les joueurs proches
        for (ServerPlayer p : level.players()) {
            // The squared distance is compared with 64 * 64 = 4096, so no square root is needed.
            if (p.blockPosition().distSqr(pos) <= 64 * 64) {
                // The values are ticks: 10 fade in, 50 hold, 20 fade out, which is 0.5 s, 2.5 s
                // and 1 s at 20 ticks per second.
                p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 20));
                p.connection.send(new ClientboundSetTitleTextPacket(Component.literal("✦ " + phase.displayName() + " ✦")
                        .withStyle(style -> style.withColor(0xFFD76A).withBold(true))));
                p.connection.send(new ClientboundSetSubtitleTextPacket(
                        Component.literal("Nouvelle phase débloquée !")
                                .withStyle(style -> style.withColor(0xFFFFFF))));
            }
        }
    }

    public void tick() {
        this.tickCount++;
        ServerLevel level = game.getLevel();
        // Ticks are still counted while the level is null.
        if (level == null) return;

        // Effets ambiants autour des îles, tous les 8 ticks
        if (this.tickCount % 8 == 0) {
            this.spawnAmbientParticles(level);
        }

        // The refill check below runs only once every 20 ticks.
        if (this.tickCount % 20 != 0) return;

        // Filet de sécurité : replace un bloc vide uniquement si le chunk est chargé
        for (WorldData.Island isle : game.data.islands.values()) {
            BlockPos pos = game.originOf(isle);
            // Islands in unloaded chunks are skipped, so their block is neither read nor replaced.
            if (!level.hasChunkAt(pos)) continue;
            if (level.getBlockState(pos).isAir()) {
                this.placeIslandBlock(level, isle);
            }
        }
    }

    /** Poussière d'arêtes autour des îles à moins de 40 blocs. Chaque particule est envoyée
     *  au joueur concerné uniquement. */
    private void spawnAmbientParticles(ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            for (WorldData.Island isle : game.data.islands.values()) {
                BlockPos pos = game.originOf(isle);
                // Only islands within 40 blocks (1600 squared) of this player are considered.
                if (player.blockPosition().distSqr(pos) > 40 * 40) continue;
                for (int a = 0; a <= 2; a++) {
                    for (int b = 0; b <= 2; b++) {
                        for (int c = 0; c <= 2; c++) {
                            // Ne conserver que les arêtes (au moins 2 coordonnées aux extrêmes)
                            if ((a != 1 ? 1 : 0) + (b != 1 ? 1 : 0) + (c != 1 ? 1 : 0) < 2) continue;
                            // The offsets -0.02, 0.50 and 1.02 place the points just outside the
                            // block's faces.
                            level.sendParticles(player, DUST, false, false,
                                    pos.getX() - 0.02 + a * 0.52,
                                    pos.getY() - 0.02 + b * 0.52,
                                    pos.getZ() - 0.02 + c * 0.52,
                                    1, 0.0, 0.0, 0.0, 0.0);
                        }
                    }
                }
            }
        }
    }

    /** Place un bloc aléatoire selon la phase courante de l'île, avec parfois un mob de la phase. */
    private void placeIslandBlock(ServerLevel level, WorldData.Island isle) {
        BlockPos pos = game.originOf(isle);
        PhaseRegistry.Phase phase = PhaseRegistry.phaseForBroken(isle.broken);
        level.setBlockAndUpdate(pos, phase.pickBlock(RANDOM).defaultBlockState());
        // This is a 1-in-mobChance roll. The mob list is never empty for phases built by
        // PhaseRegistry.
        if (RANDOM.nextInt(SettingsConfig.mobChance) == 0) {
            EntityType<?> mob = phase.mobs().get(RANDOM.nextInt(phase.mobs().size()));
            mob.spawn(level, pos.above(), EntitySpawnReason.NATURAL);
        }
    }
}
