// Small working replacement for RoadWeaver's MapSnapshot (outside code that can't be had here).
package net.shiroha233.roadweaver.client.map.data;

import java.util.List;

import net.minecraft.core.BlockPos;

public record MapSnapshot(List<List<BlockPos>> roadPolylines) {
}
