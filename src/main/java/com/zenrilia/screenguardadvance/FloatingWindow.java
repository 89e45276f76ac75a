/*
 * A started service that draws an overlay over other apps through WindowManager, showing icons of
 * the packages stored in the "myApp" preference and launching one when tapped. The panel mView
 * (full width, 300 px tall) can be collapsed into the 100x100 button fullscreen and expanded
 * again; the click handlers remove one before adding the other, and onDestroy removes whichever is
 * attached. Touching down_arrow reveals co_ll, which holds a height seek bar, a dimming seek bar,
 * a done button that hides co_ll and refreshes the grid, and a close button that stops the
 * service. set_app rebuilds the grid from preferences in onCreate, on expand and on done.
 */
package com.zenrilia.screenguardadvance;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FloatingWindow extends Service {

    /**
     * The expanded panel is inflated once and re-added after each collapse, so the state of its
     * seek bars and visibility survives collapsing.
     */
    View mView;
    WindowManager wm;
    LayoutInflater inflate;
    GridView added_item;
    ImageButton fullscreen;
    List<String> myAppList;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Toast.makeText(this,"Started",Toast.LENGTH_SHORT).show();
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The collapsed button is built in code rather than inflated, and it is placed with
        // parameters2.
        fullscreen = new ImageButton(this);
        fullscreen.setImageResource(R.drawable.ic_zoom_out_map);
        fullscreen.setBackground(getResources().getDrawable(R.drawable.button));

        final int LAYOUT_FLAG ;

        // From API 26 (O), overlays from apps must use TYPE_APPLICATION_OVERLAY; earlier versions
        // use TYPE_PHONE, which the overlay permission allows. Toast windows are time-limited.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE lets key input go to the app underneath. The drag handler and the
        // height seek bar both change this object in place, so re-adding mView after a collapse
        // keeps its last height and position.
        final WindowManager.LayoutParams parameters = new WindowManager.LayoutParams(
              WindowManager.LayoutParams.MATCH_PARENT,300,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        final WindowManager.LayoutParams parameters2 = new WindowManager.LayoutParams(
                100,100,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // With CENTER gravity, y = -150 places the panel 150 px above the screen center.
        parameters.gravity = Gravity.CENTER;
        parameters.x = 0 ;
        parameters.y = -150;

        // The button starts at the top edge; its drag handler changes x and y from this starting
        // point.
        parameters2.gravity = Gravity.TOP;
        parameters2.x = 0 ;
        parameters2.y = 0;
        final LinearLayout co_ll ;
        final Button down_arrow;
        Button closeBt;
        SeekBar seekBar ;
        SeekBar seekBar2;
        LinearLayout done_bt;
        inflate =(LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        mView = inflate.inflate(R.layout.canvas, null);
        added_item = mView.findViewById(R.id.added_item2);
        // set_app must run after added_item has been looked up, since it sets the adapter on that
        // view.
        set_app();
        down_arrow=mView.findViewById(R.id.down_arrow_bt);
        done_bt=mView.findViewById(R.id.done_bt);
        co_ll=mView.findViewById(R.id.co_ll);
        closeBt= mView.findViewById(R.id.close_bt);
        seekBar=mView.findViewById(R.id.up_down_sb);
        seekBar2=mView.findViewById(R.id.brightness_sb);
        final Button exit = mView.findViewById(R.id.fullscreen_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is removed before the button is added; the reverse handler below also
                // removes before it adds.
                wm.removeView(mView);
                wm.addView(fullscreen,parameters2);
            }
        });
        fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wm.removeView(fullscreen);
                wm.addView(mView,parameters);
                // The grid is rebuilt on expand so packages added or removed in AddItem while the
                // panel was collapsed appear.
                set_app();
            }
        });
        // The options area starts hidden; down_arrow reveals it and done_bt hides it again.
        co_ll.setVisibility(View.GONE);
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress becomes the alpha of a black background: 0 leaves the panel
                // transparent, and 128 gives a half-opaque black that dims what lies under it.
                mView.setBackgroundColor(Color.argb(seekBar.getProgress(),0,0,0));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        int screen_height = size.y;

        // The maximum is the display height in pixels, so the panel can be stretched to full
        // height. Each change writes parameters.height directly; for example, progress 300
        // restores the starting height.
        seekBar.setMax(screen_height);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                parameters.height= seekBar.getProgress();
                wm.updateViewLayout(mView, parameters);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Returning false lets the click listener below still receive the tap. Both listeners do
        // the same thing, so the options appear as soon as the button is touched.
        down_arrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                co_ll.setVisibility(View.VISIBLE);
                down_arrow.setVisibility(View.GONE);
                added_item.setVisibility(View.GONE);
                return false;
            }
        });

        down_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                co_ll.setVisibility(View.VISIBLE);
                down_arrow.setVisibility(View.GONE);
                added_item.setVisibility(View.GONE);
            }
        });
        done_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                co_ll.setVisibility(View.GONE);
                down_arrow.setVisibility(View.VISIBLE);
                added_item.setVisibility(View.VISIBLE);
                set_app();
            }
        });
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the service leads to onDestroy, which detaches the overlay.
                stopService(new Intent(FloatingWindow.this, FloatingWindow.class));
            }
        });

        // Dragging the panel moves it only vertically: y becomes the y value at press time plus
        // the raw vertical finger travel. For example, pressing at rawY 500 with y -150 and moving
        // to 600 gives y -50. The layout is updated only while co_ll is visible; otherwise the new
        // y is stored and takes effect at the next layout update or re-add.
        mView.setOnTouchListener(new View.OnTouchListener() {
            WindowManager.LayoutParams updatedParameters = parameters;
            double pressedX, pressedY;
            double x,y;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        x=updatedParameters.x;
                        y= updatedParameters.y;
                        pressedX= event.getRawX();
                        pressedY= event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updatedParameters.y=(int) (y+(event.getRawY()-pressedY));
                        if(co_ll.getVisibility()==View.VISIBLE)
                            wm.updateViewLayout(mView,updatedParameters);
                        break;
                }
                return false;
            }
        });

        // The collapsed button drags on both axes and is re-laid out on every move; a tap expands it.
        fullscreen.setOnTouchListener(new View.OnTouchListener() {
            WindowManager.LayoutParams updatedParameters = parameters2;
            double pressedX, pressedY;
            double x,y;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        x=updatedParameters.x;
                        y= updatedParameters.y;
                        pressedX= event.getRawX();
                        pressedY= event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // For example, starting from (0,0) and pressing at raw (100,200), a move
                        // to (130,260) places the button at x 30, y 60.
                        updatedParameters.y=(int) (y+(event.getRawY()-pressedY));
                        updatedParameters.x=(int) (x+(event.getRawX()-pressedX));
                            wm.updateViewLayout(fullscreen,updatedParameters);
                        break;
                    case MotionEvent.ACTION_UP:
                        // A drag ends as a cancel, so only a tap expands the panel.
                        if (Math.hypot(event.getRawX()-pressedX, event.getRawY()-pressedY)
                                > ViewConfiguration.get(view.getContext()).getScaledTouchSlop())
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        break;
                }
                // Returning false passes the event on to the button's own touch handling, which
                // may have been changed to a cancel above. That handling fires the click listener
                // only for an up event, which happens on a tap.
                return false;
            }
        });
        // Attaching the panel needs the app to hold the overlay permission.
        wm.addView(mView,parameters);
    }
    /**
     * Reads "myApp" (default "No") and "show" (default true). The grid is cleared when nothing is
     * stored or when "show" is off; for example, with "show" false the grid is empty even when
     * apps are stored.
     */
    private void set_app() {
        SharedPreferences prefs = getSharedPreferences("com.jsb.screenguardadvancee", MODE_PRIVATE);
        String myApp = prefs.getString("myApp", "No");
        boolean isByDefaultTicked = prefs.getBoolean("show", true);

        myAppList = Arrays.asList(myApp.split("=jsb="));


        boolean noDefault = myApp.equals("No");
        boolean emptyString = myApp.equals("");

        if (emptyString | noDefault)
            added_item.setAdapter(null);
         else if(isByDefaultTicked){
            added_item.setAdapter(new GridAdapter(myAppList,this));
        }else
            added_item.setAdapter(null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeView throws when mView is not attached, which happens when the panel is collapsed;
        // in that case the collapsed button is the attached view and is removed instead.
        try {
            wm.removeView(mView);
        } catch (Exception e) {
            wm.removeView(fullscreen);
        }
        stopSelf();
    }

    /**
     * Same copy-and-fixed-count adapter as AddItem's grid, but a tap launches the package instead
     * of removing it.
     */
    private static final class GridAdapter extends BaseAdapter {

        final int mCount ;
        Context mContex;

        ArrayList<String> mItems;
        private GridAdapter(List<String> items, Context context) {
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

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PackageManager manager = mContex.getPackageManager();
                    Intent intent = manager.getLaunchIntentForPackage(mItems.get(position));
                    // the app may have been uninstalled or have no launcher entry
                    if (intent == null)
                        return;

                    // addFlags rather than setFlags keeps whatever flags the launch intent already
                    // carries.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContex.startActivity(intent);


                }
            });
            ImageView imageView =  convertView.findViewById(R.id.image_icon);

            try {
                    // An uninstalled package leaves the tile blank instead of failing the whole
                    // grid.
                    imageView.setImageDrawable(mContex.getPackageManager().getApplicationIcon(mItems.get(position)));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                imageView.setImageDrawable(null);
            }
            return convertView;
        }

    }
}
