/*
 * Shows a calculation result that is a matrix as a grid inside a dialog. The constructor inflates
 * the dialog layout, makes the OK button dismiss, and puts the table built by buildMatrix into a
 * horizontal scroll container. buildMatrix adds one header row and one header column, numbered
 * from 1 and drawn in the border colour. It fills the other cells with the matrix items in row
 * order. It calls itself for items that are themselves matrices, so nested results appear as
 * nested tables.
 */
package com.galvitor.graph.calcactivity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galvitor.graph.R;
import com.galvitor.graph.complexmath.Utils;
import com.telbevan.BaseNumber;
import com.telbevan.NumberType;

/**
 * Matrix dialog result display
 */
class MatrixResultDialog extends Dialog {

    @NonNull
    private final Context context;
    /**
     * Background colour of the header row and column, read from resources once per dialog and
     * shared by every recursive buildMatrix call.
     */
    private final int borderColor;
    /**
     * Opaque black in ARGB, set as the text colour of every cell.
     */
    private static final int textColor = 0xff000000;

    MatrixResultDialog(@NonNull Context context, @NonNull BaseNumber result) {
        super(context);
        this.context = context;
        Resources resources = context.getResources();
        borderColor = ResourcesCompat.getColor(resources, R.color.dialog_blue, null);

        setContentView(R.layout.matrix_result_dialog);
        setTitle(context.getString(R.string.dialog_title_matrix_result));
        Button ok = findViewById(R.id.matrix_result_ok);
        ok.setOnClickListener((View view) -> dismiss());
        // The built table goes into this horizontal scroll container so a matrix wider than the
        // dialog can be scrolled sideways.
        HorizontalScrollView matrixContainer = findViewById(R.id.matrix_result);
        View matrix = buildMatrix(result);
        matrixContainer.addView(matrix, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @NonNull
    private View buildMatrix(@NonNull BaseNumber result) {
        TableLayout matrixTable = new TableLayout(context);

        int padding = (int)context.getResources().getDimension(R.dimen.dialogItemPadding);

        TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT);
        matrixTable.setLayoutParams(tableLayoutParams);
        matrixTable.setBackgroundResource(R.drawable.matrix_cell);
        matrixTable.setPadding(2, 2, 2, 2);
        matrixTable.setGravity(Gravity.CENTER);
        // Index into getMatrixItems(), advanced only on data cells, so items are read row by row:
        // the cell at row i, column j (both from 1) takes item (i-1)*getCols()+(j-1), so in a 2x3
        // matrix row 2, column 1 takes item 3.
        int matrixItem = 0;
        for (int i = 0; i < result.getRows() + 1; i++) {
            TableRow tableRow = new TableRow(context);
            TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT);
            tableRow.setLayoutParams(rowLayoutParams);
            for (int j = 0; j < result.getCols() + 1; j++) {
                TextView cellItem = new TextView(context);
                TableRow.LayoutParams cellLayoutParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT);
                cellItem.setLayoutParams(cellLayoutParams);
                cellItem.setPadding(padding, padding, padding, padding);
                cellItem.setGravity(Gravity.CENTER);
                cellItem.setTextColor(textColor);

                // Top-left corner: coloured but left empty, since it belongs to neither header.
                if (i == 0 && j == 0) {
                    cellItem.setBackgroundColor(borderColor);
                    tableRow.addView(cellItem);
                } else if (i == 0) {
                    cellItem.setBackgroundColor(borderColor);
                    cellItem.setTypeface(null, Typeface.BOLD);
                    cellItem.setText(String.valueOf(j));
                    tableRow.addView(cellItem);
                } else if (j == 0) {
                    cellItem.setBackgroundColor(borderColor);
                    cellItem.setTypeface(null, Typeface.BOLD);
                    cellItem.setText(String.valueOf(i));
                    tableRow.addView(cellItem);
                } else {
                    cellItem.setBackgroundResource(R.drawable.matrix_cell);
                    // When the result has no item array, the cell is still added empty so the grid
                    // keeps its shape.
                    if (result.getMatrixItems() != null) {
                        // A nested matrix item gets its own table from a recursive call, wrapped
                        // in a padded LinearLayout with the cell background.
                        if (result.getMatrixItems()[matrixItem].getType() == NumberType.MATRIX) {
                            LinearLayout subMatrixContainer = new LinearLayout(context);
                            View subMatrixTable = buildMatrix(result.getMatrixItems()[matrixItem]);
                            subMatrixContainer.setBackgroundResource(R.drawable.matrix_cell);
                            subMatrixContainer.setPadding(padding, padding, padding, padding);
                            subMatrixContainer.setGravity(Gravity.CENTER);
                            subMatrixContainer.addView(subMatrixTable, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            tableRow.addView(subMatrixContainer);
                        } else {
                            // Scalar items are formatted by Utils.display with AccuracyType.DP6
                            // digits and shown as HTML.
                            String display = Utils.display(result.getMatrixItems()[matrixItem], AccuracyType.DP6.digits, false, false);
                            // Html.fromHtml with a mode flag exists only from API 24 (N), so older
                            // devices need the deprecated one-argument form.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                //noinspection deprecation
                                cellItem.setText(Html.fromHtml(display));
                            } else {
                                cellItem.setText(Html.fromHtml(display, Html.FROM_HTML_MODE_LEGACY));
                            }
                            tableRow.addView(cellItem);
                        }
                    } else {
                        tableRow.addView(cellItem);
                    }
                    // Advanced whether or not an item was shown, which keeps the index aligned
                    // with the cell position.
                    matrixItem++;
                }
            }
            matrixTable.addView(tableRow);
        }
        return matrixTable;
    }
}
