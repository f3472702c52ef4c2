package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import miv.telegbot.R;

/**
 * Shows one window (named by the "tag" argument) in the window's layout: title, content and the
 * two button panels.
 */
public class WindowFragment extends Fragment {
    public Window window;
    public TextView titleView;
    public ViewGroup content, leftPanel, rightPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        window = WindowStack.find(getArguments().getString("tag"));
        // When no window on the stack has this tag, the fragment shows no view.
        if (window == null)
            return null;
        // The window chooses the layout given to show(), which must hold the title, content and
        // both button panels.
        View root = inflater.inflate(window.layoutId, container, false);
        titleView = root.findViewById(R.id.title);
        content = root.findViewById(R.id.content);
        leftPanel = root.findViewById(R.id.left_buttons);
        rightPanel = root.findViewById(R.id.right_buttons);
        rebuild();
        return root;
    }

    public void rebuild() {
        titleView.setText(window.title);
        // A null title hides the title row instead of showing it empty.
        titleView.setVisibility(window.title == null ? View.GONE : View.VISIBLE);
        // Content is cleared first so a later rebuild does not add the elements' views twice; each
        // element then builds into the group the one before it returned.
        content.removeAllViews();
        window.build(content);
        buildButtons();
    }

    public void buildButtons() {
        fill(leftPanel, window.leftButtons);
        fill(rightPanel, window.rightButtons);
    }

    public void fill(ViewGroup panel, List<ButtonSpec> specs) {
        // Panels are emptied too, so each spec gets exactly one button per rebuild.
        panel.removeAllViews();
        for (ButtonSpec spec : specs) {
            Button button = new Button(panel.getContext());
            button.setText(spec.textId);
            // The click goes through the window, which runs the spec's action and may close it.
            button.setOnClickListener(v -> window.click(spec));
            panel.addView(button);
        }
    }
}
