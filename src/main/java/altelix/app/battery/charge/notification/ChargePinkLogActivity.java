/*
 * Shows the saved charge history from a SQLite file in app storage as two tabs, with an adaptive
 * banner ad below them. onCreate opens the database and passes it to LogHelper.instance.prepare.
 * It then fills the first tab, builds both tabs and reloads a tab's list whenever that tab is
 * selected. The confirm dialog from onDeleteAllHistory calls resetHistory, which empties
 * TB_CHARGE_HISTORY through its own connection and relaunches this activity so the lists are
 * rebuilt. The shared database and the latest cursor stay open until onDestroy closes them.
 */
package altelix.app.battery.charge.notification;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import app.resources.history.LogHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.alert.VibratingThemedActivity;

public class ChargePinkLogActivity extends VibratingThemedActivity {

    public ListView cLoglist;
    public ListView cLoglist2;

    /**
     * Holds the cursor from the most recent loadLogEntries call that returned rows; onDestroy
     * closes it if still open.
     */
    public Cursor mCursor = null;
    /**
     * Opened in onCreate, shared by every tab load, closed in onDestroy.
     */
    public SQLiteDatabase database;
    public TabHost tabHost;
    public SimpleCursorAdapter logAdapter;

    public AdView bannerAd;
    public FrameLayout bannerAdContainer;

