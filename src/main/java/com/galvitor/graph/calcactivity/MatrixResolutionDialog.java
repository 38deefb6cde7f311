/*
 * Shows a dialog where the user drags out a matrix size on a MatrixResolutionWidget. On OK, it
 * inserts a matrix node of that size into the given display. The widget's change callback keeps
 * the dialog title showing the current size, and Cancel simply closes the dialog.
 */
package com.galvitor.graph.calcactivity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.widget.Button;

import com.galvitor.graph.R;
import com.galvitor.graph.nodes.Node;
import com.galvitor.graph.nodes.NodeType;
import com.galvitor.graph.utils.MatrixInterface;

import java.util.Locale;

class MatrixResolutionDialog extends AppCompatDialog {

    MatrixResolutionDialog(@NonNull final Context context, @NonNull final CalcDisplayView displayView) {
        super(context);
        setContentView(R.layout.matrix_dialog);
        setTitle(context.getString(R.string.dialog_title_matrix_resolution));

        final MatrixResolutionWidget matrixResolution = findViewById(R.id.matrix_resolution);
        // Without the widget, the dialog keeps its plain title and neither button is wired.
        if (matrixResolution == null) {
            return;
        }
        // Locale.ENGLISH keeps the digits ASCII, so a 3 by 2 choice shows the title followed by
        // 3x2. The title shows no size until the first change.
        matrixResolution.setOnMatrixResolutionChange((x, y) -> setTitle(String.format(Locale.ENGLISH, "%s %dx%d", context.getString(R.string.dialog_title_matrix_resolution), x, y)));

        final Button ok = findViewById(R.id.ok);
        if (ok != null) {
            ok.setOnClickListener(view -> {
                final byte x = matrixResolution.getResolutionWidth();
                final byte y = matrixResolution.getResolutionHeight();
                // The MATRIX node is cast to MatrixInterface and sized to the widget's width and
                // height before it is added, for example setMatrix(3, 2).
                final Node node = NodeType.MATRIX.createNode(displayView.getPreferences());
                ((MatrixInterface) node).setMatrix(x, y);
                displayView.addNode(node);
                dismiss();
            });
        }
        final Button cancel = findViewById(R.id.cancel);
        if (cancel != null) {
            cancel.setOnClickListener(view -> dismiss());
        }
    }
}
