package video;

import android.util.Pair;

import app.configmsg.ConfigMsg;
import app.core.CommonUtil;
import app.diagnostics.AppLog;
import app.diagnostics.Resolution;
import app.event.Event;
import app.event.SubscriptionEvent;
import app.modules.ModuleLinkHandler;
import app.process.BaseProcess;
import app.process.ProcessRef;
import app.process.ErrorProcessMsg;
import app.process.ProcessMsg;
import environment.CameraEnvironment;
import environment.EnvironmentState;
import events.SourceEventType;
import miv.libshared.core.config.objects.ConfigHash;

import java.util.Iterator;

/**
 * Owns one frame buffer and at most one source process. The process's params are the maximum over
 * all live consumers' requests.
 */
public class VideoSourceService extends ModuleLinkHandler
{
    public VideoSourceFrameBuffer source;
    public ProcessRef sourceInstance;
    public ConfigHash moduleParams;
    public Class<?> sourceClass;
    public final VideoSourceRegistry paramsRegistry = new VideoSourceRegistry();

    /* ------------------------------------------------------------ */

    public VideoSourceService() {
        tag = "VideoSourceService";
        threadMode = 3;
        unusedMinutes = 1;
    }

    @Override
    public void onStart(ProcessMsg msg) {
        switch (CommonUtil.decrement(msg.commandProcess))
        {
            case 0: // init
                // The periodic check started here reposts itself on every run.
                source = new VideoSourceFrameBuffer(config, getHandler());
                sourceClass = module.type.processClass;
                moduleParams = module.getModuleHash();
                postDelayed(1000, new Event(SourceEventType.CHECK_SOURCE_TIMEOUT));
                break;
            case 5: // request params update for the sender
                // Carries no params, so handling it removes the sender's pending entry.
                UpdateVideoParamsMessage updateMsg = new UpdateVideoParamsMessage(msg.sender);
                selfRef.sendMessage(updateMsg, selfRef, true);
                break;
            case 6: // destroy
                // The destroy handler ends the source only if pending is still empty when it runs,
                // the unused minutes later.
                postDelayed(unusedMinutes * 60000L, new Event(SourceEventType.DESTROY_SOURCE_TIMEOUT));
                break;
            case 7: // stop
                if (sourceInstance != null) {
                    sourceInstance.terminate(tag, false);
                }
                if (source != null)
                    source.close();
                break;
            // Drops the failed process, then shows the error as overlay text.
            case 8: // error
                if (sourceInstance != null) {
                    sourceInstance.tell(tag);
                    sourceInstance = null;
                    source.sourceInstance = null;
                }
                // Restarts only while some consumer still has params registered.
                if (!paramsRegistry.pending.isEmpty())
                    postDelayed(5000, new Event(SourceEventType.RESTART_SOURCE));
                // Uses the error text, or the cause's message with a leading space when a cause is
                // present.
                String overlay = ((ErrorProcessMsg) msg).cause == null
                                                        ? ((ErrorProcessMsg) msg).error
                                                        : " " + ((ErrorProcessMsg) msg).cause.getMessage();
                // show the error on a default sized buffer
                if (source.frameBufferHolder.renderer == null) {
                    source.frameBufferHolder.draw(new Resolution(640, 360));
                }
                source.overlayText = overlay;
                source.lastErrorTime = System.nanoTime();
                // A texture id of -1 draws only the overlay text.
                source.deliverFrame(System.nanoTime(), -1, null);
                break;
        }
    }

