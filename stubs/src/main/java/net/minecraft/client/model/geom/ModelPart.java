// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A node of a model: cubes in pixels around its pivot, and named children. */
public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /** A part at the pose with these children and cubes. */
    public static ModelPart build(PartPose pose, Map<String, ModelPart> children, Cube... cubes) {
        ModelPart part = new ModelPart(List.of(cubes), children);
        part.loadPose(pose);
        return part;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public PartPose storePose() {
        return PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot);
    }

    public void loadPose(PartPose pose) {
        setPos(pose.x, pose.y, pose.z);
        setRotation(pose.xRot, pose.yRot, pose.zRot);
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    /** This part and all below it. */
    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    /**
     * Unlike the game's part, this one keeps no scale fields, so only the offset and the three
     * rotations are applied.
     */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }

    /** Emits each cube's corners through the pose, then the children's; nothing when hidden. */
    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay) {
        if (!visible) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        for (Cube cube : cubes) {
            cube.emit(poseStack.last().pose(), buffer, light, overlay);
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, buffer, light, overlay);
        }
        poseStack.popPose();
    }

    /** Hands every cube below this part to the visitor with its pose. */
    public void visit(PoseStack poseStack, Visitor visitor) {
        visit(poseStack, visitor, "");
    }

    private void visit(PoseStack poseStack, Visitor visitor, String path) {
        poseStack.pushPose();
        translateAndRotate(poseStack);
        for (int i = 0; i < cubes.size(); i++) {
            visitor.visit(poseStack.last(), path, i, cubes.get(i));
        }
        children.forEach((name, child) -> child.visit(poseStack, visitor, path + "/" + name));
        poseStack.popPose();
    }

    @FunctionalInterface
    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    /** A box in pixels; it is drawn grown by its deformation, which min and max leave out. */
    public static final class Cube {
        public final float minX, minY, minZ, maxX, maxY, maxZ;
        private final float grow;

        public Cube(float x, float y, float z, float width, float height, float depth, float grow) {
            this.minX = x;
            this.minY = y;
            this.minZ = z;
            this.maxX = x + width;
            this.maxY = y + height;
            this.maxZ = z + depth;
            this.grow = grow;
        }

        /**
         * The game's cube emits four corners for each of its six faces, with texture coordinates,
         * face normals and the caller's colour; this one emits its eight corners once, all white,
         * at texture (0, 0) with an upward normal.
         */
        void emit(Matrix4f pose, VertexConsumer buffer, int light, int overlay) {
            for (int corner = 0; corner < 8; corner++) {
                float cx = ((corner & 1) == 0 ? minX - grow : maxX + grow) / 16.0F;
                float cy = ((corner & 2) == 0 ? minY - grow : maxY + grow) / 16.0F;
                float cz = ((corner & 4) == 0 ? minZ - grow : maxZ + grow) / 16.0F;
                buffer.addVertex(pose, cx, cy, cz).setColor(255, 255, 255, 255).setUv(0.0F, 0.0F)
                        .setUv1(overlay & 0xFFFF, overlay >> 16).setUv2(light & 0xFFFF, light >> 16)
                        .setNormal(0.0F, 1.0F, 0.0F);
            }
        }
    }
}
