/*
 * Supplies the entries of Memory to a list view, one row per stored expression with its 1-based
 * position, a rendered formula and a delete button. A PostJob decodes and measures each row's
 * formula in the background, then hands the tree to the row's NodeView. A recycled row cancels its
 * previous job first so a stale tree cannot land in it. getItem decodes an entry again, using the
 * calculator display's preferences instead of the list's.
 */
package com.galvitor.graph.calcactivity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvitor.graph.R;
import com.galvitor.graph.nodes.Node;
import com.galvitor.graph.nodes.NodePreferences;
import com.galvitor.graph.nodes.NodeType;
import com.galvitor.graph.nodes.NodeUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Adapter to display the memory items
 */
class MemoryAdapter extends BaseAdapter {

    /**
     * Per-row cache of child views and of the row's pending decode task, stored as the row view's
     * tag.
     */
    private static class ViewHolder {
        AsyncTask<Void, Void, Node> task;
        TextView textView;
        NodeView nodeView;
        View button;
    }

    /**
     * Decodes one stored byte array into a Node and measures it off the main thread, then attaches
     * it to a NodeView on the main thread.
     */
    private static class PostJob extends AsyncTask<Void, Void, Node> {

        /**
         * Held weakly so a pending job does not keep a discarded row view alive; onPostExecute
         * skips the update if the view was collected.
         */
        @NonNull
        private final WeakReference<NodeView> nodeView;
        @NonNull
        private final byte[] data;
        @NonNull
        private final NodePreferences preferences;

        PostJob(@NonNull NodeView nodeView, @NonNull byte[] data, @NonNull NodePreferences preferences) {
            this.nodeView = new WeakReference<>(nodeView);
            this.data = data;
            this.preferences = preferences;
        }

        @Override
        protected Node doInBackground(Void... voids) {
            Node tree = NodeUtils.importTree(data, preferences);
            if (tree != null) {
                tree.measure();
            }
            return tree;
        }

        @Override
        protected void onPostExecute(Node tree) {
            NodeView view = nodeView.get();
            if (view == null) {
                return;
            }
            view.setTree(tree);
            view.requestLayout();
        }
    }

    @NonNull
    private final Memory memory;
    @NonNull
    private final CalcDisplayView calcDisplayView;
    @NonNull
    private final Context context;
    @NonNull
    private final NodePreferences preferences;

    MemoryAdapter(@NonNull Memory memory, @NonNull CalcDisplayView calcDisplayView, @NonNull Context context) {
        this.memory = memory;
        this.calcDisplayView = calcDisplayView;
        this.context = context;
        float textSize = context.getResources().getDimensionPixelSize(R.dimen.dialogItemTextSize);
        // Rendering style for list rows: text size from the dialog item dimension, the default
        // typeface and fixed colours, separate from the display preferences used by getItem.
        preferences = new NodePreferences(textSize, Typeface.DEFAULT, 0xff000000, 0, 0xffcccccc, 0, 0xff000000);
    }

    @Override
    public int getCount() {
        return memory.size();
    }

    @Override
    @Nullable
    public Node getItem(int i) {
        return NodeUtils.importTree(memory.getList().get(i), calcDisplayView.getPreferences());
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final byte[] nodeData = memory.getList().get(position);
        ViewHolder viewHolder;
        if(convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater == null) {
                return null;
            }
            convertView = layoutInflater.inflate(R.layout.memory_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textView = convertView.findViewById(R.id.text);
            viewHolder.nodeView = convertView.findViewById(R.id.node);
            viewHolder.button = convertView.findViewById(R.id.delete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
            //Clear the previously shown tree
            viewHolder.nodeView.setTree(NodeType.MAIN.createNode(preferences));
        }

        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the old job never
        // sets its tree on this reused row.
        if (viewHolder.task != null && !viewHolder.task.isCancelled()) {
            viewHolder.task.cancel(true);
        }

        // Removes the entry at this row's position from the live memory list and refreshes the
        // list; nothing is saved here.
        viewHolder.button.setOnClickListener(view -> {
            memory.getList().remove(position);
            notifyDataSetChanged();
        });

        viewHolder.task = new PostJob(viewHolder.nodeView, nodeData, preferences);
        viewHolder.task.execute();

        // Label is the 1-based position, e.g. the first entry shows "1:".
        viewHolder.textView.setText(String.format(Locale.ENGLISH, "%d:", position + 1));

        return convertView;
    }
}
