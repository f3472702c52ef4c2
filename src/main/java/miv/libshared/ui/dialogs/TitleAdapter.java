/*
 * Supplies a dialog spinner's items and sizes each item's text to the pixel text size of the row's
 * title view, so the choices match the label beside them.
 */
package miv.libshared.ui.dialogs;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A dialog spinner's items, shown in the text size of the row's title.
 */
public class TitleAdapter extends ArrayAdapter<String> {
    public final BaseDialog dialog;
    public final TextView title;

    public TitleAdapter(BaseDialog dialog, Context context, int resource, List<String> items, TextView title) {
        super(context, resource, items);
        this.dialog = dialog;
        this.title = title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Only text views get resized; getTextSize is already in pixels, so passing
        // COMPLEX_UNIT_PX copies it unchanged.
        if (view instanceof TextView)
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize());
        return view;
    }
}
