/*
 * An activity where the user picks installed apps to store in the "myApp" preference string and
 * sees the picked ones as a grid of removable icons. onCreate loads a banner ad, caches the
 * installed applications, binds switch1 to the "show" preference, then calls load_app. load_app
 * splits the stored string on "=jsb=" and gives the grid a fresh GridAdapter. Add_item opens a
 * dialog listing apps through ListAdapter, whose checkboxes write the same string, and its Ok
 * button calls load_app again. Tapping a grid tile removes that package from the string and hides
 * the tile.
 */
package com.zenrilia.screenguardadvance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddItem extends AppCompatActivity {
    /**
     * Installed applications are read once in onCreate, and every dialog reuses this list, so apps
     * installed while the activity is alive are not offered until it is recreated.
     */
    List<ApplicationInfo> pkgAppsList;
    GridView added_item;
    List<String> myAppList;
    ListAdapter adapter;
    Switch switch1;
    private AdView adView;
    View view ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item);

        loadBanner();
        pkgAppsList = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        added_item = findViewById(R.id.added_item);
        switch1 = findViewById(R.id.switch1);
        // The "show" key defaults to true, so the switch starts checked when the preference has
        // never been written; FloatingWindow reads the same key to decide whether its grid has
        // content.
        SharedPreferences prefs = getSharedPreferences("com.jsb.screenguardadvancee", MODE_PRIVATE);
        boolean isByDefaultTicked = prefs.getBoolean("show", true);
        switch1.setChecked(isByDefaultTicked);

        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefs = getSharedPreferences("com.jsb.screenguardadvancee", MODE_PRIVATE);
                // apply() writes asynchronously, so the new value is visible through this
                // process's SharedPreferences at once even before it reaches disk.
                prefs.edit().putBoolean("show", isChecked).apply();
            }
        });

        load_app();
    }
    private void loadBanner() {
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void load_app() {
        SharedPreferences prefs = getSharedPreferences("com.jsb.screenguardadvancee", MODE_PRIVATE);
        // The "No" default separates a string that has never been written from one emptied by
        // removals; both cases return below.
        String myApp = prefs.getString("myApp", "No");

        boolean noDefault = myApp.equals("No"); // Initial value
        boolean emptyString = myApp.equals("");

        // Returning here leaves whatever adapter the grid already has in place.
        if (emptyString | noDefault)
            return;
        // For example, "a.b=jsb=c.d=jsb=" splits into [a.b, c.d]; split drops the trailing empty
        // entry left by the final separator.
        myAppList = Arrays.asList(myApp.split("=jsb="));
        added_item.setAdapter(new GridAdapter(myAppList,this));
    }

    public void Add_item(View view) {

        addDailog();

    }

    protected void addDailog(){


        view = LayoutInflater.from(this).inflate(R.layout.alerdialog_layout,null);
        ListView listView = view.findViewById(R.id.list_view);
        // A new ListAdapter per dialog reads the current preferences in getView, so checkboxes
        // reflect what is stored now, including tiles removed from the grid.
        adapter = new ListAdapter(pkgAppsList,this);
        listView.setAdapter(adapter);



        // setCancelable(false) blocks back-press and outside-touch dismissal, so Ok is the only
        // way out and the grid is always reloaded afterwards.
        AlertDialog.Builder alerdialogbuilder = new  AlertDialog.Builder(this)
                .setTitle("").setCancelable(false)
                .setMessage("").setView(view);

        alerdialogbuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Checkbox changes were already committed by ListAdapter, so Ok only needs to
                // rebuild the grid from the stored string.
                load_app();
            }
        });

        alerdialogbuilder.create().show();
    }

    /**
     * Copies the package names into its own list and fixes the count at construction, so a removal
     * hides a tile instead of shrinking the grid.
     */
    private static final class GridAdapter extends BaseAdapter {

        final int mCount ;
        Context mContex;

        ArrayList<String> mItems;
        private GridAdapter(List<String> items,Context context) {
            mCount= items.size();
            mItems = new ArrayList<>(mCount);
            mContex = context;

            for (String item : items) {
                mItems.add(item);
            }
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
            }

            // The listener is replaced on every getView because a recycled view may now stand for
            // another position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    SharedPreferences prefs = mContex.getSharedPreferences("com.jsb.screenguardadvancee", MODE_PRIVATE);
                    String myApp = prefs.getString("myApp", "");
                    // ListAdapter.without removes only the whole matching entry, and commit()
                    // writes synchronously before the tile is hidden.
                    myApp = ListAdapter.without(myApp, mItems.get(position));
                    SharedPreferences.Editor editer = mContex.getSharedPreferences("com.jsb.screenguardadvancee", MODE_PRIVATE).edit();
                    editer.putString("myApp", myApp);
                    editer.commit();

                    view.setVisibility(View.GONE);

                }
            });
            // A recycled tile may have been hidden by a removal, so it shows while its app is stored.
            String myApp = mContex.getSharedPreferences("com.jsb.screenguardadvancee", MODE_PRIVATE).getString("myApp", "");
            convertView.setVisibility(ListAdapter.isStored(myApp, mItems.get(position)) ? View.VISIBLE : View.GONE);
            ImageView imageView =  convertView.findViewById(R.id.image_icon);
            ImageView deleteIcon = convertView.findViewById(R.id.clear_image);
            // FloatingWindow's grid uses the same item layout and never touches clear_image, so
            // only this grid makes it visible.
            deleteIcon.setVisibility(View.VISIBLE);
            // Fails when the stored package is no longer installed; the tile is then shown without
            // an icon.
            try {
                imageView.setImageDrawable(mContex.getPackageManager().getApplicationIcon(mItems.get(position)));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                imageView.setImageDrawable(null);
            }

            return convertView;
        }

     }
}
