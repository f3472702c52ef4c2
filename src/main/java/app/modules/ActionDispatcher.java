/*
 * Each instance is a multi-purpose callback: it holds two untyped references, `owner` and `extra`,
 * plus an int `kind` fixed at construction, and implements many listener interfaces. Each callback
 * method casts `owner` and `extra` to the types it expects, and `convert(Double)`, `onInt` and
 * `matches` also branch on `kind`. A caller must therefore pair the right owner/extra types and
 * kind with the interface it hands the object to; a mismatch only shows up as a
 * `ClassCastException` when the callback fires. The work done ranges from writing menu choices
 * into configs and building chat labels to handling a downloaded voice file and collecting
 * candidate module links.
 */
package app.modules;

import android.media.MediaFormat;
import android.util.Pair;
import android.util.Range;


import app.callbacks.DoubleConverter;
import app.callbacks.StringConverter;
import app.core.WConst;
import app.diagnostics.AppLog;
import app.menu.ListMenu;
import app.menu.MenuBase;
import app.menu.RangeMenu;
import app.module.ModuleType;
import app.process.ProcessRef;
import app.schema.LinkColumn;
import app.schema.ModelColumn;
import app.telegram.queue.OutgoingMessage;
import app.telegram.queue.ResponseCallback;
import app.telegram.ChatMemberInfo;
import app.telegram.ChatMembersTracker;
import app.telegram.ConfigKey;
import app.thread.ActionAdapter;
import app.ui.menu.ConfigMenu;
import app.ui.menu.ModuleScreen;
import app.ui.WindowStack;
import playback.MediaFrame;
import module.link.ModuleLinkParams;
import module.link.ModuleNewLink;
import module.proxy.ui.LinksSet;
import module.proxy.ui.ModuleLinkIndex;
import module.proxy.ui.ProxyLinkCollector;
import util.timing.Action;
import util.timing.BoolChangeListener;
import util.timing.IntCallback;
import video.MultiCallback;
import zalverio.ZalveRioProcess;

import com.pengrad.telegrambot.model.Chat;
import com.pengrad.telegrambot.model.Message;
import com.pengrad.telegrambot.request.DeleteMessage;
import com.pengrad.telegrambot.response.BaseResponse;
import com.pengrad.telegrambot.response.GetFileResponse;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import config.keys.ConfigKeys;
import miv.libshared.core.config.objects.ConfigHash;
import miv.libshared.core.config.objects.ConfigWalker;
import miv.libshared.ui.w.common.ConfirmW;
import miv.libshared.ui.w.common.MessageW;
import miv.libshared.ui.w.impl.elemw.custom.ResolutionElemW;
import miv.libshared.ui.w.module.ModuleCreateW;
import miv.libshared.ui.w.module.ModuleW;
import miv.mod_telegbot.ui.custom.TelegramMessageSelectChatsW;
import miv.telegbot.R;
import posting.PostField;
import app.telegram.keys.MessageKey;

