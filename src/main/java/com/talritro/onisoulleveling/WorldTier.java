/*
 * Reads and sets the server-wide world tier stored in WorldTierData, using OniServerConfig's
 * initial tier when there is no server, and applies a per-tier armor multiplier to players.
 * applyToPlayer records in each player's persistent data the last tier applied and whether the
 * penalty is present, so unforced calls skip players whose state is unchanged. set forces a
 * rebuild for every online player and broadcasts the result. Text helpers describe the penalty and
 * each tier's gear settings.
 */
package com.talritro.onisoulleveling;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

final class WorldTier {
    static int get(MinecraftServer server) {
        return server == null ? OniServerConfig.initialWorldTier() : WorldTierData.get(server).getTier();
    }

    static int set(MinecraftServer server, int tier) {
        if (server == null) return OniServerConfig.initialWorldTier();

        WorldTierData data = WorldTierData.get(server);
        // The value setTier returns, not the requested tier, is what gets broadcast and returned.
        int targetTier = data.setTier(tier);

        applyAll(server, true);
        server.m_6846_().m_240416_(
                Component.m_237113_("World Tier set to " + targetTier + ". " + penaltyText(targetTier))
                        .m_130940_(ChatFormatting.GOLD),
                false
        );

        return targetTier;
    }

    static void applyAll(MinecraftServer server, boolean force) {
        if (server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            applyToPlayer(player, force);
        }
    }

    static void applyToPlayer(ServerPlayer player, boolean force) {
        if (player == null || player.m_20194_() == null) return;

        int tier = get(player.m_20194_());
        int lastTier = player.getPersistentData().m_128451_("oniWorldTierLastApplied");
        boolean penaltyApplied = player.getPersistentData().m_128471_("oniWorldTierArmorPenaltyApplied");
        boolean needsPenalty = SoulMath.worldTierArmorPenalty(tier) < 0.0D;

        // An unforced call skips only when the stored tier matches and the stored penalty flag
        // matches whether this tier needs a penalty.
        if (!force && lastTier == tier && penaltyApplied == needsPenalty) return;

        AttributeInstance instance = player.m_21051_(Attributes.f_22284_);
        if (instance == null) return;

        // Removing first keeps modifiers from stacking and also drops the penalty when the new
        // tier has none.
        instance.m_22120_(SoulConfig.WORLD_TIER_ARMOR_UUID);

        double penalty = SoulMath.worldTierArmorPenalty(tier);
        // A negative MULTIPLY_TOTAL amount such as -0.25 scales total armor by 0.75.
        if (penalty < 0.0D) {
            instance.m_22125_(new AttributeModifier(
                    SoulConfig.WORLD_TIER_ARMOR_UUID,
                    "oni_world_tier_armor_penalty",
                    penalty,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
            ));
            player.getPersistentData().m_128379_("oniWorldTierArmorPenaltyApplied", true);
        } else {
            player.getPersistentData().m_128379_("oniWorldTierArmorPenaltyApplied", false);
        }

        player.getPersistentData().m_128405_("oniWorldTierLastApplied", tier);
    }

    static String penaltyText(int tier) {
        // A penalty of -0.25 rounds to 25, which gives "reduced by 25%".
        int percent = (int) Math.round(Math.abs(SoulMath.worldTierArmorPenalty(tier)) * 100.0D);
        return percent <= 0 ? "Player armor penalty removed." : "Player armor reduced by " + percent + "%.";
    }

    /**
     * Without a server, the config defaults are shown instead of the per-world settings.
     */
    static String gearText(MinecraftServer server, int tier) {
        if (server == null) {
            return "WT" + tier + " armor=" + defaultArmorSettingText(tier) + ", weapon=" + OniServerConfig.defaultWeaponForTier(tier) + ".";
        }

        WorldTierData data = WorldTierData.get(server);
        return "WT" + tier + " armor=" + data.getArmorSettingText(tier) + ", weapon=" + data.getWeaponSetting(tier) + ".";
    }

    static String allGearText(MinecraftServer server) {
        StringBuilder builder = new StringBuilder();
        // Joins tiers 1 to 4 with "; " between them.
        for (int tier = 1; tier <= 4; tier++) {
            if (builder.length() > 0) builder.append("; ");
            builder.append(gearText(server, tier));
        }
        return builder.toString();
    }

    private WorldTier() {
    }

    private static String defaultArmorSettingText(int tier) {
        return OniServerConfig.defaultArmorForTier(tier) + (OniServerConfig.defaultArmorRandomizedForTier(tier) ? " randomize" : "");
    }
}
