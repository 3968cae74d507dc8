// Stand-in for Offroad's tire component: radius, model rotation and offset, optional model.
package dev.ryanhcode.offroad.content.components;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record TireLike(float radius, Vec3 rotation, Vec3 offset, Optional<ResourceLocation> model) {
}
