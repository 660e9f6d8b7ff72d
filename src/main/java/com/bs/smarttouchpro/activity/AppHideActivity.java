/*
 * Shows and edits a list of package names stored as one semicolon-terminated string under
 * key_hidden_apps, for example "a.b;c.d;". The add menu item opens the app picker.
 * onActivityResult refuses this app's own package and input methods, ignores duplicates, appends
 * the name and reloads. Deleting a row removes that name from the string. Each change is applied
 * to SharedPreferences, broadcast within this package and followed by refreshList, which splits
 * the string again and rebuilds the rows from PackageManager.
 */
package com.bs.smarttouchpro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.launcher.adapter.AppHideAdapter;
import app.launcher.adapter.AppInfo;
import app.util.ActionLists;

import com.bs.smarttouchpro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppHideActivity extends AppCompatActivity {

    /**
     * The names split from hiddenApps, in stored order.
     */
    private List<String> packageNames=new ArrayList<>();
    /**
     * The rows shown. Names not found by PackageManager are skipped, so positions index this list,
     * not packageNames.
     */
    private List<AppInfo> appItems=new ArrayList<>();

    private SharedPreferences prefs;

    private AppHideAdapter adapter;

    private TextView emptyView;

    /**
     * Cached copy of key_hidden_apps, refreshed by loadHiddenPackages. Adding, removing and the
     * duplicate check all build on it.
     */
    private String hiddenApps;

    /**
     * True for names in ActionLists.inputMethodPackages or names containing one of five
     * input-method fragments; these cannot be hidden.
     */
    private boolean isProtectedPackage(String packageName){
        List<String> inputMethods= Arrays.asList(ActionLists.inputMethodPackages);
        if(inputMethods!=null) {
            if (inputMethods.contains(packageName))
                return true;
            if (packageName.contains("com.baidu.input"))
                return true;
            if (packageName.contains("com.google.android.inputmethod"))
                return true;
            if (packageName.contains("com.android.inputmethod"))
                return true;
            if (packageName.contains("com.sohu.inputmethod"))
                return true;
            if (packageName.contains("com.iflytek.inputmethod"))
                return true;
        }
        return false;
    }

    /**
     * Appends to the cached string, which works because every stored name ends with ';': "a.b;"
     * plus "c.d" gives "a.b;c.d;". refreshList must follow so hiddenApps is reloaded before the
     * next change.
     */
    private void addHiddenApp(String packageName){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_hidden_apps", hiddenApps + packageName + ";");
        editor.apply();
        broadcastHiddenAppsChanged();
    }

    /**
     * position indexes appItems, the list the adapter shows.
     */
    private void removeHiddenApp(int position){
        String packageName=appItems.get(position).packageName;
        SharedPreferences.Editor editor = prefs.edit();
        // Removing "c.d" from "a.b;c.d;" leaves "a.b;". The leading ";" matches whole names only,
        // so removing "b.c" leaves "a.b.c;" as it is.
        editor.putString("key_hidden_apps", (";" + hiddenApps).replace(";" + packageName + ";", ";").substring(1));
        editor.apply();
        broadcastHiddenAppsChanged();
    }

    private List<AppInfo> loadAppInfos(){
        PackageManager packageManager=getPackageManager();
        ApplicationInfo applicationInfo = null;
        for (String packageName:packageNames) {
            // Reset on each pass so a missing package is not added with the previous package's
            // info.
            applicationInfo = null;
            try {
                applicationInfo=packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if(applicationInfo!=null){
                Drawable icon=applicationInfo.loadIcon(packageManager);
                String title=applicationInfo.loadLabel(packageManager).toString();
                appItems.add(new AppInfo(icon,title,packageName,""));
            }
        }
        return appItems;
    }

    /**
     * An empty string gives an empty list rather than a list with one empty name. A non-empty
     * result comes from Arrays.asList and is fixed-size.
     */
    private List<String> loadHiddenPackages(){
        List<String> packages = new ArrayList<>();
        hiddenApps=prefs.getString("key_hidden_apps", "");
        if (!hiddenApps.equals("")) {
            String[] strSet = hiddenApps.split(";");
            packages = Arrays.asList(strSet);
        }
        return packages;
    }

    private void broadcastHiddenAppsChanged(){
        Intent intent = new Intent("pro_action_hidden_apps_changed");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * appItems is cleared before loadAppInfos refills that same list, so rows never appear twice
     * after a reload.
     */
    private void refreshList(){
        packageNames=loadHiddenPackages();
        appItems.clear();
        appItems=loadAppInfos();
        adapter.setItems(appItems);
        if(adapter.getItemCount()>0){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code with RESULT_OK is handled here; the add item starts the only picker in
        // this activity.
        if(resultCode==Activity.RESULT_OK){
            String package_name=data.getStringExtra("cur_package");
            // This app and input methods are refused. A package already in the list is ignored.
            if(package_name.equals("com.bs.smarttouchpro") || isProtectedPackage(package_name)){
                Toast.makeText(this, R.string.cannot_hide_in_this_app, Toast.LENGTH_SHORT).show();
            }else if(!(";" + hiddenApps).contains(";" + package_name + ";")){
                addHiddenApp(package_name);
                refreshList();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        hiddenApps=prefs.getString("key_hidden_apps", "");

        setContentView(R.layout.activity_app_hide);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ignored) {

        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_hide_apps);
        emptyView=(TextView)findViewById(R.id.tv_nodata);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        packageNames=loadHiddenPackages();
        appItems.clear();
        appItems=loadAppInfos();

        adapter = new AppHideAdapter(appItems);
        recyclerView.setAdapter(adapter);
        if(adapter.getItemCount()>0){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
        // The removal is saved first, then refreshList reads the stored string again.
        adapter.setOnDeleteListener(new AppHideAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                removeHiddenApp(position);
                refreshList();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_hide, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }else if (item.getItemId() == R.id.action_add) {
            // The picked package comes back in onActivityResult as the cur_package extra.
            Intent i= new Intent(this, AppOrShortcutPickActivity.class);
            i.putExtra("label_src", R.string.select_app);
            startActivityForResult(i,601);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
