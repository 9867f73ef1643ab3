// Stand-in for Minecraft: a kind of entity that can be created and spawned into a level.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private final Function<Level, T> factory;

    public EntityType(Function<Level, T> factory) {
        this.factory = factory;
    }

    public T create(Level level) {
        return factory.apply(level);
    }

    /** Creates the entity on the block's centre and adds it to the level. */
    public T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        // The reason is ignored here; Minecraft passes it to a mob's finalizeSpawn.
        T entity = create(level);
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(entity);
        return entity;
    }
}
