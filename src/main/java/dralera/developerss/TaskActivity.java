/*
 * Shows six task entries and adjusts them from two server replies fetched one after the other.
 * UnblockTaskAsyncTask sends the stored email and enables each task whose position in the reply
 * holds '1', then starts HideTasksAsyncTask, which hides the tasks the server marks "hide" and
 * dismisses the progress dialog the first step opened. Clicking a task stores its number and the
 * current count of installed applications in the shared preferences, opens TaskStartActivity with
 * the number as the "value" extra and finishes this screen.
 */
package dralera.developerss;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskActivity extends AppCompatActivity {

    /**
     * Created by UnblockTaskAsyncTask and dismissed by HideTasksAsyncTask, so it stays up across
     * both requests.
     */
    ProgressDialog progressDialog;
    /**
     * Each is assigned only when its task gets enabled; otherwise it stays null.
     */
    TextView task1,task2,task3,task4,task5,task6;
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        final SharedPreferences sharedPreferences =getSharedPreferences(getString(R.string.sharedpref_appname), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor=sharedPreferences.edit();
        // Falls back to an empty string when no email is stored, and that empty value is still
        // sent to the unlock service.
        email = sharedPreferences.getString("Email", "");

        // Started before the listeners are set, but onPostExecute runs on the main thread only
        // after onCreate returns, so the views exist when it touches them.
        new UnblockTaskAsyncTask().execute(email);


        // "TaskStarted" records which task was chosen and "apps_installed" a snapshot of how many
        // applications are installed at the click; the "value" extra carries the number as a
        // String, and finish() removes this screen from the back stack.
        findViewById(R.id.taskone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                editor.putInt("TaskStarted",1).apply();
                editor.putInt("apps_installed",getPackageManager().getInstalledApplications(0).size()).apply();

                Intent intent=new Intent(TaskActivity.this,TaskStartActivity.class);
                intent.putExtra("value", "1");
                startActivity(intent);
                finish();

            }
        });

        // Same steps as task one, with the number 2.
        findViewById(R.id.tasktwo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                editor.putInt("TaskStarted",2).apply();
                editor.putInt("apps_installed",getPackageManager().getInstalledApplications(0).size()).apply();

                Intent intent=new Intent(TaskActivity.this,TaskStartActivity.class);
                intent.putExtra("value", "2");
                startActivity(intent);
                finish();

            }
        });

        // Same steps with the number 3.
        findViewById(R.id.taskthree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                editor.putInt("TaskStarted",3).apply();
                editor.putInt("apps_installed",getPackageManager().getInstalledApplications(0).size()).apply();

                Intent intent=new Intent(TaskActivity.this,TaskStartActivity.class);
                intent.putExtra("value", "3");
                startActivity(intent);
                finish();

            }
        });

        // Same steps with the number 4.
        findViewById(R.id.taskfour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                editor.putInt("TaskStarted",4).apply();
                editor.putInt("apps_installed",getPackageManager().getInstalledApplications(0).size()).apply();

                Intent intent=new Intent(TaskActivity.this,TaskStartActivity.class);
                intent.putExtra("value", "4");
                startActivity(intent);
                finish();

            }
        });

        // Same steps with the number 5.
        findViewById(R.id.taskfive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                editor.putInt("TaskStarted",5).apply();
                editor.putInt("apps_installed",getPackageManager().getInstalledApplications(0).size()).apply();

                Intent intent=new Intent(TaskActivity.this,TaskStartActivity.class);
                intent.putExtra("value", "5");
                startActivity(intent);
                finish();

            }
        });

        // Same steps with the number 6.
        findViewById(R.id.tasksix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                editor.putInt("TaskStarted",6).apply();
                editor.putInt("apps_installed",getPackageManager().getInstalledApplications(0).size()).apply();

                Intent intent=new Intent(TaskActivity.this,TaskStartActivity.class);
                intent.putExtra("value", "6");
                startActivity(intent);
                finish();

            }
        });

    }

    /**
     * Posts "email=<encoded email>" to the unlock service and reads the reply as a string of
     * flags, one character per task.
     */
    @SuppressLint("StaticFieldLeak")
    public class UnblockTaskAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new  ProgressDialog(TaskActivity.this);
            progressDialog.setMessage("Please Wait..\nWhile We Are Fetching You Data From Server...");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        /**
         * Same request pattern as the device lookup on the splash screen; after an IOException the
         * text read so far, often empty, is returned, no task is enabled and the chain still moves
         * on.
         */
        @Override
        protected String doInBackground(String... params) {
            int character;
            StringBuilder stringBuilder=new StringBuilder();
            String email=params[0];
            String data="";

            try {
                data= URLEncoder.encode("email", "UTF-8")
                        + "=" + URLEncoder.encode(email, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String link= WebServices.unblocktasklink();
            try{
                URL url=new URL(link);
                URLConnection con= url.openConnection();
                con.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();
                InputStream is= con.getInputStream();
                while ((character=is.read()) != -1){
                    stringBuilder.append((char) character);
                }
                is.close();

            }catch (IOException e){
                e.printStackTrace();
            }

            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(String unblockValue) {
            super.onPostExecute(unblockValue);

            // Character i (from 0) enables task i+1, and each length check keeps a short reply
            // from indexing past its end. Example: "101" enables tasks 1 and 3; tasks 4 to 6 keep
            // their layout state because the reply has three characters.
            if(unblockValue.length()>0 && unblockValue.charAt(0)=='1')
            {
                task1= findViewById(R.id.taskone);
                task1.setEnabled(true);
                task1.setText("Task 1");
            }

            if(unblockValue.length()>1 && unblockValue.charAt(1)=='1')
            {
                task2= findViewById(R.id.tasktwo);
                task2.setEnabled(true);
                task2.setText("Task 2");
            }

            if(unblockValue.length()>2 && unblockValue.charAt(2)=='1')
            {
                task3= findViewById(R.id.taskthree);
                task3.setEnabled(true);
                task3.setText("Task 3");
            }

            if(unblockValue.length()>3 && unblockValue.charAt(3)=='1')
            {
                task4= findViewById(R.id.taskfour);
                task4.setEnabled(true);
                task4.setText("Task 4");
            }

            if(unblockValue.length()>4 && unblockValue.charAt(4)=='1')
            {
                task5= findViewById(R.id.taskfive);
                task5.setEnabled(true);
                task5.setText("Task 5");
            }

            if(unblockValue.length()>5 && unblockValue.charAt(5)=='1')
            {
                task6= findViewById(R.id.tasksix);
                task6.setEnabled(true);
                task6.setText("Task 6");
            }

            // Hiding runs after enabling, so an enabled task can still be hidden; the dialog stays
            // up until that step ends.
            new HideTasksAsyncTask().execute();


        }

    }

    /**
     * Opens HomeActivity without calling super, so back does not finish this activity and it stays
     * in the stack below the new one.
     */
    @Override
    public void onBackPressed() {

        Intent intent =new Intent(TaskActivity.this,HomeActivity.class);
        startActivity(intent);

    }


    /**
     * Posts the app name as "app" and sets each task to GONE, taking no space, when its field in
     * the first "result" object trims to "hide".
     */
    @SuppressLint("StaticFieldLeak")
    class HideTasksAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            HashMap<String, String> map= new HashMap<>();
            map.put("app", getString(R.string.app_name));

            RequestHandler requestHandler = new RequestHandler();
            return requestHandler.sendPostRequest(WebServices.hidetasks(),map);

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // A parse failure or missing key stops at the first failing check, so the tasks after
            // it stay visible.
            try {
                JSONObject jsonObject=new JSONObject(response);
                JSONArray result=jsonObject.getJSONArray("result");
                JSONObject jsonObject1=result.getJSONObject(0);

                if(jsonObject1.getString("taskonee").trim().equals("hide"))findViewById(R.id.taskone).setVisibility(View.GONE);
                if(jsonObject1.getString("tasktwoo").trim().equals("hide"))findViewById(R.id.tasktwo).setVisibility(View.GONE);
                if(jsonObject1.getString("taskthreee").trim().equals("hide"))findViewById(R.id.taskthree).setVisibility(View.GONE);
                if(jsonObject1.getString("taskfourr").trim().equals("hide"))findViewById(R.id.taskfour).setVisibility(View.GONE);
                if(jsonObject1.getString("taskfivee").trim().equals("hide"))findViewById(R.id.taskfive).setVisibility(View.GONE);
                if(jsonObject1.getString("tasksixx").trim().equals("hide"))findViewById(R.id.tasksix).setVisibility(View.GONE);


            } catch (Exception e) {
                e.printStackTrace();
            }

            // Placed after the try, so the dialog closes even when the reply cannot be parsed.
            progressDialog.dismiss();
        }
    }
}
