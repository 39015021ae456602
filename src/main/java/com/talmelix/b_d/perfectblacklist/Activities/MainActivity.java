/*
 * Main screen with two tabs, the blacklist and the call log, plus an action-bar switch that starts
 * or stops the blocking service. Dialogs raised from tab clicks call back into this activity,
 * which sends the user to DetailsActivity to add or edit, deletes from the blocking catalogue, or
 * calls or removes a logged caller, then refreshes both tabs. Both catalogues are loaded in
 * onResume and saved in onPause, and the static mainActivity field points to the instance only
 * while it is resumed. When opened with REQUEST_UNPRIVILEDGED, the settings item, the add button
 * and the service switch are disabled.
 */
package com.talmelix.b_d.perfectblacklist.Activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.talmelix.b_d.perfectblacklist.Adapters.MyFragmentPagerAdapter;
import com.talmelix.b_d.perfectblacklist.Data.BlockedEntry;
import com.talmelix.b_d.perfectblacklist.Data.BlockingCatalogue;
import com.talmelix.b_d.perfectblacklist.Data.CallsLogCatalogue;
import com.talmelix.b_d.perfectblacklist.Dialogs.AddDialogFragment;
import com.talmelix.b_d.perfectblacklist.Dialogs.CallerLogItemClickDialog;
import com.talmelix.b_d.perfectblacklist.Dialogs.DeleteAlertFragment;
import com.talmelix.b_d.perfectblacklist.Dialogs.ListItemClickDialog;
import com.talmelix.b_d.perfectblacklist.Fragments.BlacklistTabFragment;
import com.talmelix.b_d.perfectblacklist.Fragments.CallsLogTabFragment;
import com.talmelix.b_d.perfectblacklist.Fragments.TabFragment;
import com.talmelix.b_d.perfectblacklist.Preferences.SettingsActivity;
import com.talmelix.b_d.perfectblacklist.R;
import com.talmelix.b_d.perfectblacklist.Readers.LogUser;
import com.talmelix.b_d.perfectblacklist.Receivers.IncomingCallReceiver;
import com.talmelix.b_d.perfectblacklist.Services.BlockingService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements BlacklistTabFragment.onBlackListTabFragmentInteractionListener, CallsLogTabFragment.OnCallsLogTabFragmentInteractionListener,AddDialogFragment.AddDialogListener, ListItemClickDialog.ListItemClickListener, DeleteAlertFragment.DeleteAlertDialogListener,CallerLogItemClickDialog.CallerLogItemClickListener {

    public static final int REQUEST_OPEN_BLACKLIST_TAB=88;
    public static final int REQUEST_UNPRIVILEDGED=911;
    public static final String REQUEST_CODE_KEY = "MainActivity";
    public static final int REQUEST_OPEN_CALL_LOGS_TAB=89;


    private Toolbar toolbar;
    /**
     * False only when the launch extra equals REQUEST_UNPRIVILEDGED, which PasswordActivity sends
     * after the smart password; any other value or a missing extra keeps full access.
     */
    public boolean isPrivileged=true;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment >tabs;
    /**
     * Set in onResume and cleared in onPause, so it is non-null only while this activity is
     * resumed; anyone reading it must check for null.
     */
    public static MainActivity mainActivity;
    private BlockingCatalogue blockingCatalogue;
    /**
     * Entry last clicked in the blacklist tab; the edit and delete callbacks that follow act on
     * it, so it must be set before those dialogs are shown.
     */
    BlockedEntry editedEntry;
    int requestCode = REQUEST_OPEN_BLACKLIST_TAB;
    private static final int TIME_DELAY = 2000;
    /**
     * Static, so the time of the last back press, in milliseconds, outlives the activity instance.
     */
    private static long back_pressed;

    private CallsLogCatalogue callersCatalogue;
    Boolean adClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        isPrivileged = (getIntent().getIntExtra(REQUEST_CODE_KEY,REQUEST_OPEN_BLACKLIST_TAB)!=REQUEST_UNPRIVILEDGED);
        requestCode = getIntent().getIntExtra(REQUEST_CODE_KEY, REQUEST_OPEN_BLACKLIST_TAB);
        blockingCatalogue=BlockingCatalogue.getCatalogue(getApplicationContext());
        callersCatalogue = CallsLogCatalogue.getCatalogue(getApplicationContext());

        // The order fixes the tab indices: 0 is the blacklist and 1 the call log, which onResume
        // relies on when it selects tab 1.
        tabs = getTabs();

        viewPager = (ViewPager) findViewById(R.id.MainActivity_ViewPager);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),tabs));

        tabLayout = (TabLayout)findViewById(R.id.MainActivity_TabLayout);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager to the tapped tab's page with a smooth scroll.
                viewPager.setCurrentItem(tab.getPosition(), true);
                if(tab.getPosition()==1){
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item=menu.findItem(R.id.mySwitch);
        Switch s = (Switch) item.getActionView().findViewById(R.id.MainActionBarSwitch);
        // The switch is set from the service's real state before its listener is attached, so this
        // first setChecked does not start the service a second time.
        if(isServiceRunning(BlockingService.class.getName()))
            s.setChecked(true);
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unprivileged mode ignores the toggle and leaves the service as it was, even
                // though the switch moves.
                if(isPrivileged) {
                    if(isChecked)
                        startBlockingService();
                    else
                        stopBlockingService();
                }
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Settings open only in privileged mode; otherwise the item falls through to the default
        // handling.
        if (isPrivileged && id == R.id.action_settings)
        {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private ArrayList<Fragment> getTabs(){
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new BlacklistTabFragment());
        fragments.add(new CallsLogTabFragment());
        return fragments;
    }

    private void updateTabs(){
        // Asks each tab to refresh its list; a tab fragment that does not implement TabFragment
        // would throw ClassCastException here.
        for (Fragment f :tabs) {
            ((TabFragment)f).updateList();
        }
    }

    @Override
    public void BlacklistTab_ItemClicked(BlockedEntry entry) {
        editedEntry = entry;
        DialogFragment df = new ListItemClickDialog();
        df.show(getFragmentManager(),"TAG");
    }

    @Override
    public void BlackListTab_AddButtonClicked() {
        if(isPrivileged) {
            DialogFragment df = new AddDialogFragment();
            df.show(getFragmentManager(), "TAG");
        }
    }

    @Override
    public void AddDialog_onAddDialogListItemClick(DialogFragment dialog, int which) {
        // The choice index picks the source: 0 contacts, 1 call log, 2 an empty form; the same
        // DetailsActivity code goes in the extra and serves as the result request code.
        switch (which){
            case 0: {
                Intent i = new Intent(this, DetailsActivity.class);
                i.putExtra(DetailsActivity.REQUEST_CODE_KEY, DetailsActivity.REQUEST_FROM_CONTACTS);
                startActivityForResult(i, DetailsActivity.REQUEST_FROM_CONTACTS);
            } break;

            case 1: {
                Intent i = new Intent(this, DetailsActivity.class);
                i.putExtra(DetailsActivity.REQUEST_CODE_KEY, DetailsActivity.REQUEST_FROM_CALLS_LOG);
                startActivityForResult(i, DetailsActivity.REQUEST_FROM_CALLS_LOG);
            } break;

            case 2: {
                Intent i = new Intent(this, DetailsActivity.class);
                i.putExtra(DetailsActivity.REQUEST_CODE_KEY, DetailsActivity.REQUEST_NEW_EMPTY);
                startActivityForResult(i, DetailsActivity.REQUEST_NEW_EMPTY);
            } break;

            default:
                Log.d("TAG", "Wrong Choice");
                break;
        }

    }

    protected void onActivityResult (int requestCode, int resultCode, Intent data){
        // Any RESULT_OK refreshes both tabs, whichever request produced it; a cancelled screen
        // changes nothing.
        if(resultCode == RESULT_OK){
            updateTabs();
        }
    }


    private void startBlockingService()
    {
        Intent i = new Intent(getApplicationContext(), BlockingService.class);
        startService(i);
    }

    final void stopBlockingService()
    {
        Intent i=new Intent(getApplicationContext(),BlockingService.class);
        stopService(i);
    }

    private boolean isServiceRunning(String serviceClassName){
        final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so no cap can hide the match; full
        // class names are compared.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainActivity = null;
        // Saving on pause writes out changes whenever the screen leaves the foreground, including
        // when DetailsActivity or settings open on top of it.
        blockingCatalogue.saveCatalogue();
        callersCatalogue.saveCatalogue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainActivity = this;
        // Coming back to this screen resets the blocked-call counter held by the receiver.
        IncomingCallReceiver.numberOfBlockedCalls=0;
        blockingCatalogue.loadCatalogue();
        callersCatalogue.loadCatalogue();
        if(adClosed){
            adClosed = false;
            tabLayout.getTabAt(1).select();
        }else requestCode = getIntent().getIntExtra(REQUEST_CODE_KEY, REQUEST_OPEN_BLACKLIST_TAB);
        // requestCode is read again from the launching intent on each resume, so a call-log
        // request selects tab 1 every time the screen returns, not only on first launch.
        if(requestCode==REQUEST_OPEN_CALL_LOGS_TAB){
            tabLayout.getTabAt(1).select();
        }
        else if(requestCode==REQUEST_OPEN_BLACKLIST_TAB){
        }
    }

    @Override
    public void listItemClick(int position) {
        // Options of the blacklist item dialog: 0 edits editedEntry in DetailsActivity, 1 asks for
        // confirmation before deleting it.
        switch (position){
            case 0:{
                Intent in = new Intent(this, DetailsActivity.class);
                in.putExtra(DetailsActivity.REQUEST_CODE_KEY, DetailsActivity.REQUEST_EDIT);
                // Sent as a Serializable extra; DetailsActivity then applies the edit through the
                // catalogue by the entry's id.
                in.putExtra(DetailsActivity.EDITED_ENTRY_KEY, editedEntry);
                startActivityForResult(in, DetailsActivity.REQUEST_EDIT);
            }break;

            case 1: {
                DialogFragment df= new DeleteAlertFragment();
                df.show(getFragmentManager(),"TAG");
            }break;
            default: break;
        }
    }

    @Override
    public void DeleteDialog_onDialogPositiveClick(DialogFragment dialog) {
        blockingCatalogue.removeEntry(editedEntry);
        // Clearing the entry means a later edit or delete needs a fresh item click.
        editedEntry = null;
        updateTabs();
    }

    @Override
    public void DeleteDialog_onDialogNegativeClick(DialogFragment dialog) {

    }

    @Override
    public void CallerLog_ItemClick(int i,LogUser u) {
        switch (i){
            case 0:{ Intent callIntent = new Intent(Intent.ACTION_CALL);
                // Uri.encode escapes characters such as #, which would otherwise start a URI
                // fragment and cut the number short.
                callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode(u.getPhoneNumber()))));
                // Without the CALL_PHONE grant the call is skipped without notice; no permission
                // request is made here.
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
            } break;

            // Removes the caller from the call-log catalogue, then refreshes both tabs.
            case 1:{callersCatalogue.removeCaller(u);updateTabs();}break;

            default: Log.d("TAG", "Wrong Choice");
        }

    }

    @Override
    public void onBackPressed() {
         // Exits only on a second press within TIME_DELAY: a press at 10000 ms and another at
         // 11500 ms exits, since 12000 > 11500, while a second press at 12500 ms shows the toast
         // again and starts a new window.
         if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
            super.onBackPressed();
            // finishAffinity also closes the activities below this one in the task, such as the
            // PasswordActivity that started it.
            finishAffinity();
        } else {
            Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
        }
        back_pressed = System.currentTimeMillis();
    }

    @Override
    public void CallLogTab_ItemClicked(LogUser caller) {
        // The dialog gets the caller; CallerLog_ItemClick later receives a caller with the chosen
        // option and either calls it or removes it.
        DialogFragment df = CallerLogItemClickDialog.newInstance(caller);
        df.show(getFragmentManager(), "TAG");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void EntryBlocked(LogUser user) {
        updateTabs();
    }

    static class BlockingSwitchListener implements CompoundButton.OnCheckedChangeListener{
        final MainActivity activity;

        BlockingSwitchListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(activity.isPrivileged) {
                if (isChecked)
                    activity.stopBlockingService();
                else
                    activity.startBlockingService();
            }
        }
    }
}
