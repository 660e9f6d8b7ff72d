/*
 * Binds AppInfo entries to rows showing an icon and a label. A tap anywhere on a row becomes an
 * onAppItemClick call carrying that row's adapter position, which the owner maps back to an entry
 * in its own list.
 */
package app.launcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.smarttouchpro.R;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppListViewHolder> {

    /**
     * The caller's list instance itself; there is no setter, so later changes to that list need a
     * notify call on this adapter to appear.
     */
    private List<AppInfo> items;

    private OnAppItemClickListener listener;

    public interface OnAppItemClickListener {
        void onAppItemClick(int position);
    }

    public static class AppListViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        AppListViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
        }
    }

    public AppListAdapter(List<AppInfo> items, Context context) {
        this.items = items;
    }

    @Override
    public AppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_app_item, parent, false);
        return new AppListViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnAppItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final AppListViewHolder holder, int position) {
        holder.iconView.setImageDrawable(items.get(position).icon);
        holder.nameView.setText(items.get(position).label);
        // Rows bound before setOnItemClickListener is called get no click handler, so the listener
        // has to be set before binding.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up when the tap happens, so it follows moves and
                    // removals since bind; it is -1 (NO_POSITION) while an update is pending.
                    listener.onAppItemClick(holder.getAdapterPosition());
                }
            });
        }
    }

}