public final class ActionDispatcher implements
	ModuleManager.ModuleFilter,
	IntCallback,
	Action,
	ModuleLinkIndex.MatchListener,
	ConfigWalker.Visitor,
	ResponseCallback,
	BoolChangeListener,
	DoubleConverter,
	StringConverter,
	ListMenu.ItemListener
{
	/**
	 * Set once in the constructor; what they refer to depends on which callback method runs and on
	 * `kind`.
	 */
	public final Object owner, extra;
	/**
	 * Only `convert(Double)`, `onInt` and `matches` read this; the other callbacks behave the same
	 * for every kind.
	 */
	public final int kind;
	@Override
	public MenuBase convert(Double val) {
		// A null value leaves the config unchanged, but the menu is still returned. Kind 11
		// replaces only the lower bound and keeps the upper bound of the range held in `extra`:
		// with extra [2.0, 8.0] and val 3.5 the stored range is [3.5, 8.0].
		switch (kind) {
			default: {
				ConfigMenu cm = ((ConfigMenu) owner);
				if (val != null) cm.config.put(extra, val);
				return cm;
			}
			case 11: {
				RangeMenu mod = ((RangeMenu) owner);
				Range range = (Range) extra;
				if (val != null) mod.config.put(mod.key, new Range<>(val, (Double) range.getUpper()));
				return mod;
			}
		}

	}

	@Override
	public MenuBase convert(String s) {
		ModuleScreen menu = ((ModuleScreen) owner);
		ModuleConfig cmod = ((ModuleConfig) extra);
		cmod.put(ModelColumn.name, s);
		return menu;
	}

	@Override
	public boolean accept(String k, Object v, Action stopper) {
		// The key is parsed as a decimal chat id, so a non-numeric key throws
		// `NumberFormatException`. The chat is loaded first and the member only after that; a
		// label is added only when both are present. The method returns true for every key.
		final ChatMemberInfo info = ((ChatMembersTracker)owner).getMember(Long.parseLong(k));
		info.loadChat();
		final ChatMemberInfo.ChatMemberLabel label;
		if (info.chat != null) {
			info.loadMember();
			if (info.member != null) {
				// private chats have no title, so fall back to the person's name
				final String title = info.chat.title();
				// For example, first name "Ann" and last name "Lee" give "Ann Lee"; with no last
				// name, only the first name is used.
				final String name = title == null || title.length() == 0
						? (info.chat.firstName() + (info.chat.lastName() != null ? " " + info.chat.lastName() : "")).trim()
						: title;
				label = new ChatMemberInfo.ChatMemberLabel(info.id, ChatMemberInfo.asText(name),
						ChatMemberInfo.asText(info.chat.type()), ChatMemberInfo.asText(info.member.status()),
						info.config.getInt(ConfigKey.lastUsedTime));
			} else {
				label = null;
			}
		} else {
			label = null;
		}
		if (label != null) {
			((ArrayList<ChatMemberInfo.ChatMemberLabel>)extra).add(label);
		}
		return true;
	}

	@Override
	public void onInt(int i) {
		switch (kind) {

			default: {
				// In the default kind the choice is stored as the post mode. Choice 2 also shows a
				// message and runs `CLEAR_LAST_MSG_ALT` over every entry of the module's chats
				// hash.
				ConfigHash cc = (ConfigHash) owner;
				ModuleInstance mod = (ModuleInstance) extra;
				cc.put(PostField.postMode, i);
				if (i == 2) {
					new MessageW(R.string.update_type_message);
					ConfigWalker.forEach(mod.getModuleHash().getHash(MessageKey.chats), WConst.CLEAR_LAST_MSG_ALT);
				}
				return;
			}
			case 2: {
				final ResolutionElemW mod = ((ResolutionElemW) owner);
				ConfigHash cfg = (ConfigHash) extra;
				if (i == 0) {
					// Its callback is an `ActionAdapter` on the element with code 14, so the
					// custom size is handled there rather than in this branch.
					final ResolutionElemW.CustomResolutionW window = new ResolutionElemW.CustomResolutionW(cfg);
					window.callback = new ActionAdapter(mod, 14);
				} else {
					// item 0 is the custom entry, the rest map onto the resolution list
					cfg.put(ConfigKeys.width, mod.resolutions.get(i - 1)[0]);
					// For example, i = 3 reads `resolutions.get(2)`, whose [0] becomes the width
					// and [1] the height. The list is then rebuilt and `matchIndex` is reapplied
					// so the selection reflects the new size.
					cfg.put(ConfigKeys.height, mod.resolutions.get(i - 1)[1]);
					mod.rebuildResolutions();
					mod.applySelection(mod.matchIndex);
				}
				return;
			}
			case 3: {
				final ModuleCreateW mod = ((ModuleCreateW) owner);
				final Pair cfg = ((Pair) extra);
				// The creation window is closed before the new module's window opens. The module
				// type is the i-th string in the pair's second element.
				WindowStack.removeWindow(mod.window);
				new ModuleW(new ModuleController(((ArrayList<String>)cfg.second).get(i)).create());
				return;
			}
		}

	}

	@Override
	public void onResponse(BaseResponse response) {
		// Expects a `GetFileResponse`. The file is downloaded synchronously with 10 s connect and
		// write timeouts and a 60 s read timeout; any failure, including a null body, is logged
		// and leaves `arr` null.
		ZalveRioProcess mod = (ZalveRioProcess)owner;
		Pair<Message, Chat> cfg = (Pair<Message, Chat>)extra;
		byte[] arr = null;
		try {
			final String path = mod.startInfo.bot.getFullFilePath(((GetFileResponse) response).file());
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			builder.connectTimeout(10, TimeUnit.SECONDS);
			builder.writeTimeout(10, TimeUnit.SECONDS);
			builder.readTimeout(60, TimeUnit.SECONDS);
			OkHttpClient client = builder.build();
			final Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(path);
			final Request request = requestBuilder.build();
			final Call call = client.newCall(request);

			final ResponseBody body = call.execute().body();
			if (body == null) {
				// A null body is thrown so that it follows the same logging path as a network
				// error.
				throw new IOException("responseBody == null");
			} else {
				arr = body.bytes();
			}
		} catch (Exception e) {
			AppLog.log("WARN", mod.tag, "download", e);
		}
		if (arr != null) {
			// The whole file goes to a freshly started audio decoder module as a single frame
			// whose format names an ogg container.
			final MediaFormat format = new MediaFormat();
			format.setString("container", "ogg");
			mod.playbackSession = (ProcessRef) ModuleManager.startModuleById(ModuleTools.findByType(ModuleType.AudioDecoder).id).first;
			mod.playbackSession.sendMessage(new MediaFrame(format, arr, 0), mod.selfRef, true);
		} else {
			// Without data nothing will finish playback, so the busy flag is cleared here and the
			// next voice is started to keep the queue moving.
			mod.busy = false;
			mod.playNextVoice();
		}
		// voice messages sent in a private chat are removed once fetched
		if (cfg.second.type() != null && cfg.second.type().toString().equalsIgnoreCase("private")) {
			mod.startInfo.telegramRef.sendMessage(new OutgoingMessage(mod.tag, cfg.second.id(), new DeleteMessage(cfg.second.id(), cfg.first.messageId())), mod.selfRef, true);
		}
	}

	@Override
	public void onAction() {
		// Deletion is not done here: the confirmation dialog's `MultiCallback` (kind 7) receives
		// the window and the module and handles the answer.
		final ModuleW window = (ModuleW) owner;
		final ModuleInstance module = (ModuleInstance) extra;
		new ConfirmW(R.string.delete, new MultiCallback(window, module, 7));
	}

	public ActionDispatcher(Object owner, Object extra, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.extra = extra;
	}

	@Override
	public boolean matches(ModuleInstance module) {
		switch (kind) {
			case 1: {
				Long id = (Long) owner;
				LinkedList list = (LinkedList) extra;
				for (ConfigHash hash : module.moduleConfig.getArray(ModelColumn.inLinks)) {
					if (hash.getLong(LinkColumn.id) == id) {
						list.add(new Pair(module.id, module.moduleConfig));
						break;
					}
				}
				break;
			}
			default: {
				// The default branch also serves kind 5 from the second constructor. It records
				// single-instance types in the set, then pairs this module's inputs that still
				// have room with the collector's target module outputs.
				ProxyLinkCollector pcr = (ProxyLinkCollector) extra;
				HashSet set = (HashSet) owner;
				app.modules.ModuleType type = module.type;
				if (type.singleInstance) {
					set.add(type.type);
				}
				LinkedList<ModuleLinkParams> linksToExisting = new LinkedList<>();
				HashSet<String> existingLinksSet = new HashSet<>();
				HashMap<String, Integer> vLinks = new HashMap<>();
				// count the incoming links per input name
				for (ConfigHash hash : module.moduleConfig.getArray(ModelColumn.inLinks, ConfigHash.class)) {
					String name = hash.getStr(LinkColumn.in);
					Integer exist = vLinks.get(name);
					// For example, two incoming links on an input named "audio" leave vLinks at
					// audio=2.
					vLinks.put(name, exist == null ? 1 : ++exist);
					existingLinksSet.add(hash.getLong(LinkColumn.id) + " - " + name);
				}
				// a max count of 0 means unlimited
				for (ModuleLinkParams link : module.type.startLinks) {
					Integer exist = vLinks.get(link.name);
					// For example, with maxCount 2 and two existing links the input is not
					// offered; maxCount 0 offers it at any count.
					if (exist == null || exist < (link.maxCount == 0 ? Integer.MAX_VALUE : link.maxCount)) {
						linksToExisting.add(link);
					}
				}
				String targetName = pcr.owner.labelFor(module);
				{
					final ModuleInstance targetMod = pcr.module;
					final List<ModuleLinkParams> targetLinks = targetMod.type.outgoingLinks;
					Long targetID = targetMod.id;
					for (ModuleLinkParams targetLink : targetLinks) {
						for (ModuleLinkParams link : linksToExisting) {
							if (link.matches(targetLink)) {
								if (targetID != null) {
									// Skips an input that already has a link from the target
									// module. When the target has no id yet, this check is
									// skipped.
									if (existingLinksSet.contains(targetID + " - " + link.name)) {
										continue;
									}
								}
								final Pair<String, String> lp = ModuleLinkIndex.makeLabel(targetName, targetLink.name, link.name, link);
								// Labels and candidates are appended together, so the same index
								// refers to the same proposed link in both lists.
								final ModuleNewLink cfg = new ModuleNewLink(module.id, pcr.module.id, targetLink.name, link.name);
								pcr.unlinkedLabels.add(lp);
								pcr.candidateModules.add(cfg);
							}
						}
					}
				}
				break;
			}
			case 0: {
				// Kind 0 collects the ids of modules whose type string is in the set.
				HashSet set = (HashSet) owner;
				LinkedList list = (LinkedList) extra;
				if (set.contains(module.type.type)) {
					list.add(module.id);
				}
				break;
			}

		}
		return true;
	}

	@Override
	public void onMatch(ModuleLinkParams outLink, ModuleLinkParams inLink, Pair<String, String> msg) {
		LinksSet mod = (LinksSet)owner;
		app.modules.ModuleType type = (app.modules.ModuleType) extra;
		// The label and the candidate are added together, so `newSources` and `newCandidates` stay
		// index-aligned. The candidate pairs the type string with a new link from the set's
		// module, using the given output and input names.
		mod.newSources.add(msg);
		mod.newCandidates.add(new Pair(type.type, new ModuleNewLink(mod.module.id, 0L, outLink.name, inLink.name)));
	}

	@Override
	public void onChanged(boolean checked) {
		// Forwards the checkbox state, together with the chat id from the label, to the selection
		// listener.
		ChatMemberInfo.ChatMemberLabel item = ((ChatMemberInfo.ChatMemberLabel)extra);
		((TelegramMessageSelectChatsW.ChatSelectListener) owner).onSelectionChanged(item.id, checked);
	}

	/**
	 * Shortcut for kind 5. The set becomes `owner` and the collector becomes `extra`, as the
	 * default branch of `matches` casts them.
	 */
	public ActionDispatcher(ProxyLinkCollector collector, HashSet set) {
		this.kind = 5;
		this.extra = collector;
		this.owner = set;
	}
}
