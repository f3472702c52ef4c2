package zalverio;

import app.config.value.ArrayValue;
import app.config.value.ChoiceNumberValue;
import app.config.value.Value;

import app.core.App;

import config.access.ConfigGetter;

import miv.telegbot.R;

/**
 * Schema of a voice playback module's params: whose voice notes it plays (recvFrom, a titled choice
 * that the settings window and the config menu show: 0 the start chat only, 1 every chat, 2 the
 * listed chats only) and the listed chat ids (untitled, so no control shows them).
 */
public enum ZalveRioConfig implements ConfigGetter {
    recvFrom(choice(R.string.play_voice_notes_from, R.string.start_chat, R.string.all_chats, R.string.chosen_chats)),
    recvChatsId(new ArrayValue());

    public final Value value;

    ZalveRioConfig(Value value) {
        this.value = value;
    }

    @Override
    public Value getValue() {
        return value;
    }

    /** A choice with the title, its values titled in order by the choices. */
    static ChoiceNumberValue choice(int title, int... choices) {
        ChoiceNumberValue value = new ChoiceNumberValue(0);
        value.withTitleRes(title);
        value.choiceTitle = new String[choices.length];
        for (int i = 0; i < choices.length; i++)
            value.choiceTitle[i] = App.getStringById(choices[i]);
        return value;
    }
}
