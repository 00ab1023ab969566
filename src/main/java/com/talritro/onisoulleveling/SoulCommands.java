/*
 * Registers the server's text commands for the soul-leveling and world-tier systems, and turns
 * each command path into a call on SoulLevelingEvents, SoulMath, WorldTier, WorldTierData or
 * MobScalingEvents. onRegisterCommands builds four Brigadier trees: oni_stats, oni_level,
 * oni_worldtier and oni_mobscale. Each executes handler reads its arguments from the
 * CommandContext and fetches the server's WorldTierData where it needs stored settings. It then
 * changes or reads that state and answers the command source with a coloured chat line. Handlers
 * return an int that becomes the command's result, often a count, level or tier rather than a
 * plain 1. Setters that can reject input catch IllegalArgumentException, send its message back as
 * a failure and return 0.
 */
package com.talritro.onisoulleveling;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds no fields, so every handler works only from the command context and the shared stores it
 * calls into. Whether a handler is static makes no difference to how it is routed, because the
 * tree reaches each one through a lambda or method reference.
 */
final class SoulCommands {
    /**
     * Runs on each RegisterCommandsEvent and adds all four command trees to the event's
     * dispatcher. It is an instance method, so the object itself has to be registered on the event
     * bus for Forge to call it.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // With no argument the command shows the caller's own stats. The target form sits behind
        // the same requires check with argument 2 that guards every other privileged branch. Both
        // forms still resolve the viewer through sourcePlayer, so both need a source that resolves
        // to a player.
        event.getDispatcher().register(Commands.m_82127_("oni_stats")
            .executes(context -> showStats(context, sourcePlayer(context)))
            .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                .requires(source -> source.m_6761_(2))
                .executes(context -> showStats(context, EntityArgument.m_91474_(context, "target")))));

        // The get branch is open to everyone for the caller's own level, and only its target form
        // is gated. The addxp, set, reset and scaling branches are gated as a whole. Brigadier
        // enforces the bounds before any handler runs: amount must be at least 1, level must be
        // within 1 to 50, the three scaling doubles must not be negative, and total_xp must be at
        // least 49. The bare scaling literal reports the current values, and scaling reset
        // restores the defaults.
        event.getDispatcher().register(Commands.m_82127_("oni_level")
            .then(Commands.m_82127_("get")
                .executes(context -> reportLevel(context, sourcePlayer(context)))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                    .requires(source -> source.m_6761_(2))
                    .executes(context -> reportLevel(context, EntityArgument.m_91474_(context, "target")))))
            .then(Commands.m_82127_("addxp")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                    .executes(context -> addXp(context, sourcePlayer(context)))
                    .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(context -> addXp(context, EntityArgument.m_91474_(context, "target"))))))
            .then(Commands.m_82127_("set")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("level", IntegerArgumentType.integer(1, 50))
                    .executes(context -> setLevel(context, sourcePlayer(context)))
                    .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(context -> setLevel(context, EntityArgument.m_91474_(context, "target"))))))
            .then(Commands.m_82127_("reset")
                .requires(source -> source.m_6761_(2))
                .executes(context -> reset(context, sourcePlayer(context)))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                    .executes(context -> reset(context, EntityArgument.m_91474_(context, "target")))))
            .then(Commands.m_82127_("scaling")
                .requires(source -> source.m_6761_(2))
                .executes(this::reportPlayerScaling)
                .then(Commands.m_82127_("health")
                    .then(Commands.m_82129_("level50_bonus", DoubleArgumentType.doubleArg(0.0D))
                        .executes(this::setPlayerScalingHealth)))
                .then(Commands.m_82127_("damage")
                    .then(Commands.m_82129_("level50_bonus", DoubleArgumentType.doubleArg(0.0D))
                        .executes(this::setPlayerScalingDamage)))
                .then(Commands.m_82127_("speed")
                    .then(Commands.m_82129_("level50_percent", DoubleArgumentType.doubleArg(0.0D))
                        .executes(this::setPlayerScalingSpeed)))
                .then(Commands.m_82127_("maxxp")
                    .then(Commands.m_82129_("total_xp", IntegerArgumentType.integer(49))
                        .executes(this::setPlayerScalingMaxXp)))
                .then(Commands.m_82127_("reset")
                    .executes(this::resetPlayerScaling))));

        // The get, armor and weapon report branches have no requires check, so any source can read
        // tier settings. The apply and set branches, and every setting argument, are gated. The
        // tier argument is limited to 1 to 4, which is the same range gearSettingsText walks. Only
        // the armor branch has a randomize tail. Brigadier prefers a matching literal child, so
        // the word tier right after armor or weapon is always read as the tier keyword and never
        // as a setting value.
        event.getDispatcher().register(Commands.m_82127_("oni_worldtier")
            .then(Commands.m_82127_("get")
                .executes(this::reportWorldTier))
            .then(Commands.m_82127_("apply")
                .requires(source -> source.m_6761_(2))
                .executes(this::applyWorldTier))
            .then(Commands.m_82127_("set")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("tier", IntegerArgumentType.integer(1, 4))
                    .executes(this::setWorldTier)))
            .then(Commands.m_82127_("armor")
                .executes(this::reportWorldTierArmor)
                .then(Commands.m_82127_("tier")
                    .then(Commands.m_82129_("tier", IntegerArgumentType.integer(1, 4))
                        .executes(this::reportWorldTierArmorForTier)
                        .then(Commands.m_82129_("setting", StringArgumentType.word())
                            .requires(source -> source.m_6761_(2))
                            .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(WorldTierGear.ARMOR_SUGGESTIONS, builder))
                            .executes(this::setWorldTierArmorForTier)
                            .then(Commands.m_82127_("randomize")
                                .executes(this::setWorldTierArmorForTierRandomized)))))
                .then(Commands.m_82129_("setting", StringArgumentType.word())
                    .requires(source -> source.m_6761_(2))
                    .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(WorldTierGear.ARMOR_SUGGESTIONS, builder))
                    .executes(this::setWorldTierArmorForCurrentTier)
                    .then(Commands.m_82127_("randomize")
                        .executes(this::setWorldTierArmorForCurrentTierRandomized))))
            .then(Commands.m_82127_("weapon")
                .executes(this::reportWorldTierWeapon)
                .then(Commands.m_82127_("tier")
                    .then(Commands.m_82129_("tier", IntegerArgumentType.integer(1, 4))
                        .executes(this::reportWorldTierWeaponForTier)
                        .then(Commands.m_82129_("setting", StringArgumentType.word())
                            .requires(source -> source.m_6761_(2))
                            .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(WorldTierGear.WEAPON_SUGGESTIONS, builder))
                            .executes(this::setWorldTierWeaponForTier))))
                .then(Commands.m_82129_("setting", StringArgumentType.word())
                    .requires(source -> source.m_6761_(2))
                    .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(WorldTierGear.WEAPON_SUGGESTIONS, builder))
                    .executes(this::setWorldTierWeaponForCurrentTier))));

        // Every subtree here is gated. A bare blacklist and blacklist list both list entries. A
        // bare entity_id after blacklist acts as a shortcut for add. Suggestions for add come from
        // every registered entity type. Suggestions for remove are read fresh from the server's
        // stored blacklist each time they are requested, so they only offer ids that are currently
        // listed.
        event.getDispatcher().register(Commands.m_82127_("oni_mobscale")
            .then(Commands.m_82127_("debug")
                .requires(source -> source.m_6761_(2))
                .executes(this::reportMobScaleDebug)
                .then(Commands.m_82127_("on")
                    .executes(context -> setMobScaleDebug(context, true)))
                .then(Commands.m_82127_("off")
                    .executes(context -> setMobScaleDebug(context, false))))
            .then(Commands.m_82127_("bosses")
                .requires(source -> source.m_6761_(2))
                .executes(this::reportBossModes)
                .then(Commands.m_82127_("scaling")
                    .then(Commands.m_82129_("mode", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(WorldTierData.BOSS_MODE_SUGGESTIONS, builder))
                        .executes(this::setBossScalingMode)))
                .then(Commands.m_82127_("elite")
                    .then(Commands.m_82129_("mode", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(WorldTierData.BOSS_MODE_SUGGESTIONS, builder))
                        .executes(this::setBossEliteMode))))
            .then(Commands.m_82127_("blacklist")
                .requires(source -> source.m_6761_(2))
                .executes(this::listMobScaleBlacklist)
                .then(Commands.m_82127_("list")
                    .executes(this::listMobScaleBlacklist))
                .then(Commands.m_82127_("clear")
                    .executes(this::clearMobScaleBlacklist))
                .then(Commands.m_82127_("add")
                    .then(Commands.m_82129_("entity_id", ResourceLocationArgument.m_106984_())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(registeredEntityIds(), builder))
                        .executes(this::addMobScaleBlacklist)))
                .then(Commands.m_82127_("remove")
                    .then(Commands.m_82129_("entity_id", ResourceLocationArgument.m_106984_())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(WorldTierData.get(context.getSource().m_81377_()).mobScaleBlacklist(), builder))
                        .executes(this::removeMobScaleBlacklist)))
                .then(Commands.m_82129_("entity_id", ResourceLocationArgument.m_106984_())
                    .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(registeredEntityIds(), builder))
                    .executes(this::addMobScaleBlacklist))));
    }

    /**
     * Every no-target command form goes through this helper. If the source cannot supply a player,
     * the CommandSyntaxException it declares carries up to Brigadier, which reports the command as
     * failed.
     */
    private static ServerPlayer sourcePlayer(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return context.getSource().m_81375_();
    }

