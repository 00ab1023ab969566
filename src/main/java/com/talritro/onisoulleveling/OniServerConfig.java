/*
 * Builds the server config spec once in a static initializer and exposes each setting through
 * getters that clamp or normalize the stored value again before returning it. Tier getters clamp
 * the requested tier to 1..4 and switch over the per-tier values. Gear selectors and boss modes
 * fall back to WorldTierGear and WorldTierData defaults when the stored text does not normalize.
 * EntityFilters reads the namespace and exception lists on each lookup, and OniSoulLeveling
 * registers SPEC as a SERVER config so Forge loads the values these getters read.
 */
package com.talritro.onisoulleveling;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraftforge.common.ForgeConfigSpec;

final class OniServerConfig {
    /**
     * Built once at class initialization from the builder below, and registered by
     * OniSoulLeveling; every value handle in this class belongs to it.
     */
    static final ForgeConfigSpec SPEC;

    /**
     * Value handles are assigned in the static block, and callers outside this class read them
     * only through the static getters.
     */
    private static final ForgeConfigSpec.IntValue INITIAL_WORLD_TIER;
    private static final ForgeConfigSpec.DoubleValue TIER_2_ARMOR_PENALTY;
    private static final ForgeConfigSpec.DoubleValue TIER_3_ARMOR_PENALTY;
    private static final ForgeConfigSpec.DoubleValue TIER_4_ARMOR_PENALTY;
    private static final ForgeConfigSpec.ConfigValue<String> TIER_1_ARMOR;
    private static final ForgeConfigSpec.ConfigValue<String> TIER_2_ARMOR;
    private static final ForgeConfigSpec.ConfigValue<String> TIER_3_ARMOR;
    private static final ForgeConfigSpec.ConfigValue<String> TIER_4_ARMOR;
    private static final ForgeConfigSpec.BooleanValue TIER_1_ARMOR_RANDOMIZE;
    private static final ForgeConfigSpec.BooleanValue TIER_2_ARMOR_RANDOMIZE;
    private static final ForgeConfigSpec.BooleanValue TIER_3_ARMOR_RANDOMIZE;
    private static final ForgeConfigSpec.BooleanValue TIER_4_ARMOR_RANDOMIZE;
    private static final ForgeConfigSpec.ConfigValue<String> TIER_1_WEAPON;
    private static final ForgeConfigSpec.ConfigValue<String> TIER_2_WEAPON;
    private static final ForgeConfigSpec.ConfigValue<String> TIER_3_WEAPON;
    private static final ForgeConfigSpec.ConfigValue<String> TIER_4_WEAPON;
    private static final ForgeConfigSpec.IntValue TOTAL_XP_TO_LEVEL_50;
    private static final ForgeConfigSpec.DoubleValue MAX_HEALTH_BONUS_AT_LEVEL_50;
    private static final ForgeConfigSpec.DoubleValue MAX_DAMAGE_BONUS_AT_LEVEL_50;
    private static final ForgeConfigSpec.DoubleValue MAX_SPEED_BONUS_PERCENT_AT_LEVEL_50;
    private static final ForgeConfigSpec.ConfigValue<String> BOSS_SCALING_MODE;
    private static final ForgeConfigSpec.ConfigValue<String> BOSS_ELITE_MODE;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> INITIAL_MOB_SCALE_BLACKLIST;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> EXCLUDED_ENTITY_NAMESPACES;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> EXCLUDED_NAMESPACE_EXCEPTIONS;

