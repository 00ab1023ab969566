// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    protected final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;

    public LivingEntity(EntityType type, Level level, double x, double y, double z, double maxHealth) {
        super(type, level, x, y, z);
        for (Attribute attribute : Attributes.LIVING) {
            attributes.put(attribute, new AttributeInstance(attribute));
        }
        attributes.get(Attributes.f_22276_).m_22100_(maxHealth);
        this.health = (float) maxHealth;
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public float m_21233_() {
        return (float) attributes.get(Attributes.f_22276_).m_22135_();
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float value) {
        this.health = Math.max(0.0F, Math.min(m_21233_(), value));
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public boolean m_7292_(MobEffectInstance effect) {
        // Always replaces any effect of the same kind and returns true, whereas the game first
        // checks whether the effect can apply and merges it with a current one.
        effects.put(effect.effect(), effect);
        return true;
    }

    /** Posts LivingHurtEvent, takes the health, and at 0 dies. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_213877_() || health <= 0.0F) return false;
        // Damage is then taken at the passed amount whatever listeners did to the event, whereas
        // in Forge a listener can change the amount or cancel the hurt.
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(this, source, amount));
        m_21153_(health - amount);
        if (health <= 0.0F) die(source);
        return true;
    }

    /** Posts LivingDeathEvent with the killing source and leaves the level. */
    protected void die(DamageSource source) {
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        m_9236_().removeEntity(this);
    }

    /** Health, attributes, tags, name, equipment, drop chances, effects and persistent data. */
    public String describe() {
        StringBuilder text = new StringBuilder(toString()).append("\n  health ").append(health).append('/').append(m_21233_());
        attributes.forEach((attribute, instance) -> text.append("\n  ").append(attribute).append(' ').append(instance));
        text.append("\n  tags ").append(m_19880_());
        equipment.forEach((slot, stack) -> text.append("\n  ").append(slot).append(' ').append(stack)
                .append(dropChances.containsKey(slot) ? " drop chance " + dropChances.get(slot) : ""));
        effects.values().forEach(effect -> text.append("\n  effect ").append(effect));
        return text.append("\n  data ").append(getPersistentData()).toString();
    }
}
