/*
 * Persists per-world settings under DATA_NAME: the world tier, an armor selector, randomize flag
 * and weapon selector for each gear tier, player scaling values, a mob scaling blacklist and two
 * boss modes. A new instance takes every value from OniServerConfig. load starts from such an
 * instance and overwrites only the keys present in the tag, validating each one. Setters clamp or
 * normalize their input, call m_77762_ and return the stored value. m_7176_ writes every field
 * back under the same keys load reads, and gear selectors are checked through WorldTierGear.
 */
package com.talritro.onisoulleveling;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

final class WorldTierData extends SavedData {
    private static final String DATA_NAME = "oni_soul_leveling_world_tier";
    /**
     * Matched after trimming and lowercasing; the path may also hold slashes, so "Minecraft:Zombie
     * " becomes "minecraft:zombie" while "zombie" or "minecraft:" is rejected.
     */
    private static final Pattern ENTITY_ID_PATTERN = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");

    static final List<String> BOSS_MODE_SUGGESTIONS = List.of("off", "on", "random");
    static final String BOSS_SCALING_DEFAULT = "off";
    static final String BOSS_ELITE_DEFAULT = "random";

    /**
     * These initializers are overwritten by applyInitialDefaults in the constructor, so a new
     * instance holds config values, not these literals.
     */
    private int tier = 1;
    /**
     * Indexed by gear tier 1 to 4, shared with the two arrays below; slot 0 is never used because
     * every access goes through clampTier or a loop from 1 to 4.
     */
    private final String[] armorSettings = new String[5];
    private final boolean[] armorRandomized = new boolean[5];
    private final String[] weaponSettings = new String[5];
    /**
     * Insertion order is kept, so the copy from mobScaleBlacklist() and the saved list follow the
     * order entries were added.
     */
    private final Set<String> mobScaleBlacklist = new LinkedHashSet<>();
    private String bossScalingMode = BOSS_SCALING_DEFAULT;
    private String bossEliteMode = BOSS_ELITE_DEFAULT;
    private int totalXpToLevel50 = 100_000;
    private double maxHealthBonusAtLevel50 = 20.0D;
    private double maxDamageBonusAtLevel50 = 5.0D;
    private double maxSpeedBonusPercentAtLevel50 = 10.0D;

    private WorldTierData() {
        applyInitialDefaults();
    }