    static {
        // Section order and push/pop pairing decide the key path each value is stored under in the
        // config file.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.comment("World tier defaults used when Oni Soul Leveling creates new world data.")
                .push("world_tier");

        INITIAL_WORLD_TIER = builder
                .comment("Initial world tier for new world data.")
                .defineInRange("initialWorldTier", 1, 1, 4);
        TIER_2_ARMOR_PENALTY = builder
                .comment("Player armor multiplier penalty in world tier 2. -0.25 means 25% less armor.")
                .defineInRange("tier2ArmorPenalty", -0.25, -1.0, 0.0);
        TIER_3_ARMOR_PENALTY = builder
                .comment("Player armor multiplier penalty in world tier 3. -0.50 means 50% less armor.")
                .defineInRange("tier3ArmorPenalty", -0.5, -1.0, 0.0);
        TIER_4_ARMOR_PENALTY = builder
                .comment("Player armor multiplier penalty in world tier 4. -0.50 means 50% less armor.")
                .defineInRange("tier4ArmorPenalty", -0.5, -1.0, 0.0);

        // This push happens before world_tier is popped, so enemy_gear is nested inside world_tier
        // and its keys sit under world_tier.enemy_gear.
        builder.comment(
                        "Default enemy gear selectors for each world tier.",
                        "Armor examples: none, iron, random, leather-iron, iron-netherite.",
                        "When tierXArmorRandomize is false, one armor material is rolled and used for every armor slot.",
                        "When tierXArmorRandomize is true, each armor slot rolls independently from the selector and can also be empty.",
                        "Weapon examples: none, stone-diamond, iron-netherite.",
                        "Iron-or-better weapon rolls also allow skeletons to receive tipped arrows, and regular piglins may roll crossbows with tipped arrows."
                )
                .push("enemy_gear");

        // Each selector is checked by isArmorSelector or isWeaponSelector when the file is loaded;
        // only tier 4 defaults to iron armor and netherite weapons.
        TIER_1_ARMOR = builder.define("tier1Armor", "none", OniServerConfig::isArmorSelector);
        TIER_2_ARMOR = builder.define("tier2Armor", "none", OniServerConfig::isArmorSelector);
        TIER_3_ARMOR = builder.define("tier3Armor", "none", OniServerConfig::isArmorSelector);
        TIER_4_ARMOR = builder.define("tier4Armor", "iron", OniServerConfig::isArmorSelector);
        TIER_1_ARMOR_RANDOMIZE = builder
                .comment("If true, WT1 mobs roll each armor slot independently and empty slots are allowed.")
                .define("tier1ArmorRandomize", false);
        TIER_2_ARMOR_RANDOMIZE = builder
                .comment("If true, WT2 mobs roll each armor slot independently and empty slots are allowed.")
                .define("tier2ArmorRandomize", false);
        TIER_3_ARMOR_RANDOMIZE = builder
                .comment("If true, WT3 mobs roll each armor slot independently and empty slots are allowed.")
                .define("tier3ArmorRandomize", false);
        TIER_4_ARMOR_RANDOMIZE = builder
                .comment("If true, WT4 mobs roll each armor slot independently and empty slots are allowed.")
                .define("tier4ArmorRandomize", false);
        TIER_1_WEAPON = builder.define("tier1Weapon", "none", OniServerConfig::isWeaponSelector);
        TIER_2_WEAPON = builder.define("tier2Weapon", "none", OniServerConfig::isWeaponSelector);
        TIER_3_WEAPON = builder.define("tier3Weapon", "none", OniServerConfig::isWeaponSelector);
        TIER_4_WEAPON = builder.define("tier4Weapon", "netherite", OniServerConfig::isWeaponSelector);

        // The two pops close enemy_gear and then world_tier, returning to the root before
        // player_scaling.
        builder.pop();
        builder.pop();

        builder.comment("Player soul leveling defaults used when Oni Soul Leveling creates new world data or when /oni_level scaling reset is used.")
                .push("player_scaling");

        // The lower bound of 49 is enforced again in totalXpToLevel50, so a value below it never
        // reaches callers.
        TOTAL_XP_TO_LEVEL_50 = builder
                .comment("Total soul XP needed to reach level 50.")
                .defineInRange("totalXpToLevel50", 100000, 49, Integer.MAX_VALUE);
        MAX_HEALTH_BONUS_AT_LEVEL_50 = builder
                .comment("Maximum bonus max health at level 50. Set to 0 to disable health scaling.")
                .defineInRange("maxHealthBonusAtLevel50", 20.0, 0.0, 1_000_000.0);
        MAX_DAMAGE_BONUS_AT_LEVEL_50 = builder
                .comment("Maximum attack damage bonus at level 50. Set to 0 to disable damage scaling.")
                .defineInRange("maxDamageBonusAtLevel50", 5.0, 0.0, 1_000_000.0);
        MAX_SPEED_BONUS_PERCENT_AT_LEVEL_50 = builder
                .comment("Maximum movement speed bonus percent at level 50. Set to 0 to disable speed scaling.")
                .defineInRange("maxSpeedBonusPercentAtLevel50", 10.0, 0.0, 1_000_000.0);

        builder.pop();

        builder.comment("Mob scaling defaults used when Oni Soul Leveling creates new world data.")
                .push("mob_scaling");

        INITIAL_MOB_SCALE_BLACKLIST = builder
                .comment("Entity IDs that should skip Oni mob scaling, elite affixes, and world-tier gear by default.")
                .defineList("initialBlacklist", List.of(), OniServerConfig::isEntityId);
        // The default list is copied into a new ArrayList from
        // SoulConfig.DEFAULT_EXCLUDED_ENTITY_NAMESPACES, and each entry must pass isNamespace.
        EXCLUDED_ENTITY_NAMESPACES = builder
                .comment("Entity namespaces that should skip Oni mob scaling and world-tier bonus XP. Example: alexsmobs excludes every alexsmobs entity unless it is listed in excludedNamespaceExceptions.")
                .defineList("excludedEntityNamespaces", new ArrayList<>(SoulConfig.DEFAULT_EXCLUDED_ENTITY_NAMESPACES), OniServerConfig::isNamespace);
        EXCLUDED_NAMESPACE_EXCEPTIONS = builder
                .comment("Entity IDs that are allowed to scale even when their namespace is listed in excludedEntityNamespaces.")
                .defineList("excludedNamespaceExceptions", new ArrayList<>(SoulConfig.DEFAULT_EXCLUDED_NAMESPACE_EXCEPTIONS), OniServerConfig::isEntityId);
        // defineInList limits the stored text to WorldTierData.BOSS_MODE_SUGGESTIONS, and the
        // getters still normalize it with a fallback.
        BOSS_SCALING_MODE = builder
                .comment("Default boss scaling mode for new world data. Valid values: off, on, random.")
                .defineInList("bossScalingMode", "off", WorldTierData.BOSS_MODE_SUGGESTIONS);
        BOSS_ELITE_MODE = builder
                .comment("Default boss elite mode for new world data. Valid values: off, on, random.")
                .defineInList("bossEliteMode", "random", WorldTierData.BOSS_MODE_SUGGESTIONS);

        builder.pop();
        SPEC = builder.build();
    }