    private static int showStats(CommandContext<CommandSourceStack> context, ServerPlayer target) throws CommandSyntaxException {
        // The viewer always comes from the command source, even when an operator names a different
        // target.
        ServerPlayer viewer = sourcePlayer(context);
        SoulLevelingEvents.showStats(viewer, target);
        return 1;
    }

    private static int reportLevel(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        // Makes sure the target has soul data before the level, xp and total reads below.
        SoulLevelingEvents.ensureData(target);
        int level = SoulLevelingEvents.level(target);
        int xp = SoulLevelingEvents.xp(target);
        // The XP threshold depends on the per-server scaling settings in WorldTierData, so it
        // follows changes made with oni_level scaling maxxp.
        int needed = SoulMath.xpNeeded(level, WorldTierData.get(context.getSource().m_81377_()));
        // A needed value of zero or less is shown as MAX instead of a fraction. For example, a
        // level 12 player with 40 of 150 XP reads "Name: Level 12, XP 40/150, Total …".
        context.getSource().m_288197_(() -> Component.m_237113_(
            target.m_6302_() + ": Level " + level
                + ", XP " + (needed > 0 ? xp + "/" + needed : "MAX")
                + ", Total " + SoulLevelingEvents.totalXp(target)).m_130940_(ChatFormatting.AQUA), false);
        // Returning the level makes it the command's numeric result, for example 12 in the case
        // above.
        return level;
    }

