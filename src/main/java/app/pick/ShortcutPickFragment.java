/*
 * Builds the shortcut tab's rows in a fixed order. Scan entries come first, added only for
 * installed apps, then every activity that answers ACTION_CREATE_SHORTCUT, sorted by label through
 * AppPickFragment.toAppInfos. The list goes to AppListAdapter, whose clicks come back as positions
 * into the same list. A scan row carries its keyword where an app row carries its package, and an
 * empty target, so pickShortcut receives the keyword and "" for such a row.
 */
package app.pick;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.launcher.adapter.AppInfo;
import app.launcher.adapter.AppListAdapter;
import app.util.ThirdPartyLauncher;

import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.activity.AppOrShortcutPickActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shortcut tab of AppOrShortcutPickActivity: the scan entries of the installed WeChat and Alipay,
 * then the activities that create shortcuts, by label. A tap hands the entry's package (or scan
 * keyword) and activity to pickShortcut.
 */
public class ShortcutPickFragment extends Fragment implements AppListAdapter.OnAppItemClickListener {

    private final List<AppInfo> shortcuts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shortcut_pick, container, false);
        Context context = getActivity();
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv_shortcuts);
        rv.setLayoutManager(new LinearLayoutManager(context));
        // Emptied first because onCreateView runs again whenever the view is recreated; without it
        // every entry would appear twice.
        shortcuts.clear();
        if (ThirdPartyLauncher.isAppInstalled(context.getApplicationContext(), "com.tencent.mm")) {
            addScanEntry(R.drawable.ic_wx_scan, R.string.action_wx_scan, "weixin_scan");
        }
        // One installed app here yields two entries, so with both apps present there are three
        // scan rows ahead of the shortcut activities.
        if (ThirdPartyLauncher.isAppInstalled(context.getApplicationContext(), "com.eg.android.AlipayGphone")) {
            addScanEntry(R.drawable.ic_alipay_scan, R.string.action_alipay_scan, "alipay_scan");
            addScanEntry(R.drawable.ic_alipay_qrcode, R.string.action_alipay_qrcode, "alipay_qrcode");
        }
        PackageManager pm = context.getPackageManager();
        // Only this appended part is sorted; the scan rows stay on top in the order they were
        // added.
        shortcuts.addAll(AppPickFragment.toAppInfos(pm,
                pm.queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0)));
        AppListAdapter adapter = new AppListAdapter(shortcuts, context);
        // Set before the rows bind, since the adapter only wires rows bound after it.
        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);
        return view;
    }

    private void addScanEntry(int icon, int label, String keyword) {
        // The keyword fills the package slot and the target is empty, e.g. "alipay_scan" and "".
        shortcuts.add(new AppInfo(getResources().getDrawable(icon), getString(label), keyword, ""));
    }

    @Override
    public void onAppItemClick(int position) {
        AppInfo shortcut = shortcuts.get(position);
        ((AppOrShortcutPickActivity) getActivity()).pickShortcut(shortcut.packageName, shortcut.target);
    }
}
