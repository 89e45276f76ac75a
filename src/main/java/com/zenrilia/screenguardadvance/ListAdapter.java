/*
 * Builds the rows of AddItem's selection dialog, one per installed non-system package, each with
 * an icon, a label and a checkbox bound to whether the package is in the "myApp" preference
 * string. Checking a row appends "pkg=jsb=" if the package is absent; unchecking removes its
 * entry; both commit at once. isStored and without match whole entries only, and AddItem's grid
 * uses them too.
 */
package com.zenrilia.screenguardadvance;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends BaseAdapter {

    int mCount ;
    Context mContex;

    ArrayList<String> mItems;

    ListAdapter(List<ApplicationInfo> items, Context context) {
        mItems= new ArrayList<>(mCount);
        mContex = context;
        for (ApplicationInfo item : items) {
            //non-system apps only
            if((item.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                mItems.add(item.packageName);
            }
        }
        // mCount is set only after filtering, so it counts kept packages, not all installed ones.
        mCount = mItems.size();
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item2, parent, false);
        }

        ImageView imageView =  convertView.findViewById(R.id.image_icon2);

        final CheckBox checkBox = convertView.findViewById(R.id.chack_box_);

        // The listener is attached before setChecked below, so the restore step fires it for this
        // row's own package on a recycled view. Checking a stored package changes nothing because
        // of isStored; unchecking an unstored one rewrites the string unchanged.
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){

                        SharedPreferences prefs = mContex.getSharedPreferences("com.jsb.screenguardadvancee", Context.MODE_PRIVATE);
                        String myApp = prefs.getString("myApp", "");
                        if (!isStored(myApp, mItems.get(position))){
                            // For example, "" becomes "a.b=jsb=", and adding c.d then gives
                            // "a.b=jsb=c.d=jsb=".
                            myApp+=mItems.get(position)+"=jsb=";
                            SharedPreferences.Editor editer = mContex.getSharedPreferences("com.jsb.screenguardadvancee", Context.MODE_PRIVATE).edit();
                            editer.putString("myApp", myApp);
                            editer.commit();
                        }
                }
                else {

                    SharedPreferences prefs = mContex.getSharedPreferences("com.jsb.screenguardadvancee", Context.MODE_PRIVATE);
                    String myApp = prefs.getString("myApp", "");
                    myApp = without(myApp, mItems.get(position));
                    SharedPreferences.Editor editer = mContex.getSharedPreferences("com.jsb.screenguardadvancee", Context.MODE_PRIVATE).edit();
                    editer.putString("myApp", myApp);
                    editer.commit();

                }
            }
        });

        SharedPreferences prefs = mContex.getSharedPreferences("com.jsb.screenguardadvancee", Context.MODE_PRIVATE);
        String myApp = prefs.getString("myApp", "");

        if(isStored(myApp, mItems.get(position))){
            checkBox.setChecked(true);
        }else {
            checkBox.setChecked(false);
        }



        // The label comes from the application info and becomes the checkbox text, so tapping the
        // name also toggles the checkbox.
        PackageManager packageManager = mContex.getApplicationContext().getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(mItems.get(position), PackageManager.GET_META_DATA);
            String app_name = packageManager.getApplicationLabel(appInfo).toString();

            imageView.setImageDrawable(mContex.getPackageManager().getApplicationIcon(mItems.get(position)));
            checkBox.setText(app_name);
            convertView.setVisibility(View.VISIBLE);

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            // The package was removed after the list was built, so its row is hidden until it is
            // recycled for another. It still counts in getCount.
            convertView.setVisibility(View.GONE);

        }
        return convertView;
    }

    /** Whether pkg is a whole entry of the stored "name=jsb=" string, so "a.b" is not in "a.b.c=jsb=". */
    static boolean isStored(String myApp, String pkg) {
        // Prefixing the separator makes the first entry match like the others; for example,
        // "a.b=jsb=" becomes "=jsb=a.b=jsb=", which contains "=jsb=a.b=jsb=".
        return ("=jsb=" + myApp).contains("=jsb=" + pkg + "=jsb=");
    }

    /** The stored string without pkg's whole entry; "xa.b=jsb=" stays when a.b is removed. */
    static String without(String myApp, String pkg) {
        // For example, removing a.b from "a.b=jsb=c.d=jsb=" turns "=jsb=a.b=jsb=c.d=jsb=" into
        // "=jsb=c.d=jsb=", then drops the five-character prefix to give "c.d=jsb="; an empty
        // string stays empty.
        return ("=jsb=" + myApp).replace("=jsb=" + pkg + "=jsb=", "=jsb=").substring("=jsb=".length());
    }
}
