package onboarding;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/**
 * The bot-token field: a token on the clipboard (digits, a colon, then at least 30 letters,
 * digits, '_' or '-') is pasted into it when the field's focus changes or the clip changes.
 */
public class TokenInputFragment extends Fragment implements ClipboardManager.OnPrimaryClipChangedListener {
    public EditText tokenField;

    @Override
    public void onPrimaryClipChanged() {
        ClipData clip = ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if (tokenField == null || clip == null || clip.getItemCount() == 0)
            return;
        String text = String.valueOf(clip.getItemAt(0).getText()).trim();
        if (text.matches("\\d+:[\\w-]{30,}"))
            tokenField.setText(text);
    }
}
