/*
 * Writes one preference into PNK_PREF on a background thread; the key is fixed at construction and
 * the value comes from the first execute argument. fullStartDt, logStartRate and logStartDt store
 * the string unchanged. The flag keys store true, or the int 1, only when the argument is exactly
 * "1", and false or 0 for anything else. Unlisted keys write nothing, yet the task still returns
 * an empty string. "Unknown" is returned only when a step throws, for example when there are no
 * arguments.
 */
package app.battery.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 *
 * 설정값 저장
 *
 */


public class PrefSaveTask extends AsyncTask {

    public Context context;
    public String key;

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    public PrefSaveTask(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    @Override
    public Object doInBackground(Object[] params) {
        String mes = "Unknown";
        // A raw execute(...) passes an Object[], so its elements are copied into a String[].
        final String[] taskParams = java.util.Arrays.copyOf(params, params.length, String[].class);

        try{
            SharedPreferences pref = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = pref.edit();

            switch(this.key) {
                case "fullStartDt" :
                    // Stored verbatim, with no format check.
                    prefEditor.putString(this.key, taskParams[0]);
                    prefEditor.apply();
                    break;
                case	"logStartRate" :
                    prefEditor.putString(this.key, taskParams[0]);
                    prefEditor.apply();
                    break;
                case	"logStartDt" :
                    prefEditor.putString(this.key, taskParams[0]);
                    prefEditor.apply();
                    break;
                case	"bfcm" :
                    // For example, execute("1") stores true, while "true" or "01" store false.
                    boolean value = (taskParams != null && taskParams[0].equals("1")) ? true : false;
                    prefEditor.putBoolean(this.key, value);
                    prefEditor.apply();
                    break;
                case "nIsAlarm" :
                    // Uses commit instead of apply, so the write reaches disk before the task
                    // returns; every other key except isc is written asynchronously.
                    prefEditor.putBoolean(this.key, (taskParams != null && taskParams[0].equals("1")) ? true : false);
                    prefEditor.commit();
                    break;
                case	"nHeadSetPlug" :
                    prefEditor.putBoolean(this.key, (taskParams != null && taskParams[0].equals("1")) ? true : false);
                    prefEditor.apply();
                    break;
                case "nTtsModeInt8" :
                    // Stored as an int rather than a boolean, so readers must use getInt; "1"
                    // gives 1 and anything else gives 0.
                    prefEditor.putInt(this.key, (taskParams != null && taskParams[0].equals("1")) ? 1 : 0);
                    prefEditor.apply();
                    break;
                case "nTtsModeInt7" :
                    prefEditor.putInt(this.key, (taskParams != null && taskParams[0].equals("1")) ? 1 : 0);
                    prefEditor.apply();
                    break;
                case "nTtsModeInt4" :
                    prefEditor.putInt(this.key, (taskParams != null && taskParams[0].equals("1")) ? 1 : 0);
                    prefEditor.apply();
                    break;
                case "nTtsModeInt3" :
                    prefEditor.putInt(this.key, (taskParams != null && taskParams[0].equals("1")) ? 1 : 0);
                    prefEditor.apply();
                    break;
                case "nTtsModeInt2" :
                    prefEditor.putInt(this.key, (taskParams != null && taskParams[0].equals("1")) ? 1 : 0);
                    prefEditor.apply();
                    break;
                case "nTtsModeInt1" :
                    prefEditor.putInt(this.key, (taskParams != null && taskParams[0].equals("1")) ? 1 : 0);
                    prefEditor.apply();
                    break;
                case "nTtsModeInt6" :
                    // Gives the same 1-or-0 result as the ternary form used for the other
                    // nTtsModeInt keys.
                    if(taskParams != null && taskParams[0].equals("1")){
                        prefEditor.putInt(this.key, 1);
                    }else{
                        prefEditor.putInt(this.key, 0);
                    }
                    prefEditor.apply();
                    break;
                case "nTtsModeInt5" :
                    if(taskParams != null && taskParams[0].equals("1")){
                        prefEditor.putInt(this.key, 1);
                    }else{
                        prefEditor.putInt(this.key, 0);
                    }
                    prefEditor.apply();
                    break;
                case "nTCust" :
                    prefEditor.putInt(this.key, (taskParams != null && taskParams[0].equals("1")) ? 1 : 0);
                    prefEditor.apply();
                    break;
                case "isc" :
                    // Like nIsAlarm, written synchronously with commit.
                    prefEditor.putBoolean(this.key, (taskParams != null && taskParams[0].equals("1")) ? true : false);
                    prefEditor.commit();
                    break;
                default:
                    break;
            }

            mes = "";

        }catch(Exception e){ }

        return mes;
    }


    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);

    }

}
