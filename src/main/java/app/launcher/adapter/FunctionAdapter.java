/*
 * Lists action keys as rows, each with a localized title and a check mark on the row matching the
 * configured action. Each row view carries its key as a tag, and a tap passes that view to
 * OnFunctionClickListener, so the listener reads the chosen key from the tag instead of from a
 * position.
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

public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.FunctionViewHolder> {

    /**
     * The configured action; it decides which row gets the check mark and must be non-null when an
     * "apporshortcut" row is bound.
     */
    private String action;

    /**
     * One action key per row, such as "home" or "apporshortcut".
     */
    private List<String> items;

    private OnFunctionClickListener listener;

    public interface OnFunctionClickListener {
        void onFunctionClick(View view);
    }

    public static class FunctionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView selectedView;

        FunctionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_function_desc);
            selectedView = (ImageView) itemView.findViewById(R.id.iv_function_selected);
        }
    }

    public FunctionAdapter(List<String> items, String action) {
        this.items = items;
        this.action = action;
    }

    @Override
    public FunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_function_item, parent, false);
        return new FunctionViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnFunctionClickListener(OnFunctionClickListener listener) {
        this.listener = listener;
    }

    /**
     * The parameter shadows the field: action is the row's key, this.action is the configured one.
     */
    private void bindAction(FunctionViewHolder holder, String action) {
        // This row stands for a group of configured values, so it is matched by prefix and a fixed
        // set of keys rather than by equality.
        if (action.equals("apporshortcut")) {
            holder.titleView.setText(R.string.action_open_app_or_shortcut);
            // selected when the current action opens an app, a shortcut or a scan target
            if (this.action.startsWith("pkg:")
                    || this.action.startsWith("sct:")
                    || this.action.equals("weixin_scan")
                    || this.action.equals("alipay_scan")
                    || this.action.equals("alipay_qrcode")) {
                // Example: configured "pkg:com.example" marks this row; configured "home" leaves
                // it unmarked and the "home" row is marked by the equality check below instead.
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                // Both states are set because holders are recycled; INVISIBLE keeps the mark's
                // layout space.
                holder.selectedView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Plain keys are marked only on an exact match, so while a "pkg:" or "sct:" action is
            // configured none of these rows is marked.
            if (action.equals(this.action)) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.INVISIBLE);
            }
            // A key without a case here sets no title.
            switch (action) {
                case "none":
                    holder.titleView.setText(R.string.action_none);
                    break;
                case "lock":
                    holder.titleView.setText(R.string.action_lock);
                    break;
                case "home":
                    holder.titleView.setText(R.string.action_home);
                    break;
                case "back":
                    holder.titleView.setText(R.string.action_back);
                    break;
                case "notification":
                    holder.titleView.setText(R.string.action_notification);
                    break;
                case "quick_setting_system":
                    holder.titleView.setText(R.string.action_quick_setting_system_desc);
                    break;
                case "recents":
                    holder.titleView.setText(R.string.action_recents);
                    break;
                case "screenshot":
                    holder.titleView.setText(R.string.action_screenshot);
                    break;
                case "area_screenshot":
                    holder.titleView.setText(R.string.qs_area_screenshot);
                    break;
                case "move_position":
                    holder.titleView.setText(R.string.action_move_position);
                    break;
                case "last_app":
                    holder.titleView.setText(R.string.action_last_app);
                    break;
                case "quick_setting":
                    holder.titleView.setText(R.string.action_quick_setting);
                    break;
                case "app_panel":
                    holder.titleView.setText(R.string.action_app_panel);
                    break;
                case "temp_hide":
                    holder.titleView.setText(R.string.action_temp_hide);
                    break;
                case "hide":
                    holder.titleView.setText(R.string.action_hide_desc);
                    break;
                case "lock_root":
                    holder.titleView.setText(R.string.action_lock_root);
                    break;
                case "menu_key":
                    holder.titleView.setText(R.string.action_menu_key);
                    break;
                case "close_cur_app":
                    holder.titleView.setText(R.string.action_close_cur_app);
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(final FunctionViewHolder holder, int position) {
        // The tag is set before the handler is attached, so the view handed to the listener always
        // carries the key of the row it currently shows.
        holder.itemView.setTag(items.get(position));
        bindAction(holder, items.get(position));
        // Rows bound while no listener is set get no click handler.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFunctionClick(holder.itemView);
                }
            });
        }
    }
}
