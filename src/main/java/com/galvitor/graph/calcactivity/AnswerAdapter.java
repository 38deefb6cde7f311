/*
 * Binds the stored answers to a list view. Each row shows a 1-based index and the number formatted
 * to 9 decimal places, plus a delete button. Pressing the button removes the entry from the
 * Answer's own list and refreshes the view. getItem decodes an entry into a Node that uses the
 * display's preferences, for inserting it into an expression.
 */
package com.galvitor.graph.calcactivity;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvitor.graph.R;
import com.galvitor.graph.complexmath.Utils;
import com.galvitor.graph.nodes.Node;
import com.telbevan.BaseNumber;

import java.util.Locale;

class AnswerAdapter extends BaseAdapter {
    @NonNull
    private final Answer answer;
    @NonNull
    private final CalcDisplayView calcDisplayView;
    @NonNull
    private final Context context;

    AnswerAdapter(@NonNull final Answer answer,
                  @NonNull final CalcDisplayView calcDisplayView,
                  @NonNull final Context context) {
        this.answer = answer;
        this.calcDisplayView = calcDisplayView;
        this.context = context;
    }

    @Override
    public int getCount() {
        return answer.size();
    }

    @Nullable
    @Override
    public Node getItem(final int position) {
        // Entries are decoded on every call rather than cached; bytes that fail to decode give
        // null.
        final BaseNumber number = BaseNumber.fromData(answer.getList().get(position));
        if (number == null) {
            return null;
        }
        final Node res = Utils.numberToNode(calcDisplayView.getPreferences(), number, AccuracyType.DP9.digits, false);
        BaseNumber.put(number);
        return res;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Nullable
    @Override
    public View getView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
        final byte[] data = answer.getList().get(position);
        ViewHolder holder;
        View view = convertView;
        // A fresh row is inflated only when no recycled view is offered; recycled rows reuse the
        // ViewHolder kept in the view's tag.
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return null;
            }
            view = inflater.inflate(R.layout.answer_item, parent, false);

            holder = new ViewHolder();
            holder.text = view.findViewById(R.id.text);
            holder.button = view.findViewById(R.id.delete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        final BaseNumber number = BaseNumber.fromData(data);
        // The listener is rebound on every call because a recycled row may now show another
        // position. Removing an entry shifts the later ones up, and notifyDataSetChanged rebinds
        // every row so each button captures its new index.
        holder.button.setOnClickListener(v -> {
            answer.getList().remove(position);
            notifyDataSetChanged();
        });
        // An entry that cannot be decoded gets no new text, but its delete button is still wired
        // so it can be removed.
        if (number == null) {
            return view;
        }

        // Before API 24 only the flagless Html.fromHtml exists; both branches build the same text.
        // For position 0, "%2d" pads to two characters, giving "<b> 1:</b>" followed by the value.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            //noinspection deprecation
            holder.text.setText(Html.fromHtml(String.format(Locale.ENGLISH, "<b>%2d:</b> %s", position + 1,
                    Utils.display(number, AccuracyType.DP9.digits, false, false)
            )));
        } else {
            holder.text.setText(Html.fromHtml(String.format(Locale.ENGLISH, "<b>%2d:</b> %s", position + 1,
                    Utils.display(number, AccuracyType.DP9.digits, false, false)
            ), Html.FROM_HTML_MODE_LEGACY));
        }

        BaseNumber.put(number);
        return view;
    }

    private static class ViewHolder {
        View button;
        TextView text;
    }
}
