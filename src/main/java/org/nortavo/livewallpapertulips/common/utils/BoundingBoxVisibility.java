/*
 * Tests whether an axis-aligned box lies wholly outside the camera view by building its eight
 * corners, taking them into clip space with a combined projection, view and model matrix, and
 * checking the clip planes one at a time. Corners and matrices live in fields reused by every
 * call. isModelCulled rebuilds the combined matrix from the renderer's current camera, while
 * isBboxCulled uses whatever prepareCullingMatrix last built, so transform and
 * prepareCullingMatrix must run before it.
 */
package org.nortavo.livewallpapertulips.common.utils;

import android.opengl.Matrix;

import org.nortavo.livewallpapertulips.common.BoundingBox;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;

public class BoundingBoxVisibility {
    private final RendererWithExposedMethods renderer;
    /**
     * Eight homogeneous corners (x, y, z, w), overwritten by each test, so after a call they hold
     * clip-space values.
     */
    private final float[][] pointsBB = new float[8][4];
    /**
     * Projection times view times model, rebuilt by prepareCullingMatrix.
     */
    private final float[] mMVPMatrix = new float[16];
    private final float[] modelMatrix = new float[16];

    public BoundingBoxVisibility(RendererWithExposedMethods renderer){
        this.renderer = renderer;
        // With zero angles, zero offset and unit scale every step leaves the identity, so the
        // model matrix changes nothing until transform is called.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setRotateM(modelMatrix, 0, 0.0f, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, 0.0f, 0.0f, 1.0f, 0.0f);
        Matrix.translateM(modelMatrix, 0, 0.0f, 0.0f, 0.0f);
        Matrix.scaleM(modelMatrix, 0, 1.0f, 1.0f, 1.0f);
        Matrix.rotateM(modelMatrix, 0, 0.0f, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, 0.0f, 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, 0.0f, 0.0f, 0.0f, 1.0f);
    }

    public boolean isModelCulled(FullModel model) {

        // A model without bounds counts as visible and is never skipped.
        if (model.getPointBoundingMin() == null || model.getPointBoundingMax() == null) return false;

        // Corners 0 to 3 take min x and 4 to 7 max x; each group walks the four y/z pairs, giving
        // all eight corners.
        pointsBB[0][0] = model.getPointBoundingMin().x;
        pointsBB[0][1] = model.getPointBoundingMin().y;
        pointsBB[0][2] = model.getPointBoundingMin().z;
        pointsBB[0][3] = 1.0f;
        pointsBB[1][0] = model.getPointBoundingMin().x;
        pointsBB[1][1] = model.getPointBoundingMax().y;
        pointsBB[1][2] = model.getPointBoundingMin().z;
        pointsBB[1][3] = 1.0f;
        pointsBB[2][0] = model.getPointBoundingMin().x;
        pointsBB[2][1] = model.getPointBoundingMax().y;
        pointsBB[2][2] = model.getPointBoundingMax().z;
        pointsBB[2][3] = 1.0f;
        pointsBB[3][0] = model.getPointBoundingMin().x;
        pointsBB[3][1] = model.getPointBoundingMin().y;
        pointsBB[3][2] = model.getPointBoundingMax().z;
        pointsBB[3][3] = 1.0f;
        pointsBB[4][0] = model.getPointBoundingMax().x;
        pointsBB[4][1] = model.getPointBoundingMin().y;
        pointsBB[4][2] = model.getPointBoundingMin().z;
        pointsBB[4][3] = 1.0f;
        pointsBB[5][0] = model.getPointBoundingMax().x;
        pointsBB[5][1] = model.getPointBoundingMax().y;
        pointsBB[5][2] = model.getPointBoundingMin().z;
        pointsBB[5][3] = 1.0f;
        pointsBB[6][0] = model.getPointBoundingMax().x;
        pointsBB[6][1] = model.getPointBoundingMax().y;
        pointsBB[6][2] = model.getPointBoundingMax().z;
        pointsBB[6][3] = 1.0f;
        pointsBB[7][0] = model.getPointBoundingMax().x;
        pointsBB[7][1] = model.getPointBoundingMin().y;
        pointsBB[7][2] = model.getPointBoundingMax().z;
        pointsBB[7][3] = 1.0f;

        // Rebuilt here so the test follows the current camera; isBboxCulled skips this step.
        prepareCullingMatrix();

        return calculateCulling();
    }

