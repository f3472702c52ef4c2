package camera;

import static java.util.concurrent.TimeUnit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import app.modules.ModuleController;

import app.config.value.ChoiceNumberValue;
import app.core.App;
import app.diagnostics.Prefs;
import app.diagnostics.Resolution;
import app.event.ExternalEvent;
import app.module.ModuleType;
import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.process.*;
import app.stats.TimingStats;
import events.*;
import module.launch.ModuleStarter;
import stats.*;
import ui.HostActivity;
import video.*;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import miv.libshared.core.config.objects.ConfigHash;
import miv.telegbot.dialogs.SettingsDialog;
import miv.libshared.ui.dialogs.BaseDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The camera and video source jobs, on modules started as the app does, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /** A consumer of a video source: keeps the frames it gets. */
    public static class Consumer extends BaseProcess {
        public final LinkedBlockingQueue<ExternalEvent> got = new LinkedBlockingQueue<>();
        public Consumer() { tag = "Consumer"; }
        @Override public void onCommand(ExternalEvent m) { got.add(m); }
    }

    VideoSourceService service;
    ProcessRef consumer;
    LinkedBlockingQueue<ExternalEvent> got;

    @Before
    public void setUp() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90 + 180 * id;
            ShadowCamera.addCameraInfo(id, info);
        }
        shadowOf(App.application).grantPermissions(Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        consumer = new ProcessLauncher(Consumer.class, "test").start();
        got = ((Consumer) consumer.getProcess()).got;
    }

    /** Each test ends with its camera open: one opening waits on the buffer's thread. */
    @After
    public void tearDown() {
        ProcessRegistry.endAll();
        ProcessRegistry.byName.clear();
        ProcessRegistry.open = true;
    }

    ModuleInstance start() {
        ModuleInstance module = new ModuleController(ModuleType.DeviceCameras).create();
        service = (VideoSourceService) ModuleManager.startModule(new ModuleStarter(module)).first.getProcess();
        return module;
    }

    /** The back camera's sizes and fps ranges, as its driver lists them. */
    static void cameraLists(String sizes, String fpsRanges) {
        Camera.Parameters parameters = Camera.open(0).getParameters();
        parameters.set("preview-size-values", sizes);
        parameters.set("preview-fps-range-values", fpsRanges);
    }

    static UpdateVideoParamsMessage params(ProcessRef from, int width, int height, double fps) {
        return new UpdateVideoParamsMessage(from, new VideoSourceParams(new Resolution(width, height), fps));
    }

    void subscribe(ProcessRef from, int width, int height, double fps) {
        service.selfRef.subscribe(from, "video", params(from, width, height, fps), true);
    }

    void send(ProcessRef from, int width, int height, double fps) {
        service.selfRef.sendMessage(params(from, width, height, fps), from, true);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 300 && !met; i++) {
            Thread.sleep(10);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    /** The camera is open (its error callback, set last, is set) with params, no reopen pending. */
    DeviceCamera awaitCamera(String params) throws InterruptedException {
        await(() -> {
            BaseProcess source = service.sourceInstance == null ? null : service.sourceInstance.getProcess();
            return source != null && opened((DeviceCamera) source) && source.looper.queue.isEmpty()
                    && ((DeviceCamera) source).settings.toString().equals("VideoSourceParams{size=" + params + "}");
        });
        return (DeviceCamera) service.sourceInstance.getProcess();
    }

    static boolean opened(DeviceCamera camera) {
        Camera device = camera.camera;
        return device != null && ReflectionHelpers.getField(device, "mErrorCallback") != null;
    }

    static void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    static String chosen(DeviceCamera camera) {
        Camera.Size size = camera.parameters.getPreviewSize();
        int[] range = new int[2];
        camera.parameters.getPreviewFpsRange(range);
        return size.width + "x" + size.height + " " + range[0] + "-" + range[1];
    }

    @Test
    public void consumersParamsStartCombineAndEndTheSource() throws Exception {
        start();
        ProcessRef second = new ProcessLauncher(Consumer.class, "test").start();
        subscribe(consumer, 1280, 720, 15);
        DeviceCamera camera = awaitCamera("1280×720, fps=15.0");
        // The max of each; portrait counts as landscape.
        subscribe(second, 480, 640, 30);
        assertSame(camera, awaitCamera("1280×720, fps=30.0"));
        consumer.tell("done");
        assertSame(camera, awaitCamera("640×480, fps=30.0"));
        // None left: the source ends after the module's unused minute, not before.
        second.tell("done");
        await(() -> service.paramsRegistry.pending.isEmpty());
        advance(59000);
        shadowOf(service.getHandler().getLooper()).idle();
        assertTrue(service.sourceInstance != null && camera.alive);
        await(() -> { advance(100); return service.sourceInstance == null && !camera.alive; });
    }

    @Test
    public void cameraOpensNamesChoosesReopensAndReportsErrors() throws Exception {
        cameraLists("1920x1080,1280x720,640x480", "(15000,15000),(10000,30000),(30000,30000)");
        ConfigHash cameras = start().getModuleHash().getHash(CameraHashes.oldapi);
        cameras.put(CameraConfig.index, 5);
        subscribe(consumer, 1280, 720, 30);
        DeviceCamera camera = awaitCamera("1280×720, fps=30.0");

        // An index out of range falls back to 0, saved.
        assertEquals(0, cameras.getInt(CameraConfig.index));
        assertArrayEquals(new String[]{"Main camera", "Selfie camera"},
                ((ChoiceNumberValue) cameras.getModel().getValue(CameraConfig.index)).choiceTitle);
        assertArrayEquals(new String[]{"Auto", "15", "10 - 30", "30"}, ((ChoiceNumberValue) cameras
                .getArray(CameraConfig.camlist).get(0).getModel().getValue(PerfStat.fps)).choiceTitle);
        assertEquals("1280x720 30000-30000", chosen(camera));
        assertTrue(shadowOf(camera.camera).isPreviewing());
        VideoSourceFrameBuffer buffer = service.source;
        assertFalse(buffer.surfaceTextureHelper.released || camera.call());

        // The selfie camera, mirrored, with its second fps choice: reopened on the index change.
        Camera before = camera.camera;
        cameras.getArray(CameraConfig.camlist).get(1).put(PerfStat.fps, 2);
        cameras.put(CameraConfig.index, 1);
        await(() -> camera.camera != before && ShadowCamera.getLastOpenedCameraId() == 1 && opened(camera));
        assertTrue(shadowOf(before).isReleased() && camera.call());
        assertEquals("640x480 10000-30000", chosen(camera));

        // An error ends the source and shows; the camera saved its last orientation; 5 s later the
        // source restarts.
        ((Camera.ErrorCallback) ReflectionHelpers.getField(camera.camera, "mErrorCallback")).onError(100, camera.camera);
        await(() -> "Media server died".equals(buffer.overlayText)
                && Prefs.preferences.getInt("LAST_ORIENTATION", -1) == camera.orientationListener.displayOrientation);
        await(() -> { advance(500); return service.sourceInstance != null; });
        assertNotSame(camera, awaitCamera("1280×720, fps=30.0"));
    }

    @Test
    public void settingsDialogChoosesTheCameraAndFollowsChanges() throws Exception {
        ConfigHash cameras = start().getModuleHash().getHash(CameraHashes.oldapi);
        subscribe(consumer, 640, 480, 15);
        DeviceCamera camera = awaitCamera("640×480, fps=15.0");
        Robolectric.buildActivity(HostActivity.class).setup();
        SettingsDialog dialog = (SettingsDialog) BaseDialog.show(SettingsDialog.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, dialog.spinner.getCount());
        assertEquals("Selfie camera", dialog.spinner.getItemAtPosition(1));
        dialog.spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cameras.getInt(CameraConfig.index));
        await(() -> ShadowCamera.getLastOpenedCameraId() == 1 && opened(camera));
        // A change made elsewhere moves the chooser.
        cameras.put(CameraConfig.index, 0);
        assertEquals(0, dialog.spinner.getSelectedItemPosition());
        await(() -> ShadowCamera.getLastOpenedCameraId() == 0 && opened(camera));
    }

    /** The SurfaceTexture reports preview frames. */
    static void frames(VideoSourceFrameBuffer buffer, int count) throws Exception {
        for (int i = 0; i < count; i++)
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative", ClassParameter
                    .from(WeakReference.class, new WeakReference<>(buffer.surfaceTextureHelper.surfaceTexture)));
    }

    @Test
    public void frameBufferDeliversLimitsAndKeepsTheSourceAlive() throws Exception {
        start();
        subscribe(consumer, 640, 360, 30);
        DeviceCamera camera = awaitCamera("640×360, fps=30.0");
        VideoSourceFrameBuffer buffer = service.source;

        // Six frames skipped, the new surface told before the first, drawn upright for the back
        // camera's 90 degrees; one sooner than the fps allows is dropped.
        frames(buffer, 7);
        assertTrue(got.poll(3, SECONDS) instanceof SurfaceChangedMsg);
        FrameMsg frame = (FrameMsg) got.poll(3, SECONDS);
        assertEquals("480×640", frame.frame.size.toString());
        frames(buffer, 1);
        assertNull(got.poll(200, MILLISECONDS));
        advance(200);
        frames(buffer, 1);
        assertTrue(((FrameMsg) got.poll(3, SECONDS)).timestampNs > frame.timestampNs);

        // A second without frames gives a blank one; 10 s restart the source, the error shown 6 s.
        // (Times move back on the buffer's thread, the clock in steps.)
        buffer.handler.post(() -> buffer.lastFrameTimeNs -= 2000000000L);
        await(() -> { advance(100); return got.poll() instanceof FrameMsg; });
        buffer.handler.post(() -> buffer.lastFrameTimeNs -= 11000000000L);
        await(() -> { advance(100); return "Source timeout, restart...".equals(buffer.overlayText); });
        assertFalse(camera.alive);
        await(() -> { advance(500); return service.sourceInstance != null; });
        DeviceCamera restarted = awaitCamera("640×360, fps=30.0");
        buffer.handler.post(() -> buffer.lastErrorTime -= 7000000000L);
        await(() -> { advance(100); return buffer.overlayText == null; });

        // After many black frames the source and the frame buffer are made anew.
        VideoSourceFrameBuffer.blackScreenReset = true;
        await(() -> { advance(100); return service.source != buffer && !restarted.alive; });
        await(() -> { advance(100); return service.sourceInstance != null; });
        assertSame(service.source, awaitCamera("640×360, fps=30.0").environment.frameBuffer);
    }

    /** The back camera's choice for new params (each differs, so it reopens). */
    String choice(int width, int height, double fps, String sizes, String fpsRanges) throws Exception {
        cameraLists(sizes, fpsRanges);
        UpdateVideoParamsMessage message = params(consumer, width, height, fps);
        service.selfRef.sendMessage(message, consumer, true);
        return chosen(awaitCamera(message.params.size + ", fps=" + message.params.fps));
    }

    @Test
    public void fpsRangesScoreLowerThenUpperBoundUnlessChosen() throws Exception {
        start();
        String s = "640x360";
        String ranges = "(15000,15000),(10000,30000),(15000,30000),(30000,30000)";
        assertEquals("640x360 30000-30000", choice(640, 360, 30, s, ranges));
        assertEquals("640x360 15000-15000", choice(640, 360, 20, s, ranges));
        assertEquals("640x360 15000-30000", choice(640, 360, 16, s, "(10000,30000),(15000,30000)"));
        // None at or below the target: 15 fps.
        assertEquals("640x360 15000-15000", choice(640, 360, 6, s, "(10000,30000),(30000,30000)"));
        // Choice n takes range n; past the list, auto.
        ((DeviceCamera) service.sourceInstance.getProcess()).oldApiConfig
                .getArray(CameraConfig.camlist).get(0).put(PerfStat.fps, 2);
        assertEquals("640x360 30000-30000", choice(640, 360, 7, s, "(15000,15000),(30000,30000)"));
        assertEquals("640x360 15000-15000", choice(640, 360, 8, s, "(15000,15000)"));
    }

    @Test
    public void previewSizesArePickedInFourPasses() throws Exception {
        start();
        // Same ratio, not smaller; same ratio; ratio within 0.15; closest area.
        assertEquals("1280x720 5000-5000", choice(1000, 562, 10, "1920x1080,1280x720,960x540,640x480", "(5000,5000)"));
        assertEquals("960x540 5000-5000", choice(1280, 720, 11, "640x360,960x540,800x600", "(5000,5000)"));
        assertEquals("800x480 5000-5000", choice(1280, 720, 12, "1280x960,800x480", "(5000,5000)"));
        assertEquals("640x480 5000-5000", choice(1280, 720, 13, "320x240,640x480", "(5000,5000)"));
    }

    boolean current(String params) {
        return service.paramsRegistry.current.toString().equals("VideoSourceParams{size=" + params + "}");
    }

    @Test
    public void paramsCombineOverLiveConsumersAboveTheDefault() throws Exception {
        start();
        ProcessRef gone = new ProcessLauncher(Consumer.class, "test").start();
        send(consumer, 320, 240, 1);
        await(() -> current("640×360, fps=5.0"));
        send(gone, 1920, 1080, 60);
        await(() -> current("1920×1080, fps=60.0"));
        // An ended consumer's params stop counting at the next change; new ones aren't taken.
        gone.tell("done");
        send(consumer, 720, 1280, 10);
        await(() -> current("1280×720, fps=10.0"));
        send(gone, 1920, 1080, 60);
        send(consumer, 720, 1280, 12);
        awaitCamera("1280×720, fps=12.0");
        assertEquals(1, service.paramsRegistry.pending.size());
    }

    @Test
    public void timestampsFollowTheClockNeverAheadOrBack() {
        VideoSourceFrameBuffer buffer = new VideoSourceFrameBuffer(null, null);
        TimingStats stats = buffer.timestampSmoother;
        long now = SystemClock.elapsedRealtimeNanos();
        // The source's clock is 50 ms behind: its times are moved onto the device's.
        buffer.deliverFrame(now - 50000000L, 1, null);
        assertEquals(now, stats.lastTimestampNs);
        advance(33);
        buffer.deliverFrame(now - 17000000L, 1, null);
        assertEquals(now + 33000000L, stats.lastTimestampNs);
        // One ahead of now is pulled back, the excess kept as drift; one going back stays at the
        // last, as the next may not pass now.
        advance(33);
        buffer.deliverFrame(now + 30000000L, 1, null);
        buffer.deliverFrame(now - 20000000L, 1, null);
        assertEquals(now + 66000000L, stats.lastTimestampNs);
        assertTrue(stats.driftNs > 0);
        // A jump over 300 ms starts the average afresh.
        advance(1000);
        buffer.deliverFrame(now, 1, null);
        assertEquals(1, stats.sampleCount);
        assertEquals(0, stats.driftNs);
    }

    @Test
    public void orientationCombinesRotationAndSensorAndFollowsTheActivity() {
        CameraOrientation orientation = new CameraOrientation();
        OrientationListener sensor = new OrientationListener(orientation, App.application, 3);
        orientation.sensorOrientation = 90;
        // {sensor angle (snapped to quarter turns), back camera, front camera}
        int[][] cases = {{10, 90, 270}, {100, 180, 0}, {200, 270, 90}, {300, 0, 180}};
        for (int[] c : cases) {
            for (int front = 0; front < 2; front++) {
                orientation.frontFacing = front == 1;
                sensor.onOrientationChanged(c[0]);
                assertEquals(c[1 + front], orientation.displayOrientation);
            }
        }
        // A shown activity gives the rotation (a quarter turn) and stops the sensor.
        orientation.frontFacing = false;
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        CameraOrientation.start(orientation);
        Robolectric.buildActivity(HostActivity.class).setup().pause().destroy();
        assertEquals(0, orientation.displayOrientation);
        assertNull(orientation.listener);
    }

    @Test
    public void framesTurnAndMirrorAboutTheCentre() {
        VideoSourceFrameBuffer buffer = new VideoSourceFrameBuffer(new SubscriptionHandler(null), null);
        buffer.frameBufferHolder.draw(new Resolution(640, 480));
        CameraOrientation orientation = new CameraOrientation();
        boolean[] mirrored = {false};
        buffer.rotationSupplier = orientation;
        buffer.mirrorSupplier = () -> mirrored[0];
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        // {rotation, mirrored, x axis (m[0], m[1]), corner (m[12], m[13])}: turned, then flipped.
        int[][] cases = {{0, 0, 1, 0, 0, 0}, {90, 0, 0, 1, 1, 0}, {0, 1, -1, 0, 1, 0}, {90, 1, 0, -1, 1, 1}, {180, 1, 1, 0, 0, 1}};
        for (int[] c : cases) {
            orientation.displayOrientation = c[0];
            mirrored[0] = c[1] == 1;
            buffer.deliverFrame(SystemClock.elapsedRealtimeNanos(), 1, identity);
            float[] m = buffer.transformMatrix;
            assertArrayEquals(new float[]{c[2], c[3], c[4], c[5]}, new float[]{m[0], m[1], m[12], m[13]}, 1e-6f);
            assertEquals(c[0] % 180 == 0 ? "640×480" : "480×640", buffer.frameBufferHolder.renderer.size.toString());
        }
        // Black frames, sampled a minute apart at 3 fps or more, ask for a reset after 25.
        for (int i = 0; i < 10; i++)
            buffer.fpsCounter.record(i * 33000000L);
        for (int i = 0; i < 26; i++) {
            assertFalse(VideoSourceFrameBuffer.blackScreenReset);
            buffer.lastBlackCheckTime -= 60000;
            buffer.checkBlackScreen(buffer.frameBufferHolder.renderer);
            buffer.checkBlackScreen(buffer.frameBufferHolder.renderer);
        }
        assertTrue(VideoSourceFrameBuffer.blackScreenReset);
        VideoSourceFrameBuffer.blackScreenReset = false;
    }
}
