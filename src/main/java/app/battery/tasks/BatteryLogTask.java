/*
 * Background task that opens batteryChargeLog.db, makes sure the history table exists and writes
 * one log row through AppUtils, chosen by the type given at construction. It returns an empty
 * string on success and "Unknown" when any step throws. The database is closed in finally and
 * again in onPostExecute or onCancelled.
 */
package app.battery.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.util.AppUtils;

public class BatteryLogTask extends AsyncTask {

    public Context context;
    public String type;
    public SQLiteDatabase database;

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    public BatteryLogTask(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        if(database != null){
            database.close();
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        String mes = "Unknown";
        // Arguments arrive as an untyped Object[] and are copied into a String[]. Both log types
        // read up to index 2, so three strings are expected even though NONPLUG skips index 1.
        final String[] taskParams = java.util.Arrays.copyOf(params, params.length, String[].class);

        try{
            String dbPath = this.context.getFilesDir().getPath() + "/batteryChargeLog.db";
            database = this.context.openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
            // Falls back to opening by bare name if the full-path open returned null.
            if(database == null){
                database = this.context.openOrCreateDatabase("batteryChargeLog.db", Context.MODE_PRIVATE, null);
            }
            AppUtils.instance.createHistoryTable(database);

            switch (this.type) {
                case "CAUTION" :
                    AppUtils.instance.logCaution(database, context, taskParams[0], taskParams[1], taskParams[2]);
                    break;
                case	"NONPLUG" :
                    AppUtils.instance.logCharge(database, context, taskParams[0], taskParams[2]);
                    break;
                default:
                    break;
            }

            mes = "";

        }catch(Exception e){
        }finally{
            if(database != null){
                database.close();
            }
        }

        return mes;
    }


    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);

        try{
            if(database != null){
                database.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

}
