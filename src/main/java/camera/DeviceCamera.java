/*
 * Runs a device camera through the android.hardware.Camera API as a module. It opens the camera
 * picked in the old-API config, sets focus, preview frame rate and preview size, and feeds the
 * preview into a SurfaceTexture built on the frame buffer's thread. onStart sets up the config
 * relay, the orientation tracker and the permission request, and its stop commands save the
 * orientation and close the camera. Replies and config changes close and reopen the camera under
 * LOCK. Errors from the camera and the frame buffer return through sendError to the environment's
 * sender.
 */
package camera;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;

import app.activity.ActivityInst;
import app.config.value.ChoiceNumberValue;
import app.config.value.Value;
import app.configmsg.ChangeValueConfigMsg;
import app.configmsg.ConfigMsg;
import app.core.App;
import app.core.CommonUtil;
import app.diagnostics.AppLog;
import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;
import app.diagnostics.Resolution;
import app.modules.ModuleLinkHandler;
import app.process.ProcessMessageRelay;
import app.process.ErrorProcessMsg;
import app.process.ProcessMsg;
import app.thread.ActionAdapter;
import app.thread.CallableTask;
import app.thread.ExceptionHolder;
import app.ui.PermissionsRequester;

import environment.CameraEnvironment;
import environment.EnvironmentState;

import config.model.ConfigArray;
import config.model.ConfigModel;

import base.ResultHolder;

import app.event.Event;
import app.event.SubscriptionEvent;

import miv.libshared.base.MainService;
import miv.libshared.core.config.objects.ConfigHash;
import miv.telegbot.R;

import stats.CameraConfig;
import stats.CameraHashes;
import stats.PerfStat;

import util.timing.BooleanCallback;

import video.FrameBufferCreator;
import video.VideoSourceFrameBuffer;
import video.VideoSourceParams;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@SuppressWarnings("deprecation")
public class DeviceCamera extends ModuleLinkHandler implements BooleanCallback {
    /**
     * Shared monitor for each close-then-open pair in this class, so two reopen requests cannot
     * interleave.
     */
    public static final Object LOCK = new Object();
    public CameraEnvironment environment;
    public ConfigHash moduleParams;
    public ConfigHash oldApiConfig;
    public CameraOrientation orientationListener;
    public Camera.Parameters parameters;
    public Camera camera;
    /**
     * Holds the video source parameters the last open used; a READY reply reopens the camera when
     * they no longer match the current ones.
     */
    public VideoSourceParams settings;
    public Resolution previewSize;
    /**
     * True once startPreview has run; closeCamera stops the preview only when this is set.
     */
    public boolean previewRunning;
    /**
     * Set by the first OPEN reply; READY replies are ignored until then.
     */
    public boolean cameraOpened;
    public volatile boolean isFrontCamera;

    public DeviceCamera() {
        this.tag = "DeviceCam";
        this.skipClassIndex = true;
        this.threadMode = 3;
    }

    @Override
    public void onStart(ProcessMsg msg) {
        // Dispatches on the value CommonUtil.decrement derives from the message's command.
        switch(CommonUtil.decrement(msg.commandProcess)) {
            case 0:
                // Case 0 is setup: the environment message carries the config, whose messager
                // relays changes back to this module, and camera permission is requested before
                // anything opens.
                this.orientationListener = new CameraOrientation();
                this.environment = (CameraEnvironment) msg;
                this.moduleParams = this.environment.config;
                this.moduleParams.getMessager().addListener(new ProcessMessageRelay(this));
                this.oldApiConfig = this.moduleParams.getHash(CameraHashes.oldapi);
                PermissionsRequester.requestPermissions(new ActionAdapter(this, 5), Manifest.permission.CAMERA);
                return;
            case 8:
                // An error stop reports the error, then falls through to the same shutdown as case
                // 7.
                sendError((ErrorProcessMsg) msg);
            case 7:
                if(MainService.checkNeedOverlayPermissionNotification(false)) {
                    sendError(new ErrorProcessMsg(App.getStringById(R.string.overlay_permission_message)));
                }
                // Cleared before closeCamera, so on this path the camera is released without a
                // stopPreview call.
                this.previewRunning = false;
                if(this.orientationListener != null) {
                    try {
                        synchronized(ActivityInst.listeners) {
                            ActivityInst.listeners.remove(this.orientationListener);
                        }
                        // Stores the last rotation so a later CameraOrientation can start from it.
                        Prefs.putInt(PrefKey.LAST_ORIENTATION, this.orientationListener.displayOrientation);
                        this.orientationListener.stop();
                    }
                    catch(Exception e) {
                        AppLog.log("ERROR", "IntCameraOrientation", "close", e);
                    }
                }
                closeCamera();
                return;
            default:
                return;
        }
    }

