/*
 * Full-screen dialog that shows the memory list from a custom layout with its own title view. The
 * constructor inflates that layout, turns off the window's standard title and stretches the window
 * to the display. setAdapter and setTitle then act on views inside the layout.
 */
package com.galvitor.graph.calcactivity;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvitor.graph.R;

/**
 * Dialog used to display the memory
 */
class MemoryDialog extends Dialog {

    /**
     * Kept so setAdapter and setTitle can find their views in the inflated layout.
     */
    @NonNull
    private final View view;

    MemoryDialog(@NonNull Context context) {
        super(context);
        view = View.inflate(context, R.layout.memory_dialog, null);
        //Do not create the default title, we will create the title in the view
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before this call; Android rejects window features
        // requested after the content is set.
        setContentView(view);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Starts from the window's current attributes so only width and height are changed.
        params.copyFrom(window.getAttributes());
        //Prepare the dialog to occupy the whole display
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    void setAdapter(@NonNull ListAdapter adapter, @Nullable AdapterView.OnItemClickListener listener) {
        ListView listView = view.findViewById(R.id.memory_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        TextView textView = view.findViewById(R.id.alertTitle);
        textView.setText(title);
    }
}
