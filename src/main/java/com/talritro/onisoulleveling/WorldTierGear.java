/*
 * Parses gear selector strings, rolls concrete materials from them and turns material names into
 * item stacks. A selector is "none", "random", one material, or a "start-end" range over
 * ARMOR_ORDER or WEAPON_ORDER. Aliases such as "golden" are also accepted. normalizeSelector turns
 * a selector into its canonical form or throws IllegalArgumentException, which the OrDefault,
 * isValid and fallback helpers catch. roll and rollArmorSlot pick a material from a selector, and
 * sword and armor map that material to an item.
 */
package com.talritro.onisoulleveling;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class WorldTierGear {
    static final String DEFAULT_ARMOR = "iron";
    static final String DEFAULT_WEAPON = "netherite";
    /**
     * These lists include only two sample ranges; normalizeSelector accepts any ascending range
     * over the order lists.
     */
    static final List<String> ARMOR_SUGGESTIONS = List.of("none", "leather", "gold", "chainmail", "iron", "diamond", "netherite", "leather-iron", "iron-netherite", "random");
    static final List<String> WEAPON_SUGGESTIONS = List.of("none", "wood", "gold", "stone", "iron", "diamond", "netherite", "wood-iron", "iron-netherite", "random");

    /**
     * Ranges are spans of positions here, lowest first; "leather-iron" covers leather, gold,
     * chainmail and iron.
     */
    private static final List<String> ARMOR_ORDER = List.of("leather", "gold", "chainmail", "iron", "diamond", "netherite");
    private static final List<String> WEAPON_ORDER = List.of("wood", "gold", "stone", "iron", "diamond", "netherite");

    static String normalizeArmorSelectorOrDefault(String input) {
        return normalizeArmorSelectorOrDefault(input, DEFAULT_ARMOR);
    }

    /**
     * The fallback is returned as given, without validation.
     */
    static String normalizeArmorSelectorOrDefault(String input, String fallback) {
        try {
            return normalizeArmorSelector(input);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    static String normalizeWeaponSelectorOrDefault(String input) {
        return normalizeWeaponSelectorOrDefault(input, DEFAULT_WEAPON);
    }

    static String normalizeWeaponSelectorOrDefault(String input, String fallback) {
        try {
            return normalizeWeaponSelector(input);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    /**
     * Tiers below 4 get "none"; tier 4 and above get the defaults.
     */
    static String defaultArmorForTier(int tier) {
        return tier >= 4 ? DEFAULT_ARMOR : "none";
    }

    static String defaultWeaponForTier(int tier) {
        return tier >= 4 ? DEFAULT_WEAPON : "none";
    }

    static String normalizeArmorSelector(String input) {
        return normalizeSelector(input, ARMOR_ORDER, "armor");
    }

    static String normalizeWeaponSelector(String input) {
        return normalizeSelector(input, WEAPON_ORDER, "weapon");
    }

    static boolean isValidArmorSelector(String input) {
        return isValidSelector(input, ARMOR_ORDER, "armor");
    }

    static boolean isValidWeaponSelector(String input) {
        return isValidSelector(input, WEAPON_ORDER, "weapon");
    }

    /**
     * Returns "none" only when the selector itself is "none"; an invalid selector rolls as
     * DEFAULT_ARMOR.
     */
    static String rollArmor(String selector, Random random) {
        return roll(selector, ARMOR_ORDER, DEFAULT_ARMOR, random);
    }

    /**
     * Unlike rollArmor, every path can yield "none": "random" has 7 equal outcomes (none plus six
     * materials), a range adds one "none" slot, and a single material is chosen half the time.
     */
    static String rollArmorSlot(String selector, Random random) {
        String normalized = normalizeSelectorOrFallback(selector, ARMOR_ORDER, DEFAULT_ARMOR);
        if ("none".equals(normalized)) {
            return "none";
        }
        if ("random".equals(normalized)) {
            return rollWithNone(ARMOR_ORDER, 0, ARMOR_ORDER.size() - 1, random);
        }
        // For "leather-iron", start is 0 and end is 3, so rollWithNone draws nextInt(5): 0 gives
        // none, and 1 to 4 give leather through iron.
        int separator = normalized.indexOf('-');
        if (separator >= 0) {
            int start = ARMOR_ORDER.indexOf(normalized.substring(0, separator));
            int end = ARMOR_ORDER.indexOf(normalized.substring(separator + 1));
            return rollWithNone(ARMOR_ORDER, start, end, random);
        }
        return random.nextBoolean() ? "none" : normalized;
    }

    static String rollWeapon(String selector, Random random) {
        return roll(selector, WEAPON_ORDER, DEFAULT_WEAPON, random);
    }

    /**
     * Unknown names, including "none" and "random", return ItemStack.f_41583_, so pass a rolled
     * material, not a raw selector.
     */
    static ItemStack sword(String material) {
        return switch (material) {
            case "wood" -> new ItemStack(Items.f_42420_);
            case "gold" -> new ItemStack(Items.f_42430_);
            case "stone" -> new ItemStack(Items.f_42425_);
            case "iron" -> new ItemStack(Items.f_42383_);
            case "diamond" -> new ItemStack(Items.f_42388_);
            case "netherite" -> new ItemStack(Items.f_42393_);
            default -> ItemStack.f_41583_;
        };
    }

    /**
     * A slot other than the four armor slots, or a material not listed, yields Items.f_41852_,
     * which the last line turns into ItemStack.f_41583_.
     */
    static ItemStack armor(String material, EquipmentSlot slot) {
        if ("none".equals(material)) {
            return ItemStack.f_41583_;
        }
        Item armorItem = switch (slot) {
            case HEAD -> switch (material) {
                case "leather" -> Items.f_42407_;
                case "gold" -> Items.f_42476_;
                case "chainmail" -> Items.f_42464_;
                case "iron" -> Items.f_42468_;
                case "diamond" -> Items.f_42472_;
                case "netherite" -> Items.f_42480_;
                default -> Items.f_41852_;
            };
            case CHEST -> switch (material) {
                case "leather" -> Items.f_42408_;
                case "gold" -> Items.f_42477_;
                case "chainmail" -> Items.f_42465_;
                case "iron" -> Items.f_42469_;
                case "diamond" -> Items.f_42473_;
                case "netherite" -> Items.f_42481_;
                default -> Items.f_41852_;
            };
            case LEGS -> switch (material) {
                case "leather" -> Items.f_42462_;
                case "gold" -> Items.f_42478_;
                case "chainmail" -> Items.f_42466_;
                case "iron" -> Items.f_42470_;
                case "diamond" -> Items.f_42474_;
                case "netherite" -> Items.f_42482_;
                default -> Items.f_41852_;
            };
            case FEET -> switch (material) {
                case "leather" -> Items.f_42463_;
                case "gold" -> Items.f_42479_;
                case "chainmail" -> Items.f_42467_;
                case "iron" -> Items.f_42471_;
                case "diamond" -> Items.f_42475_;
                case "netherite" -> Items.f_42483_;
                default -> Items.f_41852_;
            };
            default -> Items.f_41852_;
        };
        return armorItem == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(armorItem);
    }

    /**
     * " Golden - Diamond " becomes "gold-diamond": the whole string is trimmed and lowercased,
     * then each side of the hyphen is trimmed again in normalizeAlias.
     */
    private static String normalizeSelector(String input, List<String> order, String label) {
        String selector = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        if (selector.isEmpty()) {
            throw new IllegalArgumentException("Missing " + label + " setting.");
        }
        selector = normalizeAlias(selector);
        if ("none".equals(selector) || "random".equals(selector)) {
            return selector;
        }
        int separator = selector.indexOf('-');
        if (separator >= 0) {
            // Strings with more than one hyphen, as in "leather-iron-diamond", are rejected.
            if (separator != selector.lastIndexOf('-')) {
                throw new IllegalArgumentException("Invalid " + label + " range: " + input);
            }
            String start = normalizeAlias(selector.substring(0, separator));
            String end = normalizeAlias(selector.substring(separator + 1));
            int startIndex = order.indexOf(start);
            int endIndex = order.indexOf(end);
            // Reversed ranges such as "iron-leather" fail; equal ends such as "iron-iron" pass.
            if (startIndex < 0 || endIndex < 0 || startIndex > endIndex) {
                throw new IllegalArgumentException("Invalid " + label + " range: " + input);
            }
            return start + "-" + end;
        }
        // A single material must be in this kind's list, so "chainmail" is valid only for armor
        // and "wood" only for weapons.
        if (!order.contains(selector)) {
            throw new IllegalArgumentException("Invalid " + label + " setting: " + input);
        }
        return selector;
    }

    /**
     * A range picks uniformly inside its span, e.g. weapon "iron-netherite" gives index 3 plus
     * nextInt(3); "random" picks among materials only.
     */
    private static String roll(String selector, List<String> order, String fallback, Random random) {
        String normalized = normalizeSelectorOrFallback(selector, order, fallback);
        if ("none".equals(normalized)) {
            return "none";
        }
        if ("random".equals(normalized)) {
            return order.get(random.nextInt(order.size()));
        }
        int separator = normalized.indexOf('-');
        if (separator >= 0) {
            int start = order.indexOf(normalized.substring(0, separator));
            int end = order.indexOf(normalized.substring(separator + 1));
            return order.get(start + random.nextInt(end - start + 1));
        }
        return normalized;
    }

    private static String normalizeSelectorOrFallback(String selector, List<String> order, String fallback) {
        try {
            // The label only shapes the exception message, which is discarded here.
            return normalizeSelector(selector, order, "gear");
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    /**
     * Draws from end - start + 2 outcomes, one more than the span, with 0 meaning "none"; start
     * and end must be valid indices with start <= end, which normalization ensures.
     */
    private static String rollWithNone(List<String> order, int start, int end, Random random) {
        int choice = random.nextInt(end - start + 2);
        return choice == 0 ? "none" : order.get(start + choice - 1);
    }

    private static boolean isValidSelector(String input, List<String> order, String label) {
        try {
            normalizeSelector(input, order, label);
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Trims before matching so the sides of a range written with spaces still resolve; only these
     * three aliases are rewritten.
     */
    private static String normalizeAlias(String selector) {
        return switch (selector.trim()) {
            case "wooden" -> "wood";
            case "golden" -> "gold";
            case "mail" -> "chainmail";
            default -> selector.trim();
        };
    }

    /**
     * Only static helpers; no instances.
     */
    private WorldTierGear() {
    }
}