    public final void closeCamera() {
        // Does nothing when no camera is open, so it can safely run before every open.
        if(this.camera != null) {
            long start = System.nanoTime();
            // The texture helper is flagged released before the camera stops, and the texture
            // itself is released afterwards.
            if(this.environment.frameBuffer.surfaceTextureHelper != null) {
                this.environment.frameBuffer.surfaceTextureHelper.released = true;
            }
            try {
                if(this.previewRunning) {
                    camera.stopPreview();
                }
                camera.release();
            }
            catch(Exception e) {
                AppLog.log("ERROR", this.tag,"closeCam", e);
            }
            // Cleared even if stopPreview or release threw, so the next open starts from a null
            // camera.
            this.camera = null;
            this.environment.frameBuffer.releaseSurfaceTexture();
            // Elapsed nanoseconds divided by 1,000,000 give milliseconds.
            AppLog.info(this.tag, new StringBuilder("close ").append((System.nanoTime() - start) / 1000000L).append(" Ms.").toString());
        }
    }

    @Override
    public void onReply(Event event) throws IOException {
        // CameraStatus keys force a reopen; any other key is treated as an EnvironmentState.
        if(event.getKey() instanceof CameraStatus) {
            switch((CameraStatus) event.getKey()) {
                case OPEN:
                    this.cameraOpened = true;
                    synchronized(DeviceCamera.LOCK) {
                        closeCamera();
                        openCamera();
                    }
                    break;
            }
        }
        else {
            switch((EnvironmentState) event.getKey()) {
                case READY:
                    if(!this.cameraOpened)
                        break;

                    VideoSourceParams settings = this.settings;
                    // Reopens only when no settings were recorded or the current video source
                    // differs, so an unchanged READY keeps the running preview.
                    if(settings == null || !settings.matches(environment.videoSources.current)) {
                        synchronized(DeviceCamera.LOCK) {
                            closeCamera();
                            openCamera();
                        }
                    }
                    break;
            }
        }
    }

