/*
 * Lists AppInfo entries as icon and label rows using the same row layout as the app list. A tap on
 * a row is forwarded to OnAppPickListener as the row's position, and the caller picks the entry at
 * that index from the list it passed in.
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

public class AppPickAdapter extends RecyclerView.Adapter<AppPickAdapter.AppPickViewHolder> {

    /**
     * Stored as given rather than copied, and never replaced, so the caller's list and this
     * adapter always show the same entries.
     */
    private List<AppInfo> items;

    private OnAppPickListener listener;

    public interface OnAppPickListener {
        void onAppPick(int position);
    }

    public static class AppPickViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        AppPickViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
        }
    }

    public AppPickAdapter(List<AppInfo> items) {
        this.items = items;
    }

    @Override
    public AppPickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_app_item, parent, false);
        return new AppPickViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnAppPickListener(OnAppPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final AppPickViewHolder holder, int position) {
        holder.iconView.setImageDrawable(items.get(position).icon);
        holder.nameView.setText(items.get(position).label);
        // No handler is attached when the listener is still null at bind time; rows bound later,
        // after it is set, do get one.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the holder at click time and can be -1 if the row is
                    // being removed.
                    listener.onAppPick(holder.getAdapterPosition());
                }
            });
        }
    }
}
