/*
 * An Action that puts the given text on the system clipboard as plain text, labelled with the
 * app's name.
 */
package app.ui.error;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import app.core.App;

import miv.telegbot.R;

import util.timing.Action;

/**
 * Copies a screen's text to the clipboard.
 */
public class ErrorScreenAction implements Action {
    public final String text;

    public ErrorScreenAction(String text) {
        this.text = text;
    }

    @Override
    public void onAction() {
        ClipboardManager clipboard = (ClipboardManager) App.application.getSystemService(Context.CLIPBOARD_SERVICE);
        // The new primary clip replaces whatever the clipboard held before.
        clipboard.setPrimaryClip(ClipData.newPlainText(App.getStringById(R.string.app_name), text));
    }
}
