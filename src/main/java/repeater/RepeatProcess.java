/*
 * Sends a Repeat signal and then sends it again after a configured delay, up to a configured
 * count. onData resets the count and calls scheduleRepeat. Each timer it arms sends an Event to
 * selfRef, and onReply calls scheduleRepeat again, so the count, the timer and retain are shared
 * across that loop. A config value change interrupts a pending timer and releases retain.
 */
package repeater;

import app.configmsg.ChangeValueConfigMsg;
import app.configmsg.ConfigMsg;
import app.core.CommonUtil;
import app.event.Event;
import app.linkmsg.ModuleDataMsg;
import app.linkmsg.SignalMsg;
import app.modules.ModuleLinkHandler;
import app.process.ProcessMsg;
import app.thread.RealtimeTimer;

import java.util.Date;
import java.util.TimerTask;

import miv.libshared.core.config.objects.ConfigHash;

public class RepeatProcess extends ModuleLinkHandler {

	public ConfigHash moduleParams;
	public RealtimeTimer timer;
	public int repeatCount;

	public RepeatProcess() {
		tag = "RepeaterProcess";
		unusedMinutes = 1;
	}

	@Override
	public void onEvent(ConfigMsg msg) {
		// Any value change cancels a pending repeat, and nothing restarts the loop until onData
		// runs again.
		if (msg instanceof ChangeValueConfigMsg) {
			if (timer != null) {
				try {
					timer.interrupt();
				} catch (Exception e) {
				}
				timer = null;
				setRetain(false);
			}
		}
	}

	@Override
	public void onStart(ProcessMsg msg) {
		switch (CommonUtil.decrement(msg.commandProcess)) {
		case 0:
			// moduleParams is set only here, so scheduleRepeat needs this start step to have run
			// first.
			moduleParams = getConfig();
			moduleParams.getMessager().addListener(this);
			break;
		case 7:
			moduleParams.getMessager().removeListener(this);
			break;
		}
	}

	@Override
	public void onData(ModuleDataMsg data) {
		switch (CommonUtil.decrement(data.command)) {
		case 0:
			repeatCount = 0;
			scheduleRepeat();
			break;
		}
	}

	public final void scheduleRepeat() {
		SignalMsg msg = new SignalMsg("Repeat", true);
		outputs.send(msg, null);

		if (timer != null) {
			try {
				timer.interrupt();
			} catch (Exception e) {
			}
			timer = null;
		}

		// The signal goes out before this check, so with repeat N and a nonzero delay N+1 signals
		// are sent. For N = 2: onData sends with count 0, then replies send with count 1 and count
		// 2, and the third send stops here.
		if (repeatCount >= moduleParams.getInt(RepeatConfig.repeat)) {
			setRetain(false);
			return;
		}

		++repeatCount;

		long date0 = new Date().getTime();
		long date = date0;

		// Each unit for which isDef is false adds its milliseconds to date. For example, sec 30
		// and min 1 give date0 + 90000.
		if (!moduleParams.isDef(RepeatConfig.sec))
			date += moduleParams.getLong(RepeatConfig.sec) * 1000;
		if (!moduleParams.isDef(RepeatConfig.min))
			date += moduleParams.getLong(RepeatConfig.min) * 1000 * 60;
		if (!moduleParams.isDef(RepeatConfig.hours))
			date += moduleParams.getLong(RepeatConfig.hours) * 1000 * 60 * 60;
		if (!moduleParams.isDef(RepeatConfig.days))
			date += moduleParams.getLong(RepeatConfig.days) * 1000 * 60 * 60 * 24;

		// With no delay added, no timer is armed and the loop ends after this signal, leaving
		// retain as it was.
		if (date != date0) {
			setRetain(true);

			timer = new RealtimeTimer(tag);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The timer task only posts an Event to selfRef and does not call
					// scheduleRepeat on the timer thread.
					selfRef.sendMessage(new Event(),
							selfRef, false);
				}
			}, new Date(date));
		}
	}

	@Override
	public void onReply(Event msg) {
		scheduleRepeat();
	}
}