    private OniServerConfig() {
    }

    static int initialWorldTier() {
        // Clamps again even though the spec range is already 1 to 4.
        return SoulMath.clamp(INITIAL_WORLD_TIER.get(), 1, 4);
    }

    static double armorPenalty(int tier) {
        // An out-of-range tier maps to the nearest valid one: 0 becomes tier 1 with no penalty,
        // and 7 becomes tier 4. Tier 1 has no setting and returns 0.0.
        return switch (SoulMath.clamp(tier, 1, 4)) {
            case 2 -> TIER_2_ARMOR_PENALTY.get();
            case 3 -> TIER_3_ARMOR_PENALTY.get();
            case 4 -> TIER_4_ARMOR_PENALTY.get();
            default -> 0.0D;
        };
    }

    static String defaultArmorForTier(int tier) {
        int clampedTier = SoulMath.clamp(tier, 1, 4);
        String configured = switch (clampedTier) {
            case 1 -> TIER_1_ARMOR.get();
            case 2 -> TIER_2_ARMOR.get();
            case 3 -> TIER_3_ARMOR.get();
            case 4 -> TIER_4_ARMOR.get();
            default -> WorldTierGear.defaultArmorForTier(clampedTier);
        };
        // The stored text is normalized; if that fails, the built-in WorldTierGear default for the
        // same tier is returned instead.
        return WorldTierGear.normalizeArmorSelectorOrDefault(configured, WorldTierGear.defaultArmorForTier(clampedTier));
    }

    static boolean defaultArmorRandomizedForTier(int tier) {
        // Uses the same 1..4 clamp as the other tier getters, so any tier outside that range reads
        // the tier 1 or tier 4 flag.
        return switch (SoulMath.clamp(tier, 1, 4)) {
            case 1 -> TIER_1_ARMOR_RANDOMIZE.get();
            case 2 -> TIER_2_ARMOR_RANDOMIZE.get();
            case 3 -> TIER_3_ARMOR_RANDOMIZE.get();
            case 4 -> TIER_4_ARMOR_RANDOMIZE.get();
            default -> false;
        };
    }

    static String defaultWeaponForTier(int tier) {
        int clampedTier = SoulMath.clamp(tier, 1, 4);
        String configured = switch (clampedTier) {
            case 1 -> TIER_1_WEAPON.get();
            case 2 -> TIER_2_WEAPON.get();
            case 3 -> TIER_3_WEAPON.get();
            case 4 -> TIER_4_WEAPON.get();
            default -> WorldTierGear.defaultWeaponForTier(clampedTier);
        };
        // Follows the same normalize-or-default path as defaultArmorForTier, using the
        // WorldTierGear weapon helpers.
        return WorldTierGear.normalizeWeaponSelectorOrDefault(configured, WorldTierGear.defaultWeaponForTier(clampedTier));
    }