    public boolean isBboxCulled(BoundingBox boundingBox) {

        pointsBB[0][0] = boundingBox.min.x;
        pointsBB[0][1] = boundingBox.min.y;
        pointsBB[0][2] = boundingBox.min.z;
        pointsBB[0][3] = 1.0f;
        pointsBB[1][0] = boundingBox.min.x;
        pointsBB[1][1] = boundingBox.max.y;
        pointsBB[1][2] = boundingBox.min.z;
        pointsBB[1][3] = 1.0f;
        pointsBB[2][0] = boundingBox.min.x;
        pointsBB[2][1] = boundingBox.max.y;
        pointsBB[2][2] = boundingBox.max.z;
        pointsBB[2][3] = 1.0f;
        pointsBB[3][0] = boundingBox.min.x;
        pointsBB[3][1] = boundingBox.min.y;
        pointsBB[3][2] = boundingBox.max.z;
        pointsBB[3][3] = 1.0f;
        pointsBB[4][0] = boundingBox.max.x;
        pointsBB[4][1] = boundingBox.min.y;
        pointsBB[4][2] = boundingBox.min.z;
        pointsBB[4][3] = 1.0f;
        pointsBB[5][0] = boundingBox.max.x;
        pointsBB[5][1] = boundingBox.max.y;
        pointsBB[5][2] = boundingBox.min.z;
        pointsBB[5][3] = 1.0f;
        pointsBB[6][0] = boundingBox.max.x;
        pointsBB[6][1] = boundingBox.max.y;
        pointsBB[6][2] = boundingBox.max.z;
        pointsBB[6][3] = 1.0f;
        pointsBB[7][0] = boundingBox.max.x;
        pointsBB[7][1] = boundingBox.min.y;
        pointsBB[7][2] = boundingBox.max.z;
        pointsBB[7][3] = 1.0f;

        return calculateCulling();
    }


    private boolean calculateCulling() {

        for( int n=0; n<8; n++ ){
            // Each corner is replaced by its clip-space position, whose w is the bound for the
            // side-plane tests below.
            Matrix.multiplyMV(pointsBB[n], 0, mMVPMatrix, 0, pointsBB[n], 0);
        }

        //not visible if point[2] < 0 for each point
        boolean culled = true;
        // The loop stops at the first corner on the visible side; culled is then false and the next
        // plane is tried.
        for(int n=0;n<8;n++){
            culled = 0.0f > pointsBB[n][2];
            if(!culled)break;
        }
        // A box is culled only when all corners lie outside one single plane; a box whose corners
        // are outside different planes is kept.
        if(culled)return culled;

        //not visible if point[0] < -point[3] for each point
        for(int n=0;n<8;n++){
            // Example: corners with x = -3 and w = 2 fail since -3 < -2; if all eight do, the box
            // is culled, but one corner at x = -1 keeps it.
            culled = pointsBB[n][0] < -pointsBB[n][3];
            if(!culled)break;
        }
        if(culled)return culled;

        //not visible if point[0] > point[3] for each point
        for(int n=0;n<8;n++){
            culled = pointsBB[n][0] > pointsBB[n][3];
            if(!culled)break;
        }
        if(culled)return culled;

        //not visible if point[1] < -point[3] for each point
        for(int n=0;n<8;n++){
            culled = pointsBB[n][1] < -pointsBB[n][3];
            if(!culled)break;
        }
        if(culled)return culled;

        //not visible if point[1] > point[3] for each point
        for(int n=0;n<8;n++){
            culled = pointsBB[n][1] > pointsBB[n][3];
            if(!culled)break;
        }

        // Reached only if no earlier plane culled the box, so the top-plane result decides.
        return culled;
    }

    /**
     * View times model first, then projection on the left, so points go model to view to clip.
     */
    public void prepareCullingMatrix(){
        Matrix.multiplyMM(mMVPMatrix, 0, renderer.getViewMatrix(), 0, modelMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, renderer.getProjectionMatrix(), 0, mMVPMatrix, 0);
    }

    /**
     * Rebuilds the model matrix from scratch with angles in degrees; a point is rotated about z,
     * then y, then x, then scaled, then moved.
     */
    public void transform(float posX, float posY, float posZ, float degX, float degY, float degZ, float scaleX, float scaleY, float scaleZ) {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setRotateM(modelMatrix, 0, 0.0f, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, 0.0f, 0.0f, 1.0f, 0.0f);
        Matrix.translateM(modelMatrix, 0, posX, posY, posZ);
        Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, scaleZ);
        Matrix.rotateM(modelMatrix, 0, degX, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, degY, 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, degZ, 0.0f, 0.0f, 1.0f);
    }
}
