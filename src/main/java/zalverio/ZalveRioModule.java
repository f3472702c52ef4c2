/*
 * Registers the voice playback module type. It pairs ZalveRioProcess with ZalveRioConfig and adds
 * a dependency link on the Telegram bot send mode, one unnamed outgoing frame link carrying
 * encoded audio, and an optional start link. It also registers access rules for the recvFrom
 * setting.
 */
package zalverio;

import app.access.AccessRules;
import app.bot.SendMode;
import app.imagesend.TaskFactory;
import app.modules.ModuleType;

import module.link.LinkKind;
import module.link.MediaKind;
import module.link.ModuleLinkParams;

import miv.telegbot.R;

public class ZalveRioModule extends ModuleType {

	public ZalveRioModule() {
        super(ZalveRioProcess.class, ZalveRioConfig.class);

        titleId = R.string.voice_playback;

        addLink(new ModuleLinkParams(SendMode.TelegramBot, LinkKind.Depend));

        ModuleLinkParams ep = new ModuleLinkParams(null, LinkKind.Frame);
        ep.withCodec(MediaKind.Audio_Encoded);
        checkNameUnique(outgoingLinks, ep);
        outgoingLinks.add(ep);

        createStartLink().required = false;

        AccessRules.register(ZalveRioConfig.class, ZalveRioConfig.recvFrom,
        		TaskFactory.EDIT_FLOW);
    }
}