    /**
     * Hands load for existing tags and the no-argument constructor for a new instance to the
     * saved-data lookup under DATA_NAME.
     */
    static WorldTierData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(WorldTierData::load, WorldTierData::new, DATA_NAME);
    }

    /**
     * Any key missing from the tag keeps its config value; an unreadable selector or boss mode
     * falls back to the config default for that slot instead of failing the load.
     */
    private static WorldTierData load(CompoundTag tag) {
        WorldTierData data = new WorldTierData();
        if (tag.m_128441_("oniWorldTier")) {
            // Out-of-range saved tiers are pulled into 1..4, e.g. 0 becomes 1 and 9 becomes 4.
            data.tier = SoulMath.clamp(tag.m_128451_("oniWorldTier"), 1, 4);
        }
        for (int gearTier = 1; gearTier <= 4; gearTier++) {
            String armorKey = "oniWorldTierArmor" + gearTier;
            String armorRandomizeKey = "oniWorldTierArmorRandomize" + gearTier;
            String weaponKey = "oniWorldTierWeapon" + gearTier;
            if (tag.m_128441_(armorKey)) {
                data.armorSettings[gearTier] = WorldTierGear.normalizeArmorSelectorOrDefault(
                        tag.m_128461_(armorKey),
                        OniServerConfig.defaultArmorForTier(gearTier)
                );
            }
            if (tag.m_128441_(armorRandomizeKey)) {
                data.armorRandomized[gearTier] = tag.m_128471_(armorRandomizeKey);
            }
            if (tag.m_128441_(weaponKey)) {
                data.weaponSettings[gearTier] = WorldTierGear.normalizeWeaponSelectorOrDefault(
                        tag.m_128461_(weaponKey),
                        OniServerConfig.defaultWeaponForTier(gearTier)
                );
            }
        }
        // An unnumbered armor key fills gear tier 4 only when oniWorldTierArmor4 is absent, and it
        // never sets the randomize flag.
        if (!tag.m_128441_("oniWorldTierArmor4") && tag.m_128441_("oniWorldTierArmor")) {
            data.armorSettings[4] = WorldTierGear.normalizeArmorSelectorOrDefault(
                    tag.m_128461_("oniWorldTierArmor"),
                    OniServerConfig.defaultArmorForTier(4)
            );
        }
        // The same rule applies to the unnumbered weapon key for gear tier 4.
        if (!tag.m_128441_("oniWorldTierWeapon4") && tag.m_128441_("oniWorldTierWeapon")) {
            data.weaponSettings[4] = WorldTierGear.normalizeWeaponSelectorOrDefault(
                    tag.m_128461_("oniWorldTierWeapon"),
                    OniServerConfig.defaultWeaponForTier(4)
            );
        }
        if (tag.m_128441_("oniMaxHealthBonusAtLevel50")) {
            data.maxHealthBonusAtLevel50 = clampNonNegative(tag.m_128459_("oniMaxHealthBonusAtLevel50"));
        }
        if (tag.m_128441_("oniMaxDamageBonusAtLevel50")) {
            data.maxDamageBonusAtLevel50 = clampNonNegative(tag.m_128459_("oniMaxDamageBonusAtLevel50"));
        }
        if (tag.m_128441_("oniMaxSpeedBonusPercentAtLevel50")) {
            data.maxSpeedBonusPercentAtLevel50 = clampNonNegative(tag.m_128459_("oniMaxSpeedBonusPercentAtLevel50"));
        }
        if (tag.m_128441_("oniTotalXpToLevel50")) {
            data.totalXpToLevel50 = clampTotalXp(tag.m_128451_("oniTotalXpToLevel50"));
        }
        if (tag.m_128441_("oniMobScaleBlacklist")) {
            // A saved list replaces the config's initial blacklist, even when it is empty or every
            // entry is malformed.
            data.mobScaleBlacklist.clear();
            ListTag list = tag.m_128437_("oniMobScaleBlacklist", 8);
            for (int index = 0; index < list.size(); index++) {
                try {
                    // Entries are normalized again, so ids that differ only in case collapse into
                    // one.
                    data.mobScaleBlacklist.add(normalizeEntityId(list.m_128778_(index)));
                } catch (IllegalArgumentException ignored) {
                    // Skip malformed saved entries instead of breaking world load.
                }
            }
        }
        // An invalid saved mode falls back to the current config mode, not to
        // BOSS_SCALING_DEFAULT.
        if (tag.m_128441_("oniBossScalingMode")) {
            data.bossScalingMode = normalizeBossModeOrDefault(tag.m_128461_("oniBossScalingMode"), OniServerConfig.bossScalingMode());
        }
        if (tag.m_128441_("oniBossEliteMode")) {
            data.bossEliteMode = normalizeBossModeOrDefault(tag.m_128461_("oniBossEliteMode"), OniServerConfig.bossEliteMode());
        }
        return data;
    }

    int getTier() {
        return tier;
    }

    /**
     * setTier(7) stores and returns 4, so callers should report the returned value rather than
     * their input.
     */
    int setTier(int nextTier) {
        this.tier = SoulMath.clamp(nextTier, 1, 4);
        m_77762_();
        return this.tier;
    }

    /**
     * Gear tier arguments are clamped: 0 reads slot 1 and 9 reads slot 4, with no exception.
     */
    String getArmorSetting(int gearTier) {
        return armorSettings[clampTier(gearTier)];
    }

    boolean isArmorRandomized(int gearTier) {
        return armorRandomized[clampTier(gearTier)];
    }

    String getArmorSettingText(int gearTier) {
        int clampedTier = clampTier(gearTier);
        // E.g. "iron-netherite randomize" when the flag is set, or just "iron-netherite" when it
        // is not.
        return armorSettings[clampedTier] + (armorRandomized[clampedTier] ? " randomize" : "");
    }

    /**
     * Also clears the randomize flag for that tier.
     */
    String setArmorSetting(int gearTier, String nextSetting) {
        return setArmorSetting(gearTier, nextSetting, false);
    }

    /**
     * Normalization runs before any field is written, so invalid input throws
     * IllegalArgumentException and leaves both the selector and the flag unchanged.
     */
    String setArmorSetting(int gearTier, String nextSetting, boolean randomize) {
        int clampedTier = clampTier(gearTier);
        armorSettings[clampedTier] = WorldTierGear.normalizeArmorSelector(nextSetting);
        armorRandomized[clampedTier] = randomize;
        m_77762_();
        return armorSettings[clampedTier];
    }

    String getWeaponSetting(int gearTier) {
        return weaponSettings[clampTier(gearTier)];
    }

    String setWeaponSetting(int gearTier, String nextSetting) {
        int clampedTier = clampTier(gearTier);
        weaponSettings[clampedTier] = WorldTierGear.normalizeWeaponSelector(nextSetting);
        m_77762_();
        return weaponSettings[clampedTier];
    }

    double getMaxHealthBonusAtLevel50() {
        return maxHealthBonusAtLevel50;
    }

    int getTotalXpToLevel50() {
        return totalXpToLevel50;
    }

    /**
     * Values below 49 are raised to 49, e.g. 10 becomes 49 while 100000 is kept.
     */
    int setTotalXpToLevel50(int value) {
        totalXpToLevel50 = clampTotalXp(value);
        m_77762_();
        return totalXpToLevel50;
    }

    double setMaxHealthBonusAtLevel50(double value) {
        maxHealthBonusAtLevel50 = clampNonNegative(value);
        m_77762_();
        return maxHealthBonusAtLevel50;
    }

    double getMaxDamageBonusAtLevel50() {
        return maxDamageBonusAtLevel50;
    }

    double setMaxDamageBonusAtLevel50(double value) {
        maxDamageBonusAtLevel50 = clampNonNegative(value);
        m_77762_();
        return maxDamageBonusAtLevel50;
    }

    double getMaxSpeedBonusPercentAtLevel50() {
        return maxSpeedBonusPercentAtLevel50;
    }

    double setMaxSpeedBonusPercentAtLevel50(double value) {
        maxSpeedBonusPercentAtLevel50 = clampNonNegative(value);
        m_77762_();
        return maxSpeedBonusPercentAtLevel50;
    }

    /**
     * Copies the four player scaling values from the config without clamping; tier, gear,
     * blacklist and boss modes stay as they are.
     */
    void resetPlayerScalingDefaults() {
        totalXpToLevel50 = OniServerConfig.totalXpToLevel50();
        maxHealthBonusAtLevel50 = OniServerConfig.maxHealthBonusAtLevel50();
        maxDamageBonusAtLevel50 = OniServerConfig.maxDamageBonusAtLevel50();
        maxSpeedBonusPercentAtLevel50 = OniServerConfig.maxSpeedBonusPercentAtLevel50();
        m_77762_();
    }

    /**
     * Only lowercases, while add and remove also trim and validate, so the id must already be
     * trimmed to match; null or blank gives false.
     */
    boolean isMobScaleBlacklisted(String entityId) {
        return entityId != null && !entityId.isBlank()
                && mobScaleBlacklist.contains(entityId.toLowerCase(Locale.ROOT));
    }

    /**
     * Throws IllegalArgumentException for an id that fails ENTITY_ID_PATTERN; m_77762_ runs only
     * when the set changed, as in remove and clear below.
     */
    boolean addMobScaleBlacklist(String entityId) {
        boolean added = mobScaleBlacklist.add(normalizeEntityId(entityId));
        if (added) {
            m_77762_();
        }
        return added;
    }

    boolean removeMobScaleBlacklist(String entityId) {
        boolean removed = mobScaleBlacklist.remove(normalizeEntityId(entityId));
        if (removed) {
            m_77762_();
        }
        return removed;
    }

    void clearMobScaleBlacklist() {
        if (!mobScaleBlacklist.isEmpty()) {
            mobScaleBlacklist.clear();
            m_77762_();
        }
    }

    List<String> mobScaleBlacklist() {
        return new ArrayList<>(mobScaleBlacklist);
    }

    String getBossScalingMode() {
        return bossScalingMode;
    }

    /**
     * Invalid modes throw before the field is written, leaving the previous mode in place.
     */
    String setBossScalingMode(String mode) {
        bossScalingMode = normalizeBossMode(mode);
        m_77762_();
        return bossScalingMode;
    }

    String getBossEliteMode() {
        return bossEliteMode;
    }

    String setBossEliteMode(String mode) {
        bossEliteMode = normalizeBossMode(mode);
        m_77762_();
        return bossEliteMode;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("oniWorldTier", tier);
        for (int gearTier = 1; gearTier <= 4; gearTier++) {
            tag.m_128359_("oniWorldTierArmor" + gearTier, armorSettings[gearTier]);
            tag.m_128379_("oniWorldTierArmorRandomize" + gearTier, armorRandomized[gearTier]);
            tag.m_128359_("oniWorldTierWeapon" + gearTier, weaponSettings[gearTier]);
        }
        tag.m_128347_("oniMaxHealthBonusAtLevel50", maxHealthBonusAtLevel50);
        tag.m_128347_("oniMaxDamageBonusAtLevel50", maxDamageBonusAtLevel50);
        tag.m_128347_("oniMaxSpeedBonusPercentAtLevel50", maxSpeedBonusPercentAtLevel50);
        tag.m_128405_("oniTotalXpToLevel50", totalXpToLevel50);
        ListTag blacklist = new ListTag();
        for (String entityId : mobScaleBlacklist) {
            blacklist.add(StringTag.m_129297_(entityId));
        }
        tag.m_128365_("oniMobScaleBlacklist", blacklist);
        tag.m_128359_("oniBossScalingMode", bossScalingMode);
        tag.m_128359_("oniBossEliteMode", bossEliteMode);
        return tag;
    }

    private void applyInitialDefaults() {
        // The config tier is stored as given, without the 1..4 clamp that load and setTier apply.
        this.tier = OniServerConfig.initialWorldTier();
        resetGearDefaults();
        this.totalXpToLevel50 = OniServerConfig.totalXpToLevel50();
        this.maxHealthBonusAtLevel50 = OniServerConfig.maxHealthBonusAtLevel50();
        this.maxDamageBonusAtLevel50 = OniServerConfig.maxDamageBonusAtLevel50();
        this.maxSpeedBonusPercentAtLevel50 = OniServerConfig.maxSpeedBonusPercentAtLevel50();
        this.bossScalingMode = OniServerConfig.bossScalingMode();
        this.bossEliteMode = OniServerConfig.bossEliteMode();
        this.mobScaleBlacklist.clear();
        this.mobScaleBlacklist.addAll(OniServerConfig.initialMobScaleBlacklist());
    }

    private void resetGearDefaults() {
        for (int gearTier = 1; gearTier <= 4; gearTier++) {
            armorSettings[gearTier] = OniServerConfig.defaultArmorForTier(gearTier);
            armorRandomized[gearTier] = OniServerConfig.defaultArmorRandomizedForTier(gearTier);
            weaponSettings[gearTier] = OniServerConfig.defaultWeaponForTier(gearTier);
        }
    }

    private static int clampTier(int gearTier) {
        return SoulMath.clamp(gearTier, 1, 4);
    }

    /**
     * NaN, infinities and negatives all become 0, e.g. -3.5 gives 0 while 12.5 stays 12.5.
     */
    private static double clampNonNegative(double value) {
        if (!Double.isFinite(value)) {
            return 0.0D;
        }
        return Math.max(0.0D, value);
    }

    private static int clampTotalXp(int value) {
        return Math.max(49, value);
    }

    static boolean isValidEntityId(String entityId) {
        return normalizeEntityIdOrNull(entityId) != null;
    }

    /**
     * Turns the exception into null so callers can test an id without try/catch; isValidEntityId
     * builds on this.
     */
    static String normalizeEntityIdOrNull(String entityId) {
        try {
            return normalizeEntityId(entityId);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static String normalizeEntityId(String entityId) {
        // Null becomes an empty string, which the pattern rejects, so null throws like any
        // malformed id.
        String normalized = entityId == null ? "" : entityId.trim().toLowerCase(Locale.ROOT);
        if (!ENTITY_ID_PATTERN.matcher(normalized).matches()) {
            throw new IllegalArgumentException("Invalid entity id: " + entityId
                    + ". Expected namespace:path, for example minecraft:zombie.");
        }
        return normalized;
    }

    /**
     * Used where bad input must not abort, as in load; the fallback itself is returned without
     * being checked.
     */
    static String normalizeBossModeOrDefault(String mode, String fallback) {
        try {
            return normalizeBossMode(mode);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    private static String normalizeBossMode(String mode) {
        String normalized = mode == null ? "" : mode.trim().toLowerCase(Locale.ROOT);
        if (!BOSS_MODE_SUGGESTIONS.contains(normalized)) {
            throw new IllegalArgumentException("Invalid boss mode: " + mode + ". Expected off, on, or random.");
        }
        return normalized;
    }
}
