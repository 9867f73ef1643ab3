// Stand-in for Minecraft: health, attributes, effects, hand items and line of sight; hurtServer fires ALLOW_DAMAGE and AFTER_DEATH.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    public float yBodyRot;
    private float yHeadRot;
    private float health = 20f;
    private int swings;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);

    protected LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }

    protected void defineAttribute(Attribute attribute, double base) {
        attributes.put(attribute, new AttributeInstance(base));
    }

    /** Null when this kind of entity lacks the attribute. */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }

    public float getHealth() {
        return health;
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive() || !ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        // Takes off the whole amount with no armour or hurt invulnerability, unlike Minecraft.
        health -= amount;
        if (health <= 0) {
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
            // Removed at once here; Minecraft keeps a dead mob for its death animation before
            // removal.
            if (!(this instanceof ServerPlayer)) discard();
        }
        return true;
    }

    public boolean addEffect(MobEffectInstance effect) {
        // Replaces any earlier instance, unlike Minecraft, which keeps the stronger or longer one.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public MobEffectInstance getEffect(MobEffect effect) {
        return effects.get(effect);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swings++;
    }

    public int swings() {
        return swings;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /** A ray from eye to eye that no block with collision stops. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        double dist = from.distanceTo(to);
        if (dist > 128) return false;
        int steps = (int) Math.ceil(dist * 10);
        // Samples points a tenth of a block apart against whole blocks; Minecraft traces the ray
        // against collision shapes.
        for (int i = 1; i < steps; i++) {
            BlockPos pos = BlockPos.containing(from.add(to.subtract(from).scale(i / (double) steps)));
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) return false;
        }
        return true;
    }
}
