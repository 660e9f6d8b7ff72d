/*
 * Lists every activity that answers the launcher intent, one row each with icon and label sorted
 * by collation, and reports a tapped row to the hosting AppOrShortcutPickActivity. onCreateView
 * fills the apps list and hands it to the adapter. The adapter calls back onAppPick with a row
 * position, which is read from that same list, so the list order and the row order must match.
 * toAppInfos is static and package-visible so the shortcut tab builds its rows the same way.
 */
package app.pick;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.launcher.adapter.AppInfo;
import app.launcher.adapter.AppPickAdapter;

import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.activity.AppOrShortcutPickActivity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * App tab of AppOrShortcutPickActivity: the launchable apps by label; a tap returns the app's
 * package and label to the activity.
 */
public class AppPickFragment extends Fragment implements AppPickAdapter.OnAppPickListener {

    private final List<AppInfo> apps = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_pick, container, false);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv_apps);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        PackageManager pm = getActivity().getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // onCreateView runs again each time the fragment's view is recreated, so the list is
        // emptied first to keep the rows from doubling.
        apps.clear();
        apps.addAll(toAppInfos(pm, pm.queryIntentActivities(launcher, 0)));
        AppPickAdapter adapter = new AppPickAdapter(apps);
        // Set before the rows bind, since the adapter only wires rows bound after it.
        adapter.setOnAppPickListener(this);
        rv.setAdapter(adapter);
        return view;
    }

    @Override
    public void onAppPick(int position) {
        // The position indexes apps directly, so reordering or filtering that list without telling
        // the adapter would return the wrong app.
        AppInfo app = apps.get(position);
        ((AppOrShortcutPickActivity) getActivity()).returnPackageResult(app.packageName, app.label);
    }

    /**
     * One entry per activity (target is its class name), sorted by label.
     */
    static List<AppInfo> toAppInfos(PackageManager pm, List<ResolveInfo> infos) {
        List<AppInfo> list = new ArrayList<>();
        for (ResolveInfo info : infos) {
            list.add(new AppInfo(info.loadIcon(pm), info.loadLabel(pm).toString(),
                    info.activityInfo.packageName, info.activityInfo.name));
        }
        // The collator follows the default locale, so "apple" sorts before "Banana".
        // String.compareTo would put "Banana" first, because 'B' is 66 and 'a' is 97.
        final Collator collator = Collator.getInstance();
        Collections.sort(list, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return collator.compare(a.label, b.label);
            }
        });
        return list;
    }
}
