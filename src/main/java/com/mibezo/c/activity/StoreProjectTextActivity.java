/*
 * Displays the text passed in the "desc" intent extra on a single screen.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.mibezo.c.R;

public class StoreProjectTextActivity extends Activity {

    private String comment_str = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_project_text);
        //获取传递过来需要显示的数据
        comment_str = getIntent().getStringExtra("desc");
        TextView tv_comment = (TextView) findViewById(R.id.comment);
        tv_comment.setText(comment_str);
    }

    /**
     * Inflates the menu from R.menu.menu_code_scan_other_text.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_code_scan_other_text, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The settings item is reported as handled but does nothing.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