    static int totalXpToLevel50() {
        // Keeps the result at 49 or more even if the stored value is lower.
        return Math.max(49, TOTAL_XP_TO_LEVEL_50.get());
    }

    static double maxHealthBonusAtLevel50() {
        // Routed through clampNonNegative, so NaN, infinity or a negative value yields 0.0, which
        // disables that scaling.
        return clampNonNegative(MAX_HEALTH_BONUS_AT_LEVEL_50.get());
    }

    static double maxDamageBonusAtLevel50() {
        return clampNonNegative(MAX_DAMAGE_BONUS_AT_LEVEL_50.get());
    }

    static double maxSpeedBonusPercentAtLevel50() {
        return clampNonNegative(MAX_SPEED_BONUS_PERCENT_AT_LEVEL_50.get());
    }

    static String bossScalingMode() {
        // Falls back to off when the stored text does not normalize; bossEliteMode below falls
        // back to random, matching each spec default.
        return WorldTierData.normalizeBossModeOrDefault(BOSS_SCALING_MODE.get(), "off");
    }

    static String bossEliteMode() {
        return WorldTierData.normalizeBossModeOrDefault(BOSS_ELITE_MODE.get(), "random");
    }

    static List<String> initialMobScaleBlacklist() {
        // The LinkedHashSet drops duplicates after normalization while keeping first-seen order,
        // and ids that normalize to null are dropped. Each call returns a fresh ArrayList.
        Set<String> normalized = new LinkedHashSet<>();
        for (String entityId : INITIAL_MOB_SCALE_BLACKLIST.get()) {
            String normalizedId = WorldTierData.normalizeEntityIdOrNull(entityId);
            if (normalizedId != null) {
                normalized.add(normalizedId);
            }
        }

        return new ArrayList<>(normalized);
    }

    static boolean isExcludedEntityNamespace(String namespace) {
        // The argument and each configured entry both pass through normalizeNamespace, so the
        // match ignores case and surrounding whitespace: " AlexsMobs " matches "alexsmobs". An
        // input that normalizes to empty never matches.
        String expected = normalizeNamespace(namespace);
        if (expected.isEmpty()) {
            return false;
        }

        // Scans the list linearly on every call; EntityFilters calls this for each id that reaches
        // its namespace check.
        for (String configuredNamespace : EXCLUDED_ENTITY_NAMESPACES.get()) {
            if (expected.equals(normalizeNamespace(configuredNamespace))) {
                return true;
            }
        }

        return false;
    }

    static boolean isExcludedNamespaceException(String entityId) {
        // An id that fails normalization returns false before the list is read, and configured
        // entries are normalized the same way before comparing.
        String expected = WorldTierData.normalizeEntityIdOrNull(entityId);
        if (expected == null) {
            return false;
        }

        for (String configuredEntityId : EXCLUDED_NAMESPACE_EXCEPTIONS.get()) {
            if (expected.equals(WorldTierData.normalizeEntityIdOrNull(configuredEntityId))) {
                return true;
            }
        }

        return false;
    }

    private static boolean isArmorSelector(Object value) {
        // Validators receive raw Objects from the config file, so any non-String value is rejected
        // before the selector check.
        return value instanceof String selector && WorldTierGear.isValidArmorSelector(selector);
    }

    private static boolean isWeaponSelector(Object value) {
        return value instanceof String selector && WorldTierGear.isValidWeaponSelector(selector);
    }

    private static boolean isEntityId(Object value) {
        return value instanceof String entityId && WorldTierData.isValidEntityId(entityId);
    }

    private static boolean isNamespace(Object value) {
        // A namespace is valid only if it normalizes to a non-empty string.
        return value instanceof String namespace && !normalizeNamespace(namespace).isEmpty();
    }

    private static String normalizeNamespace(String namespace) {
        String normalized = namespace == null ? "" : namespace.trim().toLowerCase(Locale.ROOT);
        // Trims and lowercases, then requires one or more of a-z, 0-9, underscore, dot or hyphen;
        // anything else, such as "alex mobs", becomes empty. Null also becomes empty.
        return normalized.matches("[a-z0-9_.-]+") ? normalized : "";
    }

    private static double clampNonNegative(double value) {
        // Non-finite values collapse to 0.0 before Math.max is reached, because Math.max would
        // return NaN for NaN and keep positive infinity.
        if (!Double.isFinite(value)) {
            return 0.0D;
        }

        return Math.max(0.0D, value);
    }
}
