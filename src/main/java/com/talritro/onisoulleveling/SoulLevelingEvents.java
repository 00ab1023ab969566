/*
 * Keeps a per-player soul level from 1 to 50, the XP banked toward the next level and a lifetime
 * XP total in each player's persistent data, and turns the level into attribute modifiers. The
 * Forge handlers normalize the data and reapply stats and the world-tier armor modifier on login,
 * on respawn and every 100 ticks. They copy the three values across a death clone and award XP
 * when a survival player kills something. addXp and recheckLevelUps both hand banked XP to
 * consumeXpOverflow, which converts it into levels using SoulMath's curve and the server's
 * WorldTierData; stats are then reapplied.
 */
package com.talritro.onisoulleveling;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The handlers are instance methods, so it is an instance of this class that gets registered on
 * the Forge event bus, while the static helpers are called directly.
 */
final class SoulLevelingEvents {
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players go on; other entities return at once.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ensureData(player);
        applyStats(player);
        // force=true rebuilds the armor modifier even when the stored last-applied tier matches
        // the current one.
        WorldTier.applyToPlayer(player, true);
    }

    @SubscribeEvent
    public void onPlayerRespawned(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The respawned player is a new entity, so its modifiers are rebuilt here from the values
        // onPlayerClone copied across.
        ensureData(player);
        applyStats(player);
        WorldTier.applyToPlayer(player, true);
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // Only clones caused by a death copy the three values here.
        if (!event.isWasDeath()) return;

        CompoundTag oldData = event.getOriginal().getPersistentData();
        CompoundTag newData = event.getEntity().getPersistentData();

        // Values are copied as read, without checks; the respawn handler's ensureData later brings
        // them back into range.
        newData.m_128405_("oniLevel", oldData.m_128451_("oniLevel"));
        newData.m_128405_("oniXp", oldData.m_128451_("oniXp"));
        newData.m_128405_("oniTotalXp", oldData.m_128451_("oniTotalXp"));
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player tick events fire in more than one phase, and this keeps the work to the END phase
        // of each tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Refresh stats and world tier every 100 ticks
        if (player.f_19797_ % 100 == 0) {
            ensureData(player);
            applyStats(player);
            // force=false lets applyToPlayer return early when neither the tier nor the penalty
            // state has changed, so the periodic check is cheap.
            WorldTier.applyToPlayer(player, false);
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // The damage source's credited entity must be a server player; kills by anything else
        // grant nothing.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (!EntityFilters.isSurvivalPlayer(player)) return;

        LivingEntity target = event.getEntity();
        // When xpForKill returns 0, applyWorldTierXp also returns 0, and addXp then returns at its
        // amount <= 0 check without touching data.
        int gained = applyWorldTierXp(player.m_20194_(), xpForKill(target));
        addXp(player, gained, true);
    }

    /**
     * Normalizes the three tag values and writes all three back, so later reads always find them
     * in range. For example, a stored level of 73 becomes 50 with XP 0, and an XP of -4 becomes 0.
     */
    static void ensureData(Player player) {
        CompoundTag data = player.getPersistentData();

        // When the first check fails, the level defaults to 1; a present value is clamped into
        // 1..50, so a stored 0 becomes 1.
        int level = SoulMath.clamp(data.m_128441_("oniLevel") ? data.m_128451_("oniLevel") : 1, 1, 50);
        int xp = Math.max(0, data.m_128451_("oniXp"));
        int totalXp = Math.max(0, data.m_128451_("oniTotalXp"));

        // After the clamp, level cannot go above 50, so this block only zeroes banked XP at the
        // cap; lifetime XP is kept.
        if (level >= 50) {
            level = 50;
            xp = 0;
        }

        data.m_128405_("oniLevel", level);
        data.m_128405_("oniXp", xp);
        data.m_128405_("oniTotalXp", totalXp);
    }

    /**
     * level, xp and totalXp each normalize first, so callers never read an out-of-range value.
     */
    static int level(Player player) {
        ensureData(player);
        return player.getPersistentData().m_128451_("oniLevel");
    }

    static int xp(Player player) {
        ensureData(player);
        return player.getPersistentData().m_128451_("oniXp");
    }

    static int totalXp(Player player) {
        ensureData(player);
        return player.getPersistentData().m_128451_("oniTotalXp");
    }

    /**
     * Health and damage bonuses are flat additions, while speed multiplies the total by
     * speedPercent/100, so 4% becomes 0.04. Each modifier is removed by UUID before it is added
     * again, so repeated calls never stack.
     */
    static void applyStats(ServerPlayer player) {
        ensureData(player);

        int level = level(player);
        WorldTierData settings = WorldTierData.get(player.m_20194_());

        addOrRemoveModifier(
                player.m_21051_(Attributes.f_22276_),
                SoulConfig.LEVEL_HEALTH_UUID,
                "Oni Level Health",
                SoulMath.healthBonus(level, settings),
                AttributeModifier.Operation.ADDITION
        );

        addOrRemoveModifier(
                player.m_21051_(Attributes.f_22281_),
                SoulConfig.LEVEL_DAMAGE_UUID,
                "Oni Level Damage",
                SoulMath.damageBonus(level, settings),
                AttributeModifier.Operation.ADDITION
        );

        addOrRemoveModifier(
                player.m_21051_(Attributes.f_22279_),
                SoulConfig.LEVEL_SPEED_UUID,
                "Oni Level Speed",
                SoulMath.speedMultiplier(level, settings),
                AttributeModifier.Operation.MULTIPLY_TOTAL
        );

        // Lowering the level, for example through reset or setLevel, shrinks max health, so
        // current health is clamped down to match.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    static void applyStatsToAll(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            applyStats(player);
        }
    }

    /**
     * Turns already banked XP into levels under the current curve settings; levels only ever rise
     * here, because consumeXpOverflow never lowers a level.
     */
    static void recheckLevelUpsToAll(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            recheckLevelUps(player);
        }
    }

    /**
     * Returns the number of levels gained; a zero or negative amount returns 0 and leaves the data
     * untouched.
     */
    static int addXp(ServerPlayer player, int amount, boolean showFeedback) {
        if (amount <= 0) return 0;

        ensureData(player);
        CompoundTag data = player.getPersistentData();
        int level = data.m_128451_("oniLevel");
        WorldTierData settings = WorldTierData.get(player.m_20194_());

        // At the cap, gained XP is discarded and the lifetime total does not grow.
        if (level >= 50) {
            data.m_128405_("oniLevel", 50);
            data.m_128405_("oniXp", 0);
            return 0;
        }

        data.m_128405_("oniXp", data.m_128451_("oniXp") + amount);
        data.m_128405_("oniTotalXp", data.m_128451_("oniTotalXp") + amount);

        int startingLevel = level;
        // Can raise the level several times in one call. With a configured total of 100000, level
        // 1 with 250 XP pays 102 to reach level 2, then 109 to reach level 3, leaving 39, so
        // levelsGained is 2.
        consumeXpOverflow(data, settings);

        int levelsGained = data.m_128451_("oniLevel") - startingLevel;

        // Stats are applied before rewardLevelUp, so its health restore fills up to the new,
        // larger max health.
        applyStats(player);

        // One reward and one pair of messages are sent however many levels were gained in this
        // call.
        if (levelsGained > 0) {
            rewardLevelUp(player);
            player.m_5661_(
                    Component.m_237113_("Level Up! Level " + data.m_128451_("oniLevel")).m_130940_(ChatFormatting.GOLD),
                    true
            );
            player.m_213846_(
                    Component.m_237113_("Soul Level increased to " + data.m_128451_("oniLevel") + ".").m_130940_(ChatFormatting.GOLD)
            );
        } else if (showFeedback) {
            // needed is 0 only at level 50, because xpNeeded returns at least 1 below the cap, and
            // that case shows MAX.
            int needed = SoulMath.xpNeeded(data.m_128451_("oniLevel"), settings);
            String xpText = needed > 0 ? data.m_128451_("oniXp") + "/" + needed : "MAX";
            player.m_5661_(
                    Component.m_237113_("+" + amount + " XP | Level " + data.m_128451_("oniLevel") + " | " + xpText)
                            .m_130940_(ChatFormatting.AQUA),
                    true
            );
        }

        return levelsGained;
    }

    /**
     * Unlike addXp, a level-up found here gives no reward, only a chat message.
     */
    private static void recheckLevelUps(ServerPlayer player) {
        ensureData(player);
        CompoundTag data = player.getPersistentData();
        int startingLevel = data.m_128451_("oniLevel");

        consumeXpOverflow(data, WorldTierData.get(player.m_20194_()));
        applyStats(player);

        int levelsGained = data.m_128451_("oniLevel") - startingLevel;
        if (levelsGained > 0) {
            player.m_213846_(
                    Component.m_237113_("Soul Level increased to " + data.m_128451_("oniLevel") + " after XP curve update.")
                            .m_130940_(ChatFormatting.GOLD)
            );
        }
    }

    /**
     * Pays the cost of each level out of banked XP until the XP falls short or level 50 is
     * reached. The needed <= 0 check guards against a curve that yields no cost.
     */
    private static void consumeXpOverflow(CompoundTag data, WorldTierData settings) {
        int level = data.m_128451_("oniLevel");
        while (level < 50) {
            int needed = SoulMath.xpNeeded(level, settings);
            if (needed <= 0 || data.m_128451_("oniXp") < needed) break;

            data.m_128405_("oniXp", data.m_128451_("oniXp") - needed);
            level++;
            data.m_128405_("oniLevel", level);
        }

        // This also covers data that was already at level 50 on entry, zeroing its XP.
        if (level >= 50) {
            data.m_128405_("oniLevel", 50);
            data.m_128405_("oniXp", 0);
        }
    }

    /**
     * Banked XP is dropped and lifetime XP kept, and setLevel gives no level-up reward. applyStats
     * clamps health if the new level lowers max health.
     */
    static void setLevel(ServerPlayer player, int targetLevel) {
        int level = SoulMath.clamp(targetLevel, 1, 50);
        CompoundTag data = player.getPersistentData();
        data.m_128405_("oniLevel", level);
        data.m_128405_("oniXp", 0);
        data.m_128405_("oniTotalXp", Math.max(0, data.m_128451_("oniTotalXp")));
        applyStats(player);
        player.m_213846_(Component.m_237113_("Soul Level set to " + level + ".").m_130940_(ChatFormatting.GOLD));
    }

    /**
     * Unlike setLevel, this clears lifetime XP as well.
     */
    static void reset(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128405_("oniLevel", 1);
        data.m_128405_("oniXp", 0);
        data.m_128405_("oniTotalXp", 0);
        applyStats(player);
        player.m_213846_(Component.m_237113_("Soul Level reset.").m_130940_(ChatFormatting.GRAY));
    }

    /**
     * The viewer and target may be different players; the header adds the target's name only when
     * they are not the same object.
     */
    static void showStats(ServerPlayer viewer, ServerPlayer target) {
        ensureData(target);
        int level = level(target);
        WorldTierData settings = WorldTierData.get(target.m_20194_());
        int needed = SoulMath.xpNeeded(level, settings);

        viewer.m_213846_(Component.m_237113_("Soul Level Stats" + (viewer == target ? "" : " - " + target.m_6302_())).m_130940_(ChatFormatting.AQUA));
        viewer.m_213846_(Component.m_237113_("Level: " + level + "/50").m_130940_(ChatFormatting.GOLD));
        viewer.m_213846_(Component.m_237113_(needed > 0 ? "XP: " + xp(target) + "/" + needed : "XP: MAX").m_130940_(ChatFormatting.GRAY));
        viewer.m_213846_(Component.m_237113_("Total XP: " + totalXp(target)).m_130940_(ChatFormatting.GRAY));
        viewer.m_213846_(Component.m_237113_("Health Bonus: +" + SoulMath.statText(SoulMath.healthBonus(level, settings))).m_130940_(ChatFormatting.GREEN));
        viewer.m_213846_(Component.m_237113_("Damage Bonus: +" + SoulMath.statText(SoulMath.damageBonus(level, settings))).m_130940_(ChatFormatting.RED));
        viewer.m_213846_(Component.m_237113_("Speed Bonus: +" + SoulMath.statText(SoulMath.speedPercent(level, settings)) + "%").m_130940_(ChatFormatting.AQUA));
    }

    /**
     * The soulfire tag returns a flat 500 before canGrantXp is checked; the tier multiplier still
     * applies later, giving 700 at tier 4. Otherwise, a max health of 20 gives 10+2 = 12, 100
     * gives 10+10+40 = 60, and 300 gives 10+30+40+150 = 230, with 75 more for the elite tag.
     */
    private static int xpForKill(LivingEntity entity) {
        if (entity.m_19880_().contains("oni_soulfire_wither_skeleton")) {
            return 500;
        }

        if (!EntityFilters.canGrantXp(entity)) return 0;

        float maxHealth = entity.m_21233_();

        int xp = 10 + (int) Math.floor(maxHealth / 10.0F);
        if (maxHealth >= 80.0F) xp += 40;
        if (maxHealth >= 200.0F) xp += 150;
        if (entity.m_19880_().contains("oni_elite_mob")) xp += 75;

        // Sets the floor for any kill that passes the filter at 10.
        return Math.max(10, xp);
    }

    /**
     * Tiers 1 to 4 add 10% per tier, and any other value gives 1.0. Base 12 at tier 3 is 12*1.3 =
     * 15.6, which floors to 15. A positive base always yields at least 1.
     */
    private static int applyWorldTierXp(MinecraftServer server, int base) {
        if (server == null || base <= 0) return 0;

        int tier = WorldTierData.get(server).getTier();
        double multiplier = switch (tier) {
            case 1 -> 1.10D;
            case 2 -> 1.20D;
            case 3 -> 1.30D;
            case 4 -> 1.40D;
            default -> 1.00D;
        };

        return Math.max(1, (int) Math.floor(base * multiplier));
    }

    /**
     * Repairs armor first, then restores health to max, then plays particles and sounds and sends
     * one message that reports the repair count.
     */
    private static void rewardLevelUp(ServerPlayer player) {
        int repairedItems = repairEquippedArmor(player);
        player.m_21153_(player.m_21233_());

        ServerLevel level = player.m_284548_();
        level.m_8767_(
                ParticleTypes.f_123750_,
                player.m_20185_(),
                player.m_20186_() + 1.2D,
                player.m_20189_(),
                16,
                0.35D,
                0.45D,
                0.35D,
                0.02D
        );
        level.m_8767_(
                ParticleTypes.f_123745_,
                player.m_20185_(),
                player.m_20186_() + 1.0D,
                player.m_20189_(),
                80,
                0.55D,
                0.8D,
                0.55D,
                0.08D
        );
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8F, 0.9F);

        // The second sound plays only when something was repaired, and the message adds an s for
        // more than one piece.
        if (repairedItems > 0) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11671_, SoundSource.PLAYERS, 0.35F, 1.45F);
            player.m_213846_(
                    Component.m_237113_("Level up reward: health restored and " + repairedItems + " armor piece"
                            + (repairedItems == 1 ? "" : "s") + " repaired.").m_130940_(ChatFormatting.GREEN)
            );
        } else {
            player.m_213846_(
                    Component.m_237113_("Level up reward: health restored.").m_130940_(ChatFormatting.GREEN)
            );
        }
    }

    /**
     * Checks the four armor slots; only stacks that pass all three checks are reset to 0 and
     * counted, and that count is what the reward message reports.
     */
    private static int repairEquippedArmor(ServerPlayer player) {
        int repaired = 0;

        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            ItemStack stack = player.m_6844_(slot);
            if (stack.m_41619_() || !stack.m_41763_() || stack.m_41773_() <= 0) {
                continue;
            }

            stack.m_41721_(0);
            repaired++;
        }

        return repaired;
    }

    /**
     * The old modifier with this UUID is always removed, and a new one is added only for a
     * positive amount, so a zero bonus leaves no modifier. A missing attribute does nothing.
     */
    private static void addOrRemoveModifier(AttributeInstance attribute, UUID uuid, String name, double amount, AttributeModifier.Operation operation) {
        if (attribute == null) return;

        attribute.m_22120_(uuid);

        if (amount > 0.0D) {
            attribute.m_22125_(new AttributeModifier(uuid, name, amount, operation));
        }
    }
}
