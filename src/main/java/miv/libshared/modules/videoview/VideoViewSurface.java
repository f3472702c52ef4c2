/*
 * Shows decoded video frames on a SurfaceView and keeps a render queue informed of the Surface it
 * may draw into. The view registers itself as its holder's callback. Each create, change or
 * destroy stores the holder's current Surface in surface, or null once destroyed, and pushSurface
 * sends it to renderQueue as a RenderCommands.SetSurface. drawFrame clears the GL colour buffer
 * and renders a frame over the whole view. Before that, setViewSize resizes the view inside
 * container to the frame's aspect ratio, and only when the frame size changes. drawFrame does
 * nothing until container is set, and pushSurface does nothing until renderQueue is set.
 */
package miv.libshared.modules.videoview;

import a3.Size;

import android.content.Context;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import b3.DelayedRunnable;

import miv.libshared.ui.dialogs.DialogCallback;

import g4.VideoFrame;

import r3.FrameRenderer;

import u3.LayoutRunnable;

import u4.AppHolder;

public class VideoViewSurface extends SurfaceView implements SurfaceHolder.Callback {

    public int videoWidth, videoHeight;
    public ViewGroup container;
    public Surface surface;

    public VideoViewSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The old Surface is released only when the holder now hands out a different object; when
        // it is the same object it is kept, since it is stored again on the next line.
        if (surface!=null)
        if (!surface.equals(holder.getSurface())) {
            surface.release();
        }
        surface = holder.getSurface();
        // The surface is re-sent on every change, even when the same Surface object is kept.
        pushSurface();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (surface!=null)
        if (!surface.equals(holder.getSurface())) {
            surface.release();
        }
        surface = holder.getSurface();
        pushSurface();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After release the field is cleared, so pushSurface sends a SetSurface carrying null.
        if (surface!=null)
        surface.release();
        surface = null;
        pushSurface();
    }

    public void drawFrame(FrameRenderer renderer, VideoFrame frame) {
        // Without a container there is no size to fit against, so the whole frame is skipped,
        // including the clear.
        if(container==null)return;

        {
            setViewSize(frame);
        }

        // All four components are 0, so the clear is to transparent black.
        GLES20.glClearColor(0,0,0,0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        renderer.render(frame, null, 0, 0, getWidth(), getHeight());
    }

    // Fits the view into the container while keeping the frame's aspect ratio
    private void setViewSize(VideoFrame frame){
        Size frame_size = frame.size;
        int frame_width = frame_size.width;
        int frame_height = frame_size.height;
        // videoWidth and videoHeight are updated before the aspect check below, so a frame whose
        // aspect already matches the container is recorded too and is not checked again until the
        // size changes.
        if(frame_width==videoWidth&&frame_height==videoHeight)return;
        videoWidth = frame_width;
        videoHeight = frame_height;
        float src_aspect = (float)frame_width/frame_height;

        int width = container.getWidth();
        int height = container.getHeight();
        float dst_aspect = (float)width/height;
        // Within 0.01 of the container's aspect, the layout params are left untouched.
        if(Math.abs(src_aspect-dst_aspect)< 0.01) return;
        ViewGroup.LayoutParams params = getLayoutParams();
        // Example: a 1920x1080 frame (1.778) in a 1000x1000 container (1.0) takes the first
        // branch, giving 1000 by (int)(1000/1.778)=562. A 1080x1920 frame (0.5625) takes the
        // second, giving (int)(1000*0.5625)=562 by 1000.
        if(src_aspect>dst_aspect){
            params.width = width;
            params.height = (int)(width/src_aspect);
        }else{
            params.width = (int)(height*src_aspect);
            params.height = height;
        }
        // The changed params are applied through a LayoutRunnable posted with
        // AppHolder.runOnMainThread, together with a DelayedRunnable of 1000L that wraps a
        // DialogCallback for this view.
        AppHolder.runOnMainThread(
                new LayoutRunnable(this, params)
                , new DelayedRunnable(1000L, new DialogCallback(this))
        );
    }

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    public z3.RenderQueue renderQueue;

    public static final int NO_FLAGS = 0x00000000;

    public final void pushSurface() {
        if(renderQueue!=null) {
            // Sends whatever surface holds at the time of the call, null included.
            renderQueue.enqueue(new RenderCommands.SetSurface(surface), null, false);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