    private static int addXp(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        // Brigadier has already enforced that amount is at least 1, so this handler never sees
        // zero or negative XP.
        int amount = IntegerArgumentType.getInteger(context, "amount");
        SoulLevelingEvents.addXp(target, amount, true);
        context.getSource().m_288197_(() -> Component.m_237113_(
            "Added " + amount + " Soul XP to " + target.m_6302_() + ".").m_130940_(ChatFormatting.GOLD), true);
        // The result equals the XP granted, for example 250 for addxp 250.
        return amount;
    }

    private static int setLevel(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        // The 1 to 50 bound on the argument means setLevel only ever receives an in-range level.
        int level = IntegerArgumentType.getInteger(context, "level");
        SoulLevelingEvents.setLevel(target, level);
        context.getSource().m_288197_(() -> Component.m_237113_(
            "Set " + target.m_6302_() + " to Soul Level " + level + ".").m_130940_(ChatFormatting.GOLD), true);
        // The result is the level that was set.
        return level;
    }

    private static int reset(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        SoulLevelingEvents.reset(target);
        // State-changing handlers like this one pass true as the second feedback argument, while
        // the read-only reports pass false.
        context.getSource().m_288197_(() -> Component.m_237113_(
            "Reset Soul Level for " + target.m_6302_() + ".").m_130940_(ChatFormatting.GRAY), true);
        return 1;
    }

