package miv.mod_telegbot.ui.custom.send_to;

import app.config.value.Value;
import app.core.App;
import app.modules.ActionDispatcher;
import app.modules.ModuleInstance;
import app.telegram.keys.MessageKey;
import app.ui.ConfigAction;
import app.ui.Window;

import module.ui.OptionHandler;

import miv.libshared.core.config.objects.ConfigHash;
import miv.libshared.ui.w.impl.elemw.RadioListElemW;
import miv.libshared.ui.w.impl.elemw.TextElemW;
import miv.telegbot.R;

import posting.PostField;

/**
 * The send-to setting of a Telegram bot module (its custom UI): where its messages go (0 the start
 * chat, 1 all chats, 2 the chosen ones) and how they are posted.
 */
public class TelegramMessageSendToW extends Window implements ConfigAction {

    @Override
    public void apply(ModuleInstance module, ConfigHash config, String title, Object key, Value value) {
        this.title = title;
        RadioListElemW sendTo = new RadioListElemW(config.getInt(MessageKey.sendTo), new OptionHandler(this, config, module));
        sendTo.addOption(R.string.start_chat).addOption(R.string.all_chats).addOption(R.string.chosen_chats);
        // "Chosen chats" clicked while chosen opens the chat choice again.
        sendTo.selectable = true;
        addElement(sendTo);
        addElement(new TextElemW(App.getStringById(R.string.post_mode) + ":"));
        ConfigHash post = config.getHash(MessageKey.post);
        RadioListElemW postMode = new RadioListElemW(post.getInt(PostField.postMode), new ActionDispatcher(post, module, 0));
        postMode.addOption(R.string.post_new).addOption(R.string.post_replace).addOption(R.string.post_update);
        addElement(postMode);
        addRightButton(R.string.back);
        show(R.layout.fragment_w_dialog);
    }
}
