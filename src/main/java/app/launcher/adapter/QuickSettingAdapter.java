/*
 * Lists quick-setting keys as rows with an icon, a localized name and a check mark on the row
 * whose key equals selectedKey. bindItem maps each key to its drawable and string,
 * onBindViewHolder stores the key as the row view's tag, and a tap hands that view to
 * OnQuickSettingClickListener so the listener reads the key from the tag. The list and selectedKey
 * are fixed at construction; there is no setter for either.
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

public class QuickSettingAdapter extends RecyclerView.Adapter<QuickSettingAdapter.QuickSettingViewHolder> {

    /**
     * One key per row, such as "wifi" or "play_pause", in display order.
     */
    private List<String> items;

    /**
     * Key of the marked row; a null or unmatched value leaves every row unmarked, since
     * key.equals(null) is false.
     */
    private String selectedKey;

    private OnQuickSettingClickListener listener;

    public interface OnQuickSettingClickListener {
        void onQuickSettingClick(View view);
    }

    public static class QuickSettingViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView iconView;
        ImageView selectedView;

        QuickSettingViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_qs_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_qs_name);
            selectedView = (ImageView) itemView.findViewById(R.id.iv_qs_selected);
        }
    }

    public QuickSettingAdapter(List<String> items, String selectedKey) {
        this.items = items;
        this.selectedKey = selectedKey;
    }

    @Override
    public QuickSettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quick_setting_item, parent, false);
        return new QuickSettingViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnQuickSettingClickListener(OnQuickSettingClickListener listener) {
        this.listener = listener;
    }

    /**
     * Icon and name depend only on the key, so the same key always gets the same drawable; for
     * example "wifi" always shows the on icon, whatever the current state.
     */
    private void bindItem(QuickSettingViewHolder holder, String key) {
        // Compared with equals, so selecting "wifi" marks only the "wifi" row; a key listed twice
        // in items would be marked twice.
        if (key.equals(selectedKey)) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly on each bind because a recycled holder may still show the mark
            // from another row; INVISIBLE keeps the mark's layout space.
            holder.selectedView.setVisibility(View.INVISIBLE);
        }
        // A key without a case sets neither icon nor name, so that row keeps whatever the holder
        // showed last.
        switch (key) {
            case "wifi":
                holder.iconView.setImageResource(R.drawable.ic_qs_wifi_on);
                holder.nameView.setText(R.string.qs_wifi);
                break;
            case "bluetooth":
                holder.iconView.setImageResource(R.drawable.ic_qs_bluetooth_on);
                holder.nameView.setText(R.string.qs_bluetooth);
                break;
            case "mute":
                holder.iconView.setImageResource(R.drawable.ic_qs_ringmode_normal);
                holder.nameView.setText(R.string.qs_mute);
                break;
            case "volume":
                holder.iconView.setImageResource(R.drawable.ic_qs_volume);
                holder.nameView.setText(R.string.qs_volume);
                break;
            case "power":
                holder.iconView.setImageResource(R.drawable.ic_qs_power);
                holder.nameView.setText(R.string.qs_power);
                break;
            case "rotation":
                holder.iconView.setImageResource(R.drawable.ic_qs_rotation_on);
                holder.nameView.setText(R.string.qs_rotation);
                break;
            case "screen_on":
                holder.iconView.setImageResource(R.drawable.ic_qs_screen_always_on);
                holder.nameView.setText(R.string.qs_screen_always_on);
                break;
            case "flash_light":
                holder.iconView.setImageResource(R.drawable.ic_qs_flashlight_on);
                holder.nameView.setText(R.string.qs_flash_light);
                break;
            case "screenshot":
                holder.iconView.setImageResource(R.drawable.ic_qs_screenshot);
                holder.nameView.setText(R.string.qs_screenshot);
                break;
            case "area_screenshot":
                holder.iconView.setImageResource(R.drawable.ic_qs_area_screenshot);
                holder.nameView.setText(R.string.qs_area_screenshot);
                break;
            // These three scan and payment-code keys use action_ strings and are the same keys
            // FunctionAdapter groups under its "apporshortcut" row.
            case "weixin_scan":
                holder.iconView.setImageResource(R.drawable.ic_qs_weixin_scan);
                holder.nameView.setText(R.string.action_wx_scan);
                break;
            case "alipay_scan":
                holder.iconView.setImageResource(R.drawable.ic_qs_alipay_scan);
                holder.nameView.setText(R.string.action_alipay_scan);
                break;
            case "alipay_qrcode":
                holder.iconView.setImageResource(R.drawable.ic_qs_alipay_qrcode);
                holder.nameView.setText(R.string.action_alipay_qrcode);
                break;
            case "splitscreen":
                holder.iconView.setImageResource(R.drawable.ic_qs_splitscreen);
                holder.nameView.setText(R.string.qs_splitscreen);
                break;
            case "menu_key":
                holder.iconView.setImageResource(R.drawable.ic_qs_menu);
                holder.nameView.setText(R.string.action_menu_key);
                break;
            case "close_cur_app":
                holder.iconView.setImageResource(R.drawable.ic_qs_close);
                holder.nameView.setText(R.string.action_close_cur_app);
                break;
            // The last three keys are media controls whose drawables sit outside the ic_qs_ set.
            case "play_pause":
                holder.iconView.setImageResource(R.drawable.ic_play_pause);
                holder.nameView.setText(R.string.action_play_pause);
                break;
            case "previous_track":
                holder.iconView.setImageResource(R.drawable.ic_previous);
                holder.nameView.setText(R.string.action_previous_track);
                break;
            case "next_track":
                holder.iconView.setImageResource(R.drawable.ic_next);
                holder.nameView.setText(R.string.action_next_track);
                break;
        }
    }

    @Override
    public void onBindViewHolder(final QuickSettingViewHolder holder, int position) {
        // The tag stores the key before the handler is attached, so the view given to
        // onQuickSettingClick identifies its row even after recycling.
        holder.itemView.setTag(items.get(position));
        bindItem(holder, items.get(position));
        // The handler is attached only when a listener was already set before this bind.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback gets the row view, not a position, so it needs getTag to learn
                    // which key was tapped.
                    listener.onQuickSettingClick(holder.itemView);
                }
            });
        }
    }
}