    public final void openCamera() throws IOException {
        ConfigHash config = this.oldApiConfig;
        // An out-of-range index, for example 3 with two cameras, falls back to 0 and is written
        // back to the config.
        int selected = config.getInt(CameraConfig.index);
        int count = Camera.getNumberOfCameras();
        if(selected < 0 || selected >= count) {
            selected = 0;
            config.put(CameraConfig.index, 0);
        }

        String[] cameraNames = new String[count];
        int i = 0;
        // Builds a front or main title for each camera in the index choice list. For the selected
        // camera, it also pushes the sensor orientation and facing into the orientation tracker
        // and recomputes from the last raw rotation.
        while(i < count) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            cameraNames[i] = App.getStringById(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? R.string.selfie_camera : R.string.main_camera);
            if(i == selected) {
                CameraOrientation listener = orientationListener;
                int orientation = cameraInfo.orientation;
                boolean frontFacing = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                synchronized(listener) {
                    listener.sensorOrientation = orientation;
                    listener.frontFacing = frontFacing;
                    listener.updateOrientation(listener.lastRawOrientation);
                }
                isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
            i++;
        }

        ((ChoiceNumberValue) config.getModel().getValue(CameraConfig.index)).choiceTitle = cameraNames;
        // One settings hash per camera: the list grows to the cameras present.
        ConfigArray<ConfigHash> camlist = config.getArray(CameraConfig.camlist);
        while(camlist.size() < count) {
            camlist.addItem(new ConfigHash(camlist.owner, camlist.configMessager));
        }
        ConfigHash configHash = camlist.get(selected);
        ConfigModel fpsModel = configHash.getModel();
        // The fps Value found by index lookup is stored in the model's values map under the fps
        // name; the same is done for the index value below.
        Value fpsValue = fpsModel.valueAt(fpsModel.indexOf(PerfStat.fps));
        fpsModel.values.put(PerfStat.fps.toString(), fpsValue);

        ConfigModel indexModel = config.getModel();
        Value indexValue = indexModel.valueAt(indexModel.indexOf(CameraConfig.index));
        indexModel.values.put(CameraConfig.index.toString(), indexValue);
        camera = Camera.open(selected);
        if(camera == null) {
            throw new RuntimeException("camera is null");
        }

        parameters = camera.getParameters();
        List<String> focusMode = parameters.getSupportedFocusModes();
        // Continuous video focus is preferred over auto, and a mode is set only when it is
        // supported and differs from the current one.
        String[] preferredFocusModes = {Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_AUTO};
        String focusToSet = null;
        if(focusMode != null) {
            for(String preferredFocusMode : preferredFocusModes) {
                if(focusMode.contains(preferredFocusMode)) {
                    focusToSet = preferredFocusMode;
                    break;
                }
            }
        }
        if(focusToSet != null && !focusToSet.equals(parameters.getFocusMode())) {
            parameters.setFocusMode(focusToSet);
        }
        this.parameters.setRecordingHint(true);
        this.settings = this.environment.videoSources.current;

        int[] fpsRange;
        // Camera fps ranges are scaled by 1000, so a 30 fps source targets 30000.
        double fps = this.environment.videoSources.current.fps;
        int fpsIdx = configHash.getInt(PerfStat.fps);
        List<int[]> rangeList = parameters.getSupportedPreviewFpsRange();

        // index 0 is "auto", index n selects the (n - 1)th supported range
        if(fpsIdx < 1 || rangeList == null || fpsIdx > rangeList.size()) {
            // Covers auto mode or a stored choice outside the supported list; a negative source
            // fps or an empty list falls back to a fixed 15000 to 15000 range.
            if(fps < 0 || rangeList == null || rangeList.size() == 0) {
                fpsRange = new int[] {15000, 15000};
            }
            else {
                int fpsTarget = (int) (fps * 1000);
                int bestScore = Integer.MAX_VALUE;
                int bestScoreIdx = -1;

                for(int rangeIdx = 0; rangeIdx < rangeList.size(); rangeIdx++) {
                    int[] range = rangeList.get(rangeIdx);
                    if(range != null && range.length > 1) {
                        // Only ranges whose minimum does not exceed the target compete, and the
                        // upper-bound distance is divided by 1000, so the minimum decides. With
                        // target 30000, [15000,30000] scores 15000, [30000,30000] scores 0 and
                        // wins, and [7000,30000] scores 23000.
                        int score = Math.abs(range[0] - fpsTarget) + Math.abs(range[1] - fpsTarget) / 1000;
                        if(fpsTarget >= range[0] && bestScore > score) {
                            bestScore = score;
                            bestScoreIdx = rangeIdx;
                        }
                    }
                }

                if(bestScoreIdx != -1) {
                    fpsRange = rangeList.get(bestScoreIdx);
                }
                else {
                    // Used when no range has a minimum at or below the target.
                    fpsRange = new int[] {15000, 15000};
                }
            }
        }
        else {
            // Manual choice n uses the nth supported range, so 2 picks rangeList.get(1).
            fpsRange = rangeList.get(fpsIdx - 1);
        }

        parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        // Titles are rebuilt from the supported list so that choice n lines up with range n - 1
        // and choice 0 reads auto. For example, [15000,30000] shows as 15 - 30 and [30000,30000]
        // as 30.
        rangeList = parameters.getSupportedPreviewFpsRange();

        String[] categories = new String[rangeList.size() + 1];
        categories[0] = App.getStringById(R.string.auto);
        i = 0;
        for(int[] range : rangeList) {
            String fpsStr = Integer.toString(range[0] / 1000);
            if(range[0] != range[1]) {
                StringBuilder builder = CommonUtil.concat(fpsStr, " - ").append(range[1] / 1000);
                fpsStr = builder.toString();
            }
            i++;
            categories[i] = fpsStr;
        }
        ((ChoiceNumberValue) configHash.getModel().getValue(PerfStat.fps)).choiceTitle = categories;

        List<Camera.Size> sizeList = this.parameters.getSupportedPreviewSizes();
        // Left null when the camera lists no sizes, which makes selectSize return its 640x360
        // default.
        LinkedList<Resolution> sizes = null;
        if(sizeList != null && sizeList.size() > 0) {
            sizes = new LinkedList<>();
            for(Camera.Size size : sizeList) {
                sizes.add(new Resolution(size.width, size.height));
            }
        }

        this.previewSize = selectSize(sizes);
        this.parameters.setPreviewSize(previewSize.width, previewSize.height);
        // All focus, fps, hint and size settings are applied in one setParameters call.
        this.camera.setParameters(this.parameters);

        VideoSourceFrameBuffer frameBuffer = this.environment.frameBuffer;
        Handler handler = frameBuffer.handler;
        // The creator receives this module as its facing callback, along with the orientation
        // tracker, the source fps truncated to int, the chosen size and an ErrorForwarder for its
        // errors.
        FrameBufferCreator creator = new FrameBufferCreator(frameBuffer, this.selfRef, this,
                orientationListener, (int) environment.videoSources.current.fps, previewSize,
                new ErrorForwarder(this));
        // create the surface texture on the frame buffer's thread and wait for it
        Object surfaceTexture;
        try {
            // Off the frame buffer's thread, the creator is posted to that thread's handler and
            // this thread blocks on the latch until the task has run. On that thread, the creator
            // is called directly, since waiting on a task posted to its own looper would never
            // return.
            if(handler.getLooper().getThread() != Thread.currentThread()) {
                ResultHolder result = new ResultHolder();
                ExceptionHolder caught = new ExceptionHolder();
                CountDownLatch latch = new CountDownLatch(1);
                handler.post(new CallableTask(result, creator, caught, latch));
                boolean interrupted = false;
                // Waits uninterruptibly: an interrupt is remembered and re-asserted once the latch
                // opens.
                while(true) {
                    try {
                        latch.await();
                        break;
                    }
                    catch(InterruptedException e) {
                        interrupted = true;
                    }
                }
                if(interrupted) {
                    Thread.currentThread().interrupt();
                }
                // An exception caught by the posted task is rethrown here, wrapped in a
                // RuntimeException.
                if(caught.exception != null) {
                    throw new RuntimeException(caught.exception);
                }
                surfaceTexture = result.value;
            }
            else {
                try {
                    surfaceTexture = creator.call();
                }
                catch(Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        catch(Exception e) {
            AppLog.log("ERROR", "ThreadEx", "invokeAtFrontUninterruptibly", e);
            // Fails the open, so the error is reported rather than a preview without frames.
            throw e;
        }
        this.camera.setPreviewTexture((SurfaceTexture) surfaceTexture);

        this.camera.startPreview();
        // Set only after startPreview succeeded, so closeCamera never stops a preview that did not
        // start.
        this.previewRunning = true;
        // CameraErrorListener drops callbacks for any camera but the one currently held.
        this.camera.setErrorCallback(new CameraErrorListener(this));
        // The preview display rotation is fixed at 0; the orientation tracker is passed to the
        // creator instead.
        this.camera.setDisplayOrientation(0);

        this.environment.sender.sendMessage(new SubscriptionEvent(this.moduleParams), this.selfRef, true);

        MainService.checkNeedOverlayPermissionNotification(true);
    }

    @Override
    public boolean call() {
        return isFrontCamera;
    }

    /**
     * Picks the preview size for the current video source size in four passes, each run only if
     * the earlier ones found nothing: same aspect ratio and at least as large in both dimensions,
     * then same ratio at any size, then a ratio within 15 hundredths, then any size. Within a
     * pass, the smallest area difference wins. A null or empty list, or a list with no
     * positive-height size, gives 640x360.
     */
    private Resolution selectSize(List<Resolution> list) {
        Resolution best = null;
        if(list != null && list.size() > 0) {
            Resolution target = this.environment.videoSources.current.size;
            // Ratio in hundredths with integer division: 1280x720 and 1920x1080 give 177, and
            // 640x480 gives 133.
            int targetRatio = target.width * 100 / target.height;
            // bestDiff is lowered only when best is set, so it is still Long.MAX_VALUE whenever a
            // later pass starts.
            long bestDiff = Long.MAX_VALUE;
            long targetArea = target.width * target.height;

            // same aspect ratio and not smaller than the target
            for(Resolution size : list) {
                long diff = Math.abs((long) size.width * size.height - targetArea);
                if(size.height > 0 && Math.abs(targetRatio - size.width * 100 / size.height) <= 1) {
                    // For a 1280x720 target with 1920x1080 and 1280x720 offered, both qualify, and
                    // 1280x720 wins with an area difference of 0 against 1152000.
                    if(target.width <= size.width && target.height <= size.height && bestDiff > diff) {
                        best = size;
                        bestDiff = diff;
                    }
                }
            }
            // same aspect ratio, any area
            if(best == null) {
                for(Resolution size : list) {
                    long diff = Math.abs((long) size.width * size.height - targetArea);
                    if(size.height > 0 && Math.abs(targetRatio - size.width * 100 / size.height) <= 1 && bestDiff > diff) {
                        best = size;
                        bestDiff = diff;
                    }
                }
            }
            // close aspect ratio
            if(best == null) {
                for(Resolution size : list) {
                    long diff = Math.abs((long) size.width * size.height - targetArea);
                    // A tolerance of 15 admits 800x480 (166) for a 177 target but not 1280x800
                    // (160).
                    if(size.height > 0 && Math.abs(targetRatio - size.width * 100 / size.height) <= 15 && bestDiff > diff) {
                        best = size;
                        bestDiff = diff;
                    }
                }
            }
            // closest area
            if(best == null) {
                for(Resolution size : list) {
                    long diff = Math.abs((long) size.width * size.height - targetArea);
                    if(size.height > 0 && bestDiff > diff) {
                        best = size;
                        bestDiff = diff;
                    }
                }
            }
        }
        if(best == null) {
            best = new Resolution(640, 360);
        }
        return best;
    }


    @Override
    public void onEvent(ConfigMsg msg) throws IOException {
        // Only index changes on a CameraConfig hash reopen the camera; other changes just pass
        // through.
        Class c = null;
        if(msg instanceof ChangeValueConfigMsg) {
            Object owner = ((ChangeValueConfigMsg) msg).target;
            if(owner != null && (owner instanceof ConfigHash)) {
                c = ((ConfigHash) owner).getCfgClass();
            }
            if(CameraConfig.class.equals(c)) {
                if(CameraConfig.index.toString().equals(((ChangeValueConfigMsg) msg).key)) {
                    synchronized(DeviceCamera.LOCK) {
                        closeCamera();
                        openCamera();
                    }
                }
            }
        }
        // Every config message, including one that caused a reopen, is forwarded to the
        // environment's sender afterwards.
        this.environment.sender.sendMessage(msg, this.selfRef, true);
    }

    public final void sendError(ErrorProcessMsg msg) {
        // Before onStart's setup assigns environment, errors are only logged.
        if(this.environment != null) {
            this.environment.sender.sendMessage(msg, this.selfRef, true);
        }
        AppLog.log("ERROR", this.tag,msg.error, msg.cause);
    }
}
