/*
 * Pure calculations with no state: the level XP curve, rescaled to the configured total, stat
 * bonuses that step every 5 or 10 levels and are scaled to configured level-50 maximums, and
 * per-tier lookup tables. Configured values come from WorldTierData and OniServerConfig.
 */
package com.talritro.onisoulleveling;

import java.util.Locale;

final class SoulMath {
    static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Each level's cost is a difference of rounded cumulative totals, so rounding does not pile up
     * across levels. max(1, ...) keeps a level from costing 0 when the configured total is tiny.
     * With a total of 50000, level 1 costs round(102*0.5) - 0 = 51.
     */
    static int xpNeeded(int level, WorldTierData data) {
        if (level >= 50) return 0;
        int currentStart = scaledTotalXpAtLevelStart(level, data);
        int nextStart = scaledTotalXpAtLevelStart(level + 1, data);
        return Math.max(1, nextStart - currentStart);
    }

    /**
     * The default of 2 health per 5 levels reaches 20 at level 50 and is scaled so level 50 gives
     * the configured maximum. With a maximum of 30, level 25 gives 10*30/20 = 15.
     */
    static double healthBonus(int level, WorldTierData data) {
        return scaleFromDefault(
                defaultHealthBonus(level),
                20.0D,
                data.getMaxHealthBonusAtLevel50()
        );
    }

    /**
     * The default is 1 damage per 10 levels, which is 5 at level 50.
     */
    static double damageBonus(int level, WorldTierData data) {
        return scaleFromDefault(
                defaultDamageBonus(level),
                5.0D,
                data.getMaxDamageBonusAtLevel50()
        );
    }

    /**
     * The default is 2% per 10 levels, which is 10% at level 50.
     */
    static double speedPercent(int level, WorldTierData data) {
        return scaleFromDefault(
                defaultSpeedPercent(level),
                10.0D,
                data.getMaxSpeedBonusPercentAtLevel50()
        );
    }

    static double speedMultiplier(int level, WorldTierData data) {
        return speedPercent(level, data) / 100.0D;
    }

    /**
     * Near-whole values print as integers and others with two decimals, so 15.0004 gives "15" and
     * 7.5 gives "7.50"; Locale.ROOT keeps the decimal point a dot.
     */
    static String statText(double value) {
        if (Math.abs(value - Math.rint(value)) < 0.001D) {
            return Integer.toString((int) Math.rint(value));
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }

    static double worldTierHealthPerLevel(int tier) {
        return switch (tier) {
            case 2 -> 0.06D;
            case 3 -> 0.08D;
            case 4 -> 0.1D;
            default -> 0.04D;
        };
    }

    static double worldTierHealthCap(int tier) {
        return switch (tier) {
            case 2 -> 4.0D;
            case 3 -> 5.0D;
            case 4 -> 6.0D;
            default -> 3.0D;
        };
    }

    static double worldTierEliteHealthCap(int tier) {
        return switch (tier) {
            case 2 -> 5.5D;
            case 3 -> 6.5D;
            case 4 -> 8.0D;
            default -> 4.5D;
        };
    }

    static double worldTierEliteChance(int tier) {
        return switch (tier) {
            case 2 -> 0.1D;
            case 3 -> 0.15D;
            case 4 -> 0.2D;
            default -> 0.0D;
        };
    }

    static int worldTierVanillaXpBonus(int tier) {
        return switch (tier) {
            case 2 -> 10;
            case 3 -> 15;
            case 4 -> 20;
            default -> 0;
        };
    }

    /**
     * Tiers 2 to 4 read their value from OniServerConfig; WorldTier treats a negative result as an
     * armor penalty.
     */
    static double worldTierArmorPenalty(int tier) {
        return switch (tier) {
            case 2, 3, 4 -> OniServerConfig.armorPenalty(tier);
            default -> 0.0D;
        };
    }

    private SoulMath() {
    }

    private static int defaultXpNeeded(int level) {
        if (level >= 50) return 0;
        // Level 10 costs round(100 + 100*2.35251) = round(335.25) = 335.
        return Math.round((float) (100.0D + (level * level) * 2.35251D));
    }

    // Default curve totals 100000 XP to level 50; rescaled to the configured total
    private static int scaledTotalXpAtLevelStart(int level, WorldTierData data) {
        int clampedLevel = clamp(level, 1, 50);
        int defaultTotal = 0;
        for (int current = 1; current < clampedLevel; current++) {
            defaultTotal += defaultXpNeeded(current);
        }
        // Multiplies before dividing in double precision, then rounds to the nearest XP.
        return (int) Math.round((double) defaultTotal * data.getTotalXpToLevel50() / 100000.0D);
    }

    private static int defaultHealthBonus(int level) {
        return Math.floorDiv(level, 5) * 2;
    }

    private static int defaultDamageBonus(int level) {
        return Math.floorDiv(level, 10);
    }

    private static int defaultSpeedPercent(int level) {
        return Math.floorDiv(level, 10) * 2;
    }

    private static double scaleFromDefault(double defaultValue, double defaultMax, double configuredMax) {
        // Any non-positive input returns 0, which makes applyStats remove the modifier.
        if (defaultMax <= 0.0D || configuredMax <= 0.0D || defaultValue <= 0.0D) return 0.0D;
        return defaultValue * configuredMax / defaultMax;
    }
}
