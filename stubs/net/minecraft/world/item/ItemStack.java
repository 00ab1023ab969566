// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.enchantment.Enchantment;

/** Keeps item, count, damage, enchantments and a tag (the potion and custom effects). */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_, 0);

    private final Item item;
    private int count;
    private int damage;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean m_41619_() {
        return item == Items.f_41852_ || count <= 0;
    }

    public boolean m_41763_() {
        return !m_41619_() && item.isDamageable();
    }

    public int m_41773_() {
        return damage;
    }

    public void m_41721_(int damage) {
        this.damage = Math.max(0, damage);
    }

    public boolean m_150930_(Item other) {
        return (m_41619_() ? Items.f_41852_ : item) == other;
    }

    public ItemStack m_41777_() {
        // An empty stack is copied as a new stack, unlike Minecraft, which returns the shared
        // empty stack.
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.enchantments.putAll(enchantments);
        if (tag != null) copy.m_41784_().values().putAll(tag.values());
        return copy;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public void m_41774_(int amount) {
        this.count -= amount;
    }

    public void m_41663_(Enchantment enchantment, int level) {
        // Enchanting twice with one enchantment replaces its level, unlike Minecraft, which
        // appends another entry to the tag.
        enchantments.put(enchantment, level);
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        if (m_41619_()) return "empty";
        return count + " " + item + (damage > 0 ? " damage " + damage : "")
                + (enchantments.isEmpty() ? "" : " " + enchantments) + (tag == null ? "" : " " + tag);
    }
}