    @Override
    public void onReply(Event msg) {
        switch ((SourceEventType) msg.getKey()) {
            case CHECK_SOURCE_TIMEOUT:
                // Set by checkBlackScreen. Drops both the source process and the frame buffer,
                // then starts them again after a delay.
                if (VideoSourceFrameBuffer.blackScreenReset) {
                    VideoSourceFrameBuffer.blackScreenReset = false;
                    if (sourceInstance != null) {
                        sourceInstance.tell(tag);
                        sourceInstance = null;
                    }
                    if (source != null) {
                        source.close();
                    }
                    // The new buffer's lastFrameTimeNs starts at construction, so the timeout
                    // below does not fire at once.
                    source = new VideoSourceFrameBuffer(config, getHandler());
                    postDelayed(1000, new Event(SourceEventType.RESTART_SOURCE));
                }
                // Detect source timeout
                if (System.nanoTime() - source.lastFrameTimeNs > 10000000000L && sourceInstance != null) { // 10s
                    // Sent as an error, so it goes through the error case, which schedules the
                    // restart.
                    ErrorProcessMsg errorMsg = new ErrorProcessMsg("Source timeout, restart...");
                    selfRef.sendMessage(errorMsg, selfRef, true);
                }
                // add black frame if no frame arrived
                if (System.nanoTime() - source.lastFrameTimeNs >= 1000000000L) { // 1s
                    // A texture id of -1 gives an overlay-only frame, so consumers still get a
                    // frame each check.
                    source.deliverFrame(System.nanoTime(), -1, null);
                }
                // remove error overlay
                if (source.overlayText != null && System.nanoTime() - source.lastErrorTime >= 6000000000L) { // 6s
                    // Clears the error text 6 s after the last error.
                    source.overlayText = null;
                }
                // Reposting keeps the check running for the life of the service.
                postDelayed(1000, new Event(SourceEventType.CHECK_SOURCE_TIMEOUT));
                break;
            case RESTART_SOURCE:
                // Only one source process exists at a time, so repeated restart events do nothing
                // while one runs.
                if (sourceInstance == null) {
                    sourceInstance = createProcess(sourceClass, new CameraEnvironment(paramsRegistry, source, moduleParams));
                    source.sourceInstance = sourceInstance;
                }
                break;
            case UPDATE_VIDEO_PARAMS: {
                UpdateVideoParamsMessage updateMsg = (UpdateVideoParamsMessage) msg;
                ProcessRef instance = updateMsg.sourceInstance;
                VideoSourceParams params = updateMsg.params;
                boolean updateParams = false;
                update:
                {
                    // Update pending source info, removing stale instances
                    if (params == null) {
                        // If no entries remain, current params stay unchanged and nothing is
                        // recomputed.
                        paramsRegistry.pending.remove(instance.tag);
                        if (paramsRegistry.pending.isEmpty()) break update; // all stopped
                    } else if (instance.isAlive()) {
                        // Keyed by tag, so a new request from the same instance replaces its
                        // earlier one.
                        paramsRegistry.pending.put(instance.tag, new Pair<>(params, instance));
                    } else {
                        break update; // not alive, no data
                    }
                    // Each of fps, width and height is the largest among live entries, never below
                    // the 640x360 at 5 fps default. For example, 1280x720@15 and 640x480@30 give
                    // 1280x720@30.
                    double bestFps = VideoSourceRegistry.DEFAULT_PARAMS.fps;
                    int bestWidth = VideoSourceRegistry.DEFAULT_PARAMS.size.width;
                    int bestHeight = VideoSourceRegistry.DEFAULT_PARAMS.size.height;
                    // check stale
                    for (Iterator<Pair<VideoSourceParams, ProcessRef>> it = paramsRegistry.pending.values().iterator(); it.hasNext(); )
                    {
                        Pair<VideoSourceParams, ProcessRef> entry = it.next();
                        // Dead entries are removed here and do not count.
                        if (!entry.second.isAlive()) {
                            it.remove();
                            continue;
                        }
                        if (entry.first.fps > bestFps) {
                            bestFps = entry.first.fps;
                        }
                        if (entry.first.size.width > bestWidth) {
                            bestWidth = entry.first.size.width;
                        }
                        if (entry.first.size.height > bestHeight) {
                            bestHeight = entry.first.size.height;
                        }
                    }
                    // Entries are already landscape, so the largest width is at least the largest
                    // height and no swap happens.
                    VideoSourceParams best = new VideoSourceParams(new Resolution(bestWidth, bestHeight), bestFps);
                    // The source is told only when the combined params actually differ.
                    if (!best.matches(paramsRegistry.current)) {
                        paramsRegistry.current = best; // update 'current' video params
                        updateParams = true; // params has changed
                    }
                }
                if (updateParams && sourceInstance != null) { // restart source
                    // The running source is asked to check paramsRegistry.current, which is in the
                    // CameraEnvironment it was created with.
                    sourceInstance.sendMessage(new Event(EnvironmentState.READY), msg.sender, true);
                }
                // The first request that carries params starts the source.
                if (sourceInstance == null && updateMsg.params != null) {
                    sourceInstance = createProcess(sourceClass, new CameraEnvironment(paramsRegistry, source, moduleParams));
                    source.sourceInstance = sourceInstance;
                }
                break;
            }
            case DESTROY_SOURCE_TIMEOUT:
                // Skipped if a consumer registered after the destroy was scheduled.
                if (paramsRegistry.pending.isEmpty() && sourceInstance != null) {
                    source.sourceInstance = null;
                    String from = tag;
                    BaseProcess process = sourceInstance.getProcess();
                    if (process == null) {
                        AppLog.log("ERROR", "MInst", "~endAndWait " + sourceInstance.tag + " " + from, null);
                    } else {
                        process.terminate(from);
                        // wait up to 2.5s for the process to end
                        synchronized (process) {
                            // Waits up to 2.5 s on the process monitor for ended. An interrupt
                            // just stops the wait, and the instance is dropped either way.
                            if (!process.finishing) {
                                try {
                                    process.wait(2500L);
                                } catch (InterruptedException ex) {
                                }
                            }
                            if (!process.finishing) {
                                AppLog.log("ERROR", process.tag, "endAndWait " + from, null);
                            }
                        }
                    }
                    sourceInstance = null;
                }
                break;
        } // end switch
    } // end onReply


    @Override
    public void onEvent(ConfigMsg msg) {
        // Forwards only messages from the current source process.
        if (msg.sender.sameTag(sourceInstance))
            config.dispatchEvent(msg, null);
    }

    @Override
    public void onSubscribe(SubscriptionEvent msg) {
        if (msg.sender.sameTag(sourceInstance))
            config.dispatchEvent(msg, null);
    }
}
