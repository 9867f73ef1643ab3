// Stand-in for Minecraft: the hostile kinds the mod spawns.
package net.minecraft.world.entity;

import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.zombie.Zombie;

public final class EntityTypes {
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>(Zombie::new);
    /**
     * Builds AbstractSkeleton itself, which is abstract in Minecraft.
     */
    public static final EntityType<AbstractSkeleton> SKELETON = new EntityType<>(AbstractSkeleton::new);
    public static final EntityType<Creeper> CREEPER = new EntityType<>(Creeper::new);
    public static final EntityType<Spider> SPIDER = new EntityType<>(Spider::new);

    private EntityTypes() {
    }
}
