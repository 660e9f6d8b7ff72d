/*
 * Shows AppInfo entries as rows with an icon, a label and a delete button, and reports a delete
 * tap to one OnDeleteListener as that row's current adapter position. The list is kept by
 * reference, so the owner removes the entry itself and then calls setItems or a notify method to
 * redraw.
 */
package app.launcher.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.smarttouchpro.R;

import java.util.List;

public class AppHideAdapter extends RecyclerView.Adapter<AppHideAdapter.HideViewHolder> {

    private List<AppInfo> items;

    private OnDeleteListener listener;

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    public static class HideViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView deleteView;

        HideViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
            deleteView = (ImageView) itemView.findViewById(R.id.app_del);
        }
    }

    public AppHideAdapter(List<AppInfo> items) {
        this.items = items;
    }

    @Override
    public HideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_app_hide_item, parent, false);
        return new HideViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final HideViewHolder holder, int position) {
        // Icon and label are set on every bind because a recycled holder still shows the previous
        // row's values.
        holder.iconView.setImageDrawable(items.get(position).icon);
        holder.nameView.setText(items.get(position).label);
        // The delete handler is attached only if a listener was already set when this row bound,
        // so setOnDeleteListener must come before the rows are shown.
        if (listener != null) {
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind, so it reflects
                    // earlier removals; it can be NO_POSITION (-1) while an update waits for
                    // layout.
                    listener.onDelete(holder.getAdapterPosition());
                }
            });
        }
    }

    public void setItems(List<AppInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