    private int reportPlayerScaling(CommandContext<CommandSourceStack> context) {
        // Reads all four player-scaling values from the same WorldTierData instance, so the line
        // reflects one consistent stored state.
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        context.getSource().m_288197_(() -> Component.m_237113_(
            "Player scaling: level 50 total XP " + data.getTotalXpToLevel50()
                + "; max bonuses health +" + SoulMath.statText(data.getMaxHealthBonusAtLevel50())
                + ", damage +" + SoulMath.statText(data.getMaxDamageBonusAtLevel50())
                + ", speed +" + SoulMath.statText(data.getMaxSpeedBonusPercentAtLevel50()) + "%.")
            .m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    private int setPlayerScalingHealth(CommandContext<CommandSourceStack> context) {
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        // Stores the value and keeps whatever the setter returns. The message below therefore
        // echoes the value actually stored, which may differ from the typed argument.
        double value = data.setMaxHealthBonusAtLevel50(DoubleArgumentType.getDouble(context, "level50_bonus"));
        // This runs after the store so that the stat pass reads the new bonus for every online
        // player.
        SoulLevelingEvents.applyStatsToAll(context.getSource().m_81377_());
        context.getSource().m_288197_(() -> Component.m_237113_(
            "Player level 50 max health bonus set to +" + SoulMath.statText(value) + ". Online players updated.")
            .m_130940_(ChatFormatting.GOLD), true);
        return 1;
    }

    private int setPlayerScalingDamage(CommandContext<CommandSourceStack> context) {
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        // Same store-then-apply order as the health setter, but for the damage bonus at level 50.
        double value = data.setMaxDamageBonusAtLevel50(DoubleArgumentType.getDouble(context, "level50_bonus"));
        SoulLevelingEvents.applyStatsToAll(context.getSource().m_81377_());
        context.getSource().m_288197_(() -> Component.m_237113_(
            "Player level 50 max damage bonus set to +" + SoulMath.statText(value) + ". Online players updated.")
            .m_130940_(ChatFormatting.GOLD), true);
        return 1;
    }

    private int setPlayerScalingSpeed(CommandContext<CommandSourceStack> context) {
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        // The speed value is a percent. The message appends % to it, unlike the health and damage
        // messages.
        double value = data.setMaxSpeedBonusPercentAtLevel50(DoubleArgumentType.getDouble(context, "level50_percent"));
        SoulLevelingEvents.applyStatsToAll(context.getSource().m_81377_());
        context.getSource().m_288197_(() -> Component.m_237113_(
            "Player level 50 max speed bonus set to +" + SoulMath.statText(value) + "%. Online players updated.")
            .m_130940_(ChatFormatting.GOLD), true);
        return 1;
    }

    private int setPlayerScalingMaxXp(CommandContext<CommandSourceStack> context) {
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        // The argument's lower bound of 49 is checked by Brigadier. The setter's return value is
        // what gets reported.
        int value = data.setTotalXpToLevel50(IntegerArgumentType.getInteger(context, "total_xp"));
        // Changing the total XP curve moves the level thresholds, so online players are rechecked
        // for level-ups rather than given new stat bonuses.
        SoulLevelingEvents.recheckLevelUpsToAll(context.getSource().m_81377_());
        context.getSource().m_288197_(() -> Component.m_237113_(
            "Total XP required to reach Soul Level 50 set to " + value + ". Online players rechecked.")
            .m_130940_(ChatFormatting.GOLD), true);
        return 1;
    }

    private int resetPlayerScaling(CommandContext<CommandSourceStack> context) {
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        // Restores all player-scaling values at once, covering both the XP curve and the stat
        // bonuses.
        data.resetPlayerScalingDefaults();
        // The recheck runs before the stat pass, so the stat pass sees any level change the
        // recheck makes.
        SoulLevelingEvents.recheckLevelUpsToAll(context.getSource().m_81377_());
        SoulLevelingEvents.applyStatsToAll(context.getSource().m_81377_());
        context.getSource().m_288197_(() -> Component.m_237113_(
            "Player level scaling reset to configured defaults. Online players updated.").m_130940_(ChatFormatting.GOLD), true);
        return 1;
    }

    private int reportWorldTier(CommandContext<CommandSourceStack> context) {
        // Reads the server's current tier. That value is both shown and returned as the command
        // result.
        int tier = WorldTier.get(context.getSource().m_81377_());
        context.getSource().m_288197_(() -> Component.m_237113_(
            "World Tier " + tier + ". " + WorldTier.penaltyText(tier)
                + " " + WorldTier.gearText(context.getSource().m_81377_(), tier)).m_130940_(ChatFormatting.AQUA), false);
        return tier;
    }

    private int applyWorldTier(CommandContext<CommandSourceStack> context) {
        // Pushes the current tier's effects onto every online player without changing the tier
        // itself.
        WorldTier.applyAll(context.getSource().m_81377_(), true);
        context.getSource().m_288197_(() -> Component.m_237113_(
            "World Tier effects reapplied to online players.").m_130940_(ChatFormatting.GOLD), true);
        return 1;
    }

    private int setWorldTier(CommandContext<CommandSourceStack> context) {
        int tier = IntegerArgumentType.getInteger(context, "tier");
        // The result comes straight from WorldTier.set. This handler sends no message of its own.
        return WorldTier.set(context.getSource().m_81377_(), tier);
    }

    private int reportWorldTierArmor(CommandContext<CommandSourceStack> context) {
        // Lists the armor setting for every tier by calling gearSettingsText in armor mode.
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        context.getSource().m_288197_(() -> Component.m_237113_(
            "World tier armor settings: " + gearSettingsText(data, true) + ".")
            .m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    private int reportWorldTierArmorForTier(CommandContext<CommandSourceStack> context) {
        // The tier is bounded to 1 to 4 by the argument and is returned as the command result.
        int tier = IntegerArgumentType.getInteger(context, "tier");
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        context.getSource().m_288197_(() -> Component.m_237113_(
            "WT" + tier + " armor setting: " + data.getArmorSettingText(tier) + ".")
            .m_130940_(ChatFormatting.AQUA), false);
        return tier;
    }

    private int setWorldTierArmorForCurrentTier(CommandContext<CommandSourceStack> context) {
        // The current tier is read when the command runs, so the change lands on whatever tier is
        // active at that moment.
        return setWorldTierArmor(context, WorldTier.get(context.getSource().m_81377_()), false);
    }

    private int setWorldTierArmorForCurrentTierRandomized(CommandContext<CommandSourceStack> context) {
        return setWorldTierArmor(context, WorldTier.get(context.getSource().m_81377_()), true);
    }

    private int setWorldTierArmorForTier(CommandContext<CommandSourceStack> context) {
        // Targets the explicitly named tier rather than the active one.
        return setWorldTierArmor(context, IntegerArgumentType.getInteger(context, "tier"), false);
    }

    private int setWorldTierArmorForTierRandomized(CommandContext<CommandSourceStack> context) {
        return setWorldTierArmor(context, IntegerArgumentType.getInteger(context, "tier"), true);
    }

    /**
     * All four armor entry points funnel into this method, and they differ only in how the tier is
     * chosen and whether randomize is set. setArmorSetting validates the input and returns its
     * normalized form. Rejected input throws IllegalArgumentException, which is reported as a
     * failure with result 0. For example, tier 3 with randomize reports "WT3 armor setting changed
     * to <normalized> randomize." followed by the sentence about independent slot rolls.
     */
    private int setWorldTierArmor(CommandContext<CommandSourceStack> context, int tier, boolean randomize) {
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        String input = StringArgumentType.getString(context, "setting");
        try {
            String normalized = data.setArmorSetting(tier, input, randomize);
            // The explanatory sentence depends only on the randomize flag and not on the setting
            // itself.
            String behavior = randomize
                ? " Newly scaled WT" + tier + " mobs will roll each armor slot independently, with empty slots allowed."
                : " Newly scaled WT" + tier + " mobs will use this setting.";
            String mode = randomize ? " randomize" : "";
            context.getSource().m_288197_(() -> Component.m_237113_(
                "WT" + tier + " armor setting changed to " + normalized + mode + "." + behavior)
                .m_130940_(ChatFormatting.GOLD), true);
            return 1;
        } catch (IllegalArgumentException exception) {
            // The exception's message is passed to the player as-is, so its wording decides what
            // the player sees.
            context.getSource().m_81352_(Component.m_237113_(exception.getMessage()));
            return 0;
        }
    }

    private int reportWorldTierWeapon(CommandContext<CommandSourceStack> context) {
        // Builds the same per-tier summary as the armor report, but with weapon settings.
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        context.getSource().m_288197_(() -> Component.m_237113_(
            "World tier weapon settings: " + gearSettingsText(data, false) + ".")
            .m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    private int reportWorldTierWeaponForTier(CommandContext<CommandSourceStack> context) {
        // Returns the queried tier, matching reportWorldTierArmorForTier.
        int tier = IntegerArgumentType.getInteger(context, "tier");
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        context.getSource().m_288197_(() -> Component.m_237113_(
            "WT" + tier + " weapon setting: " + data.getWeaponSetting(tier) + ".")
            .m_130940_(ChatFormatting.AQUA), false);
        return tier;
    }

    private int setWorldTierWeaponForCurrentTier(CommandContext<CommandSourceStack> context) {
        // Uses the tier active at execution time, like the armor current-tier form.
        return setWorldTierWeapon(context, WorldTier.get(context.getSource().m_81377_()));
    }

    private int setWorldTierWeaponForTier(CommandContext<CommandSourceStack> context) {
        return setWorldTierWeapon(context, IntegerArgumentType.getInteger(context, "tier"));
    }

    /**
     * Works like setWorldTierArmor but has no randomize mode. setWeaponSetting either returns the
     * normalized setting or throws IllegalArgumentException, which becomes a failure message and
     * result 0.
     */
    private int setWorldTierWeapon(CommandContext<CommandSourceStack> context, int tier) {
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        String input = StringArgumentType.getString(context, "setting");
        try {
            String normalized = data.setWeaponSetting(tier, input);
            context.getSource().m_288197_(() -> Component.m_237113_(
                "WT" + tier + " weapon setting changed to " + normalized + ". Newly scaled WT" + tier + " mobs will use this setting.")
                .m_130940_(ChatFormatting.GOLD), true);
            return 1;
        } catch (IllegalArgumentException exception) {
            context.getSource().m_81352_(Component.m_237113_(exception.getMessage()));
            return 0;
        }
    }

    /**
     * Walks tiers 1 to 4, the same range the tier argument allows. It picks the armor text or the
     * weapon setting depending on the flag. Output has the form "WT1=a, WT2=b, WT3=c, WT4=d".
     */
    private static String gearSettingsText(WorldTierData data, boolean armor) {
        StringBuilder builder = new StringBuilder();
        for (int tier = 1; tier <= 4; tier++) {
            // The separator goes in only before the second and later entries, so there is no
            // leading comma.
            if (!builder.isEmpty()) {
                builder.append(", ");
            }

            builder.append("WT").append(tier).append("=").append(armor ? data.getArmorSettingText(tier) : data.getWeaponSetting(tier));
        }

        return builder.toString();
    }

    private int listMobScaleBlacklist(CommandContext<CommandSourceStack> context) {
        // The list comes from the persistent per-server data, not from the command arguments.
        List<String> entries = WorldTierData.get(context.getSource().m_81377_()).mobScaleBlacklist();
        // An empty blacklist gets its own sentence instead of a bare "Mob scaling blacklist: ."
        // line.
        String text = entries.isEmpty()
            ? "Mob scaling blacklist is empty."
            : "Mob scaling blacklist: " + String.join(", ", entries) + ".";
        context.getSource().m_288197_(() -> Component.m_237113_(text).m_130940_(ChatFormatting.AQUA), false);
        // The result is the entry count, so an empty list yields 0.
        return entries.size();
    }

    private int addMobScaleBlacklist(CommandContext<CommandSourceStack> context) {
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        // The parsed resource location is turned into its namespace:path string before it is
        // stored.
        String entityId = ResourceLocationArgument.m_107011_(context, "entity_id").toString();
        try {
            // The method returns false when the id is already present. The message and the result
            // both branch on that.
            boolean added = data.addMobScaleBlacklist(entityId);
            // The id is lower-cased with Locale.ROOT for display only, so the output does not
            // depend on the server's default locale. A duplicate still gets a gold message, worded
            // "Already blacklisted".
            context.getSource().m_288197_(() -> Component.m_237113_(
                (added ? "Added " : "Already blacklisted ") + entityId.toLowerCase(Locale.ROOT)
                    + " to the mob scaling blacklist. Newly spawned matching mobs will not be scaled.")
                .m_130940_(ChatFormatting.GOLD), true);
            // Only a real insertion counts as success, so adding a duplicate yields 0.
            return added ? 1 : 0;
        } catch (IllegalArgumentException exception) {
            context.getSource().m_81352_(Component.m_237113_(exception.getMessage()));
            return 0;
        }
    }

    private int removeMobScaleBlacklist(CommandContext<CommandSourceStack> context) {
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        String entityId = ResourceLocationArgument.m_107011_(context, "entity_id").toString();
        try {
            // The method returns false for an id that was not listed. The message then turns gray
            // and the result is 0.
            boolean removed = data.removeMobScaleBlacklist(entityId);
            context.getSource().m_288197_(() -> Component.m_237113_(
                (removed ? "Removed " : "Was not blacklisted ") + entityId.toLowerCase(Locale.ROOT) + " from mob scaling blacklist.")
                .m_130940_(removed ? ChatFormatting.GOLD : ChatFormatting.GRAY), true);
            return removed ? 1 : 0;
        } catch (IllegalArgumentException exception) {
            context.getSource().m_81352_(Component.m_237113_(exception.getMessage()));
            return 0;
        }
    }

    private int clearMobScaleBlacklist(CommandContext<CommandSourceStack> context) {
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        // The size must be read before clearing, because afterwards it would always be 0.
        int cleared = data.mobScaleBlacklist().size();
        data.clearMobScaleBlacklist();
        // The count picks the plural ending: 1 gives "Cleared 1 mob scaling blacklist entry.",
        // while 0 or 3 give "entries.".
        context.getSource().m_288197_(() -> Component.m_237113_(
            "Cleared " + cleared + " mob scaling blacklist entr" + (cleared == 1 ? "y." : "ies."))
            .m_130940_(ChatFormatting.GOLD), true);
        // The result is the number of entries removed.
        return cleared;
    }

    /**
     * Rebuilt on every suggestion request from the Forge entity-type registry. The ids are sorted
     * so the suggestions come out in alphabetical order.
     */
    private static List<String> registeredEntityIds() {
        return ForgeRegistries.ENTITY_TYPES.getKeys().stream()
            .map(ResourceLocation::toString)
            .sorted()
            .toList();
    }

    private int reportBossModes(CommandContext<CommandSourceStack> context) {
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        // Shows both boss settings in one line, exactly as the WorldTierData getters return them.
        context.getSource().m_288197_(() -> Component.m_237113_(
            "Boss mob scaling: scaling=" + data.getBossScalingMode()
                + ", elite=" + data.getBossEliteMode() + ".")
            .m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    private int setBossScalingMode(CommandContext<CommandSourceStack> context) {
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        String mode = StringArgumentType.getString(context, "mode");
        try {
            // The returned normalized mode is what gets reported. Unknown modes throw
            // IllegalArgumentException and become a failure with result 0.
            String normalized = data.setBossScalingMode(mode);
            context.getSource().m_288197_(() -> Component.m_237113_(
                "Boss mob scaling mode set to " + normalized + ". Newly spawned boss mobs will use this setting.")
                .m_130940_(ChatFormatting.GOLD), true);
            return 1;
        } catch (IllegalArgumentException exception) {
            context.getSource().m_81352_(Component.m_237113_(exception.getMessage()));
            return 0;
        }
    }

    private int setBossEliteMode(CommandContext<CommandSourceStack> context) {
        WorldTierData data = WorldTierData.get(context.getSource().m_81377_());
        String mode = StringArgumentType.getString(context, "mode");
        try {
            // The validation and reporting are the same as for the scaling mode. The message
            // spells out what on, off and random mean for elite rolls.
            String normalized = data.setBossEliteMode(mode);
            context.getSource().m_288197_(() -> Component.m_237113_(
                "Boss elite mode set to " + normalized + ". On=always elite, off=never elite, random=normal elite roll.")
                .m_130940_(ChatFormatting.GOLD), true);
            return 1;
        } catch (IllegalArgumentException exception) {
            context.getSource().m_81352_(Component.m_237113_(exception.getMessage()));
            return 0;
        }
    }

    private int reportMobScaleDebug(CommandContext<CommandSourceStack> context) {
        // Reads the static debugEnabled field on MobScalingEvents directly, so it reflects the
        // value shared by all mob-scaling code.
        context.getSource().m_288197_(() -> Component.m_237113_(
            "Mob scaling debug is " + (MobScalingEvents.debugEnabled ? "on" : "off") + ".")
            .m_130940_(MobScalingEvents.debugEnabled ? ChatFormatting.GOLD : ChatFormatting.GRAY), false);
        // The result encodes the flag, with 1 for on and 0 for off.
        return MobScalingEvents.debugEnabled ? 1 : 0;
    }

    private int setMobScaleDebug(CommandContext<CommandSourceStack> context, boolean enabled) {
        // Writes the shared static flag directly, and the change takes effect for the next
        // mob-scaling check that reads it.
        MobScalingEvents.debugEnabled = enabled;
        context.getSource().m_288197_(() -> Component.m_237113_(
            "Mob scaling debug " + (enabled ? "enabled" : "disabled") + ".")
            .m_130940_(enabled ? ChatFormatting.GOLD : ChatFormatting.GRAY), true);
        // The result mirrors the new state, so turning debug off yields 0 even though the command
        // succeeded.
        return enabled ? 1 : 0;
    }
}
