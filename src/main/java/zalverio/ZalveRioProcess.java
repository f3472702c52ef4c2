/*
 * Queues incoming Telegram voice messages and handles them one at a time. onReply stores the start
 * chat event on INIT. On UPDATE it keeps only voice messages that pass the recvFrom filter, queues
 * them and calls playNextVoice. A STOPED play state clears busy and moves on to the next queued
 * item. playNextVoice asks the start event's sender for the voice file and holds retain while
 * items remain. onData stops the current playback session.
 */
package zalverio;

import android.util.Pair;

import app.core.CommonUtil;
import app.event.Event;
import app.imagesend.BuildConstants;
import app.linkmsg.ModuleDataMsg;
import app.modules.ActionDispatcher;
import app.modules.ModuleLinkHandler;
import app.process.ProcessRef;
import app.process.ReplyBuffer;
import app.telegram.BotEvent;
import app.telegram.ChatEvent;
import app.telegram.EventMessage;
import app.telegram.queue.OutgoingMessage;

import com.pengrad.telegrambot.model.Chat;
import com.pengrad.telegrambot.model.Message;
import com.pengrad.telegrambot.model.Update;
import com.pengrad.telegrambot.request.GetFile;

import java.io.IOException;
import java.util.LinkedList;

import playback.PlayState;
import playback.PlayStateMsg;

public class ZalveRioProcess extends ModuleLinkHandler {

	public ChatEvent startInfo;

	public volatile ProcessRef playbackSession;

	public final ReplyBuffer stateMachine = new ReplyBuffer(BotEvent.INIT, this);

	public final LinkedList<Update> pendingUpdates = new LinkedList<>();

	public boolean busy = false;

	public ZalveRioProcess() {
		tag = "TelegramBotZalveRio";
		unusedMinutes = 1;
	}

	@SuppressWarnings("DataFlowIssue")
	@Override
	public void onReply(Event data) throws IOException {
		// Events consumed by stateMachine end here and are not handled as bot or play-state
		// events.
		if (stateMachine.accept(data))
			return;
		if (data instanceof EventMessage) {
			switch ((BotEvent) data.getKey()) {
			case INIT:
				startInfo = (ChatEvent) data;
				break;
			case UPDATE:
				EventMessage ft = (EventMessage) data;
				Pair<Message, Chat> pair = BuildConstants.extractMessageChat(ft.update);
				if (pair == null || pair.first.voice() == null)
					return;

				// recvFrom 1, and any value other than 0 and 2, passes every chat.
				switch (getConfig().getInt(ZalveRioConfig.recvFrom)) {
				case 0: // only from the start chat
					if (! pair.second.id().equals(startInfo.chatId))
						return;
					break;
				case 2: // only from the listed chats
					// Chat ids are compared as doubles against the configured array.
					if (!getConfig().getArray(ZalveRioConfig.recvChatsId).contains(pair.second.id().doubleValue()))
						return;
				}

				// Retain is set before playNextVoice, which clears it only once the queue is
				// empty.
				pendingUpdates.add(ft.update);
				setRetain(true);
				playNextVoice();
				break;
			}
			return;
		}

		if (!(data instanceof PlayStateMsg))
			return;

		switch ((PlayState) data.getKey()) {
		case STOPED:

			busy = false;
			playNextVoice();

			break;
		}
	}

	@Override
	public void onData(ModuleDataMsg data) {

		switch (CommonUtil.decrement(data.command)) {
		case 0:
			// Does nothing for keepAlive links or when no session is held; otherwise it stops the
			// session and forgets it.
			if (data.link.keepAlive)
				return;
			if (playbackSession == null)
				return;
			playbackSession.sendMessage(new PlayStateMsg(PlayState.STOP), selfRef, false);
			playbackSession = null;
			break;
		}
	}

	public final void playNextVoice() {

		if (pendingUpdates.isEmpty()) {
			setRetain(false);
			return;
		}

		// busy allows one request at a time and is cleared only by the STOPED state in onReply.
		if (busy)
			return;
		busy = true;

		// The head item is removed here, and its message and chat are extracted again from the
		// stored update.
		Pair<Message, Chat> pair = BuildConstants.extractMessageChat(pendingUpdates.removeFirst());

		ProcessRef ctrlHandler = startInfo.sender;

		OutgoingMessage req = new OutgoingMessage(tag, pair.second.id(),
				new GetFile(pair.first.voice().fileId()));
		// The GetFile result is routed to an ActionDispatcher built from this process, the message
		// and chat pair, and the value 8.
		req.onResult = new ActionDispatcher(this, pair, 8);
		ctrlHandler.sendMessage(req, selfRef, true);
	}

}
