/*
 * Widens which block states stay in place without support: canSurvive is forced to true for
 * selected blocks, and an updateShape result of air is replaced with the block's own state. Both
 * hooks share allowsFloating. It accepts a fixed list of vanilla attachment blocks outright, and
 * also any block registered outside the minecraft namespace, caching that second decision per
 * block.
 */
package dev.belvania.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 悬空放置：对选定方块把 canSurvive 的结果强改为放行，
 * 并在 updateShape 把它们变为空气时保留原方块态。
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class FloatingPlacementMixin {

    @Inject(method = "canSurvive", at = @At("RETURN"), cancellable = true)
    private void aeroWheelExtra$allowFloating(LevelReader level, BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // The original result is overridden only when the block qualifies; otherwise it passes
        // through unchanged.
        if (allowsFloating(((BlockState) (Object) this).getBlock())) {
            cir.setReturnValue(true);
        }
    }

    /**
     * updateShape 返回空气（邻居更新导致自毁）时，对允许悬空的方块改回自身方块态。
     * try/catch 兜底：此处热路径，不能干扰原逻辑。
     */
    @Inject(method = "updateShape", at = @At("RETURN"), cancellable = true)
    private void aeroWheelExtra$keepFloatingOnUpdate(Direction dir, BlockState nb, LevelAccessor level,
                                                     BlockPos pos, BlockPos np, CallbackInfoReturnable<BlockState> cir) {
        try {
            BlockState ret = cir.getReturnValue();
            // Only an air result is overridden; any other replacement state, or null, is left as
            // returned.
            if (ret == null || !ret.isAir()) return;
            BlockState self = (BlockState) (Object) this;
            Block block = self.getBlock();
            // 门/床/双格植物是多格方块，另一半消失时本半也应消失，不碰
            if (block instanceof net.minecraft.world.level.block.DoorBlock
                    || block instanceof net.minecraft.world.level.block.BedBlock
                    || block instanceof net.minecraft.world.level.block.DoublePlantBlock) return;
            // Doors pass allowsFloating but were excluded just above, so a door half still
            // disappears with its partner even though canSurvive reports true for it.
            if (allowsFloating(block)) cir.setReturnValue(self);
        } catch (Throwable ignored) {
        }
    }

    private static boolean allowsFloating(Block block) {
        // 这些原版附着类方块一律允许悬空；其余方块只要不在 minecraft 命名空间（即其它模组的方块）也允许，结果按方块缓存。
        if (block instanceof net.minecraft.world.level.block.DoorBlock
                || block instanceof net.minecraft.world.level.block.LanternBlock
                || block instanceof net.minecraft.world.level.block.CarpetBlock
                || block instanceof net.minecraft.world.level.block.RedStoneWireBlock
                || block instanceof net.minecraft.world.level.block.RepeaterBlock
                || block instanceof net.minecraft.world.level.block.ComparatorBlock
                || block instanceof net.minecraft.world.level.block.RedstoneTorchBlock
                || block instanceof net.minecraft.world.level.block.LeverBlock
                || block instanceof net.minecraft.world.level.block.ButtonBlock
                || block instanceof net.minecraft.world.level.block.BasePressurePlateBlock
                || block instanceof net.minecraft.world.level.block.RailBlock
                || block instanceof net.minecraft.world.level.block.PoweredRailBlock
                || block instanceof net.minecraft.world.level.block.DetectorRailBlock
                || block instanceof net.minecraft.world.level.block.TripWireHookBlock) return true;
        // Only blocks not matched by the instanceof chain reach the cache; a block keyed under
        // another namespace caches true, while one under minecraft caches false.
        return MOD_BLOCK_CACHE.computeIfAbsent(block, b -> {
            net.minecraft.resources.ResourceLocation key =
                    net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(b);
            // A null registry key counts as not floating.
            return key != null && !"minecraft".equals(key.getNamespace());
        });
    }

    /**
     * A concurrent map, so computeIfAbsent can be called from several threads without external
     * locking.
     */
    private static final java.util.Map<Block, Boolean> MOD_BLOCK_CACHE = new java.util.concurrent.ConcurrentHashMap<>();
}