    /**
     * Starts the Mobile Ads SDK with an empty completion callback, then queues banner creation on
     * the container so it runs after the current UI pass, when the container may already have a
     * measured width. Any exception is swallowed, so ad problems never stop the history screen.
     */
    public void initAds() {
        try {
            if(!ChargePinkLogActivity.this.isFinishing()) {
                MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {

                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                    }
                });

                bannerAdContainer = findViewById(R.id.ad_view_container);

                bannerAdContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        initBannerAd();
                    }
                });
            }
        }catch(Exception e){

        }
    }

    /**
     * Clears the container before adding a new AdView, so repeated calls leave one banner. The
     * width is converted to dp as pixels divided by density, e.g. 1080 px at density 2.75 gives
     * 392 dp after truncation.
     */
    public final void initBannerAd() {
        bannerAd = new AdView(getApplicationContext());
        bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
        bannerAdContainer.removeAllViews();
        bannerAdContainer.addView(bannerAd);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = bannerAdContainer.getWidth();

        // A zero width means the container is not measured yet, so the full screen width is used
        // instead.
        if(adWidthPixels == 0){
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
        bannerAd.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

	@Override
    public void onBackPressed() {
        finish();
    }
    public void onBtnBackClicked(View view) {
        finish();
    }

    /**
     * Queries history rows for a tab tag and binds four columns to the four text views of each
     * list item. An empty result closes the cursor and leaves that list's previous adapter in
     * place. A null result does nothing, and errors are only printed.
     */
    public void loadLogEntries(String tag) {

        if(!ChargePinkLogActivity.this.isFinishing()) {

            try {
                mCursor = LogHelper.instance.queryHistory(database, tag);
                if (mCursor != null && mCursor.getCount() > 0) {
                    // Hands the cursor to the activity's managed lifecycle; onDestroy stops that
                    // before closing it.
                    startManagingCursor(mCursor);
                    // Columns and view ids pair up by position, so both arrays must stay the same
                    // length and order. SimpleCursorAdapter also requires the query result to
                    // include an _id column.
                    String[] columns = {"_charge_time", "_end_date", "_note_column1", "_note_column2"};
                    int[] to = {R.id.logTextView1, R.id.logTextView2, R.id.logTextView3, R.id.logTextView4};

                    logAdapter = new SimpleCursorAdapter(this, R.layout.pink_charge_log_item, mCursor, columns, to);

                    if("tab1".equals(tag)) {
                        cLoglist.setAdapter(logAdapter);
                    }else if("tab2".equals(tag)) {
                        cLoglist2.setAdapter(logAdapter);
                    }else{
                        // Any tag other than tab1 or tab2 returns here with the cursor still open
                        // and bound to no list.
                        return;
                    }

                    logAdapter.notifyDataSetChanged();
                } else if (mCursor != null) {
                    mCursor.close();
                }
            }catch(IllegalStateException e){
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pink_history_log);

        try {

            tabHost = findViewById(R.id.tabHost);

            cLoglist = findViewById(R.id.cLoglist);
            cLoglist2 = findViewById(R.id.cLoglist2);

            TabHost.TabSpec tabSpec;

            initAds();

            // resetHistory builds the same path, so both methods reach the same file.
            String filename = this.getFilesDir().getPath().toString() + "/batteryChargeLog.db";

            database = this.openOrCreateDatabase(filename, SQLiteDatabase.OPEN_READWRITE, null);

            // Runs on the shared connection before the first query.
            LogHelper.instance.prepare(database);

            // The first tab is filled explicitly because the tab-change listener is registered
            // only at the end of onCreate, so it never fires for the initial tab.
            loadLogEntries("tab1");

            // setup() is required before addTab when the TabHost comes from a layout rather than a
            // TabActivity.
            tabHost.setup();

            tabSpec = tabHost.newTabSpec("tab1");
            tabSpec.setContent(R.id.cLoglist);
            tabSpec.setIndicator(getResources().getString(R.string.content_txt_80));
            tabHost.addTab(tabSpec);

            tabSpec = tabHost.newTabSpec("tab2");
            tabSpec.setContent(R.id.cLoglist2);
            tabSpec.setIndicator(getResources().getString(R.string.content_txt_81));
            tabHost.addTab(tabSpec);

            tabHost.getTabWidget().setStripEnabled(false);
            tabHost.getTabWidget().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            tabHost.setCurrentTab(0);

            // Recolours each tab title; this relies on the default indicator layout containing
            // android.R.id.title, else the lookup returns null and the catch ends setup silently.
            for (int j = 0; j < tabHost.getTabWidget().getChildCount(); j++) {
                View tabView = tabHost.getTabWidget().getChildAt(j);
                TextView title = tabView.findViewById(android.R.id.title);
                title.setTextColor(getResources().getColor(R.color.colorxml_color_41));
            }

            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

                @Override
                public void onTabChanged(String tag) {
                    if ("tab1".equals(tag) || "tab2".equals(tag)) {
                        loadLogEntries(tag);
                    }
                }

            });

        }catch(Exception e){
        }

	}

    /**
     * Uses a separate connection rather than the shared field, closing it right after the delete.
     * Every outcome finishes this activity and starts a new instance, whose onCreate reloads the
     * now-empty history. Exceptions are absorbed this way, while other throwables are rethrown
     * after the relaunch.
     */
    public void resetHistory(){

        SQLiteDatabase localDatabase=null;
        String lFilePath=null,lQuery=null;
        Intent it=null;

        try{

            lFilePath= this.getFilesDir().getPath().toString() + "/batteryChargeLog.db";
            localDatabase=openOrCreateDatabase(lFilePath,SQLiteDatabase.OPEN_READWRITE,null);

            if(localDatabase!=null) {

                LogHelper.instance.prepare(localDatabase);
                // A DELETE with no WHERE clause removes every row but keeps the table.
                lQuery="DELETE FROM TB_CHARGE_HISTORY";

                localDatabase.execSQL(lQuery);
                localDatabase.close();
            }

        }catch(SQLiteCantOpenDatabaseException e){
            this.finish();
            it=new Intent(this, ChargePinkLogActivity.class);
            this.startActivity(it);
            return;
        }catch(Exception e){
            this.finish();
            it=new Intent(this, ChargePinkLogActivity.class);
            this.startActivity(it);
            return;
        }catch(Throwable t){
            this.finish();
            this.startActivity(new Intent(this, ChargePinkLogActivity.class));
            throw t;
        }

        // Reopen the screen so the emptied history is shown
        this.finish();
        it=new Intent(this, ChargePinkLogActivity.class);
        this.startActivity(it);
    }

    public void onDeleteAllHistory(View v) {

        try{
            if(ChargePinkLogActivity.this.isFinishing()) {
            }else {

                // Uses a title-less dialog with a transparent window background, so only the
                // dialog_question layout's own drawing is visible.
                final Dialog confirmDialog = new Dialog(this);

                confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                confirmDialog.setContentView(R.layout.dialog_question);
                Window dialogWindow = confirmDialog.getWindow();
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView txtContent = confirmDialog.findViewById(R.id.txtContent);
                txtContent.setText(getResources().getString(R.string.cont_25));

                Button buttonCancel = confirmDialog.findViewById(R.id.buttonCancel);
                buttonCancel.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        int id = view.getId();
                        if (id == R.id.buttonCancel) {
                            // A finishing activity skips the dismiss, since its window is going
                            // away.
                            if (ChargePinkLogActivity.this.isFinishing()) {
                            } else if (confirmDialog != null && confirmDialog.isShowing()) {
                                confirmDialog.dismiss();
                            }
                        }
                    }
                });

                Button buttonConfirm = confirmDialog.findViewById(R.id.buttonConfirm);
                buttonConfirm.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        int id = view.getId();
                        if (id == R.id.buttonConfirm) {
                            if (ChargePinkLogActivity.this.isFinishing()) {
                            } else if (confirmDialog != null && confirmDialog.isShowing()) {
                                confirmDialog.dismiss();
                            }

                            // Runs after the dismiss, so the dialog is no longer showing when
                            // resetHistory finishes this activity.
                            resetHistory();
                        }
                    }
                });

                confirmDialog.show();
            }
        }catch(Exception e){
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

        // The cursor is released before the database it reads from. stopManagingCursor comes first
        // so the activity no longer tracks a cursor that is about to be closed.
        if(mCursor!=null && !mCursor.isClosed()) {
            stopManagingCursor(mCursor);
            mCursor.close();
        }
        if(database!=null){
            database.close();
        }

	}


    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

}
