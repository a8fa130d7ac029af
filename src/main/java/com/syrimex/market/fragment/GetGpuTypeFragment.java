/*
 * Finds the GPU vendor by reading the OpenGL renderer string when a GLSurfaceView's surface is
 * created, and stores a numeric code in preferences under "gpu_type". getSavedGpuType reads the
 * code back and returns -1 if nothing has been stored. The fragment never reports ready and loads
 * or shows no data.
 */
package com.syrimex.market.fragment;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.log.PageHistoryDisabled;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@PageHistoryDisabled
public class GetGpuTypeFragment extends SelroVanFragment {

    @Override
    public void onViewCreated(View containerView, Bundle savedInstanceState) {
        GLSurfaceView glSurface_getGpu = (GLSurfaceView) findChildView(R.id.glSurface_getGpu);
        glSurface_getGpu.setRenderer(new GLSurfaceView.Renderer(){
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // GLSurfaceView calls this on its own rendering thread, so the preference write
                // below runs off the main thread.
                String render = gl.glGetString(GL10.GL_RENDERER);
                // Matching is case-insensitive and checked in order: NVIDIA gives 2, POWERVR 3,
                // ADRENO 1, any other non-empty string 4, and an empty string leaves 0; for
                // example "Adreno (TM) 640" becomes "ADRENO (TM) 640" and gives 1.
                render = render.toUpperCase();
                int gpuType = 0;
                if(render.contains("NVIDIA")){
                    gpuType = 2;
                }else if(render.contains("POWERVR")){
                    gpuType = 3;
                }else if(render.contains("ADRENO")){
                    gpuType = 1;
                }else if (render!=null && render.length()>0) {
                    gpuType = 4;
                }
                Log.d("MarketLog", "gpuType="+gpuType);

                // Stored with a null second argument, the same as the read in getSavedGpuType, so
                // both use the same key.
                PrefsHelper.putInt(getHostActivity(),
                        null, "gpu_type", gpuType);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
    }

    public static int getSavedGpuType(Context context) {
        // The default -1 tells "never detected" apart from 0, which is stored for an empty
        // renderer string.
        return PrefsHelper.getInt(context, null, "gpu_type", -1);
    }

    @Override
    public void loadData() {
    }

    @Override
    public boolean isViewReady() {
        return false;
    }

    @Override
    public void showData() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_get_gpu;
    }

    @Override
    public void scrollToTop() {

    }
}
