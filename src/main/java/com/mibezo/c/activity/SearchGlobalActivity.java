/*
 * Runs the search screen. Past search terms are kept in default SharedPreferences under
 * "searchString" as one comma-joined string, newest first, and shown in history_listView while the
 * field is empty. Typing asks the server for suggestions, and MyHandler shows them in
 * search_listView in place of the history and map row. Tapping the search text, a history row or a
 * suggestion opens SearchResultActivity with the term in the "key" extra. A place picked on the
 * map fills the field and sets isLocation, which blocks suggestions and history saving until the
 * field is cleared or tapped.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibezo.c.JccApp;
import com.mibezo.c.R;
import com.mibezo.c.adapter.HistorySearchListAdapter;
import com.mibezo.c.adapter.SearchResultListAdapter;
import com.mibezo.c.data.AutoSearchData;
import com.mibezo.c.lib.HttpConnections;
import com.mibezo.c.lib.HttpConstantsID;
import com.mibezo.c.util.Global;
import newx.util.Utils;
import com.mibezo.c.widget.NoScrollListView;

public class SearchGlobalActivity extends Activity implements View.OnClickListener {

    private NoScrollListView history_listView;
    private ListView search_listView;
    private HistorySearchListAdapter historySearchListAdapter;
    private TextView text;
    private EditText etHeaderSearch;
    /**
     * History terms split from history_search_strings. History row clicks index into this array,
     * so it is replaced whenever the history adapter is rebuilt.
     */
    private String[] datas;
    /**
     * Comma-joined history, newest first, with a trailing comma. Searching "a" then "b" from empty
     * gives "a," then "b,a,", and split(",") drops the trailing empty entry to give {"b","a"}.
     * Repeated terms are stored again, and a term containing a comma becomes two entries.
     */
    private String history_search_strings = "";
    private LinearLayout delete, clear_history_ll;
    private SharedPreferences history_sp;
    private SearchResultListAdapter searchResultListAdapter;
    /**
     * Suggestions from the latest server reply. The suggestion click listener reads this field, so
     * a click always uses the newest list.
     */
    private String[] search_datas;
    private LinearLayout map_select_layout, map_parent_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_with_global);
        history_sp = PreferenceManager.getDefaultSharedPreferences(this);
        init();
    }

    /**
     * Tells afterTextChanged whether to rebuild and show the history list when the field becomes
     * empty.
     */
    private boolean isHasHistory = false;

    private void init() {
        findViewById(R.id.back).setOnClickListener(this);
        map_parent_layout = (LinearLayout) findViewById(R.id.map_parent_layout);
        map_select_layout = (LinearLayout) findViewById(R.id.map_select_layout);
        map_select_layout.setOnClickListener(this);

        // The empty-string default stands for "no history".
        history_search_strings = history_sp.getString("searchString", "");
        text = (TextView) findViewById(R.id.text);
        text.setText("搜索");
        text.setTextColor(Color.parseColor("#FFFFFF"));
        text.setOnClickListener(this);
        etHeaderSearch = (EditText) findViewById(R.id.et_header_search);
        etHeaderSearch.setVisibility(View.VISIBLE);
        etHeaderSearch.addTextChangedListener(new EditChangedListener());
        etHeaderSearch.setOnClickListener(this);
        history_listView = (NoScrollListView) findViewById(R.id.history_list);
        search_listView = (ListView) findViewById(R.id.search_result_listView);
        clear_history_ll = (LinearLayout) findViewById(R.id.clear_history_ll);
        clear_history_ll.setOnClickListener(this);
        // With no history, both the list and its clear row are hidden. In the other branch,
        // clear_history_ll keeps the visibility set by the layout.
        if ("".equals(history_search_strings)) {
            clear_history_ll.setVisibility(View.GONE);
            history_listView.setVisibility(View.GONE);
            isHasHistory = false;
        } else {
            isHasHistory = true;
            history_listView.setVisibility(View.VISIBLE);
            datas = history_search_strings.split(",");
            historySearchListAdapter = new HistorySearchListAdapter(this, datas);
            history_listView.setAdapter(historySearchListAdapter);
        }

        history_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchGlobalActivity.this, SearchResultActivity.class);
                // The position maps straight into datas, which is always assigned together with
                // the adapter, so the two stay the same length.
                intent.putExtra("key", datas[position]);
                startActivity(intent);
            }
        });
        delete = (LinearLayout) findViewById(R.id.delete);
        delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.text:
                // The term is trimmed before the check, so a field of only spaces shows the toast
                // and starts no search.
                String key = etHeaderSearch.getText().toString().trim();
                if ("".equals(key)) {
                    Utils.showToast(JccApp.getInstance(), "请输入关键词");
                } else {
                    // Map addresses are not saved. Any other term is prepended with a comma, so
                    // the newest term comes first.
                    if (!isLocation) {
                        history_search_strings = key + "," + history_search_strings;
                        // commit() writes synchronously, so afterTextChanged reads the new term
                        // back from preferences.
                        history_sp.edit().putString("searchString", history_search_strings).commit();
                        isHasHistory = true;
                    }
                    // search() reads the field again untrimmed rather than using key.
                    search();
                }
                break;
            case R.id.delete:
                // This is reset before setText so that later typing gets suggestions again.
                // Emptying the field runs afterTextChanged, which brings back the history and map
                // row.
                isLocation = false;
                etHeaderSearch.setText("");
                search_listView.setVisibility(View.INVISIBLE);
                break;
            case R.id.et_header_search:
                // Tapping the field after a map pick clears the address, so typing starts from
                // empty and suggestions resume.
                if (isLocation) {
                    etHeaderSearch.setText("");
                    isLocation = false;
                }
                break;
            case R.id.map_select_layout:

                Intent i = new Intent(this, BaiduMapGetPointActivity.class);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(i, 1);

                break;
            case R.id.clear_history_ll:
                // clear() removes every key in the default preferences, not only "searchString".
                history_sp.edit().clear().commit();
                history_search_strings = "";
                isHasHistory = false;
                history_listView.setVisibility(View.GONE);
                clear_history_ll.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Created with the activity on the UI thread, so handleMessage runs there and may update
     * views.
     */
    private Handler mHandler = new MyHandler();

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // auto-complete suggestions returned by getAutoSearch
                case HttpConstantsID.AUTO_SEARCH:
                    // A suggestion reply hides the history, the clear row and the map row. It also
                    // replaces the adapter on every reply instead of updating it in place.
                    final AutoSearchData data = (AutoSearchData) msg.obj;
                    history_listView.setVisibility(View.GONE);
                    clear_history_ll.setVisibility(View.GONE);
                    map_parent_layout.setVisibility(View.GONE);
                    search_datas = data.data.list;
                    searchResultListAdapter = new SearchResultListAdapter(SearchGlobalActivity.this, search_datas);
                    search_listView.setAdapter(searchResultListAdapter);
                    search_listView.setVisibility(View.VISIBLE);
                    search_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(SearchGlobalActivity.this, SearchResultActivity.class);
                            intent.putExtra("key", search_datas[position]);
                            startActivity(intent);
                        }
                    });
                    break;
            }
        }
    }

    private void autoSearch() {
        // Only runs for non-empty text when no map address is shown. afterTextChanged has already
        // routed blank text elsewhere, so the trimmed query sent here is never empty.
        if (!"".equals(etHeaderSearch.getText().toString()) && !isLocation) {
            HttpConnections.getAutoSearch(this, mHandler, etHeaderSearch.getText().toString().trim(), Global.city);
        }
    }

    private void search() {
        // For a map pick the stored address is sent. Otherwise the raw field text is sent.
        if (!"".equals(etHeaderSearch.getText().toString())) {
            Intent intent = new Intent(this, SearchResultActivity.class);
            if (isLocation) {
                intent.putExtra("key", location);
            } else {
                intent.putExtra("key", etHeaderSearch.getText().toString());
            }
            startActivity(intent);
        }
    }

    class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit hides these views. afterTextChanged shows them again if the field ends up
            // empty.
            history_listView.setVisibility(View.GONE);
            clear_history_ll.setVisibility(View.GONE);
            map_parent_layout.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if ("".equals(etHeaderSearch.getText().toString().trim())) {

                // isHasHistory is set in init and by a search, and unset by clearing. Preferences
                // are re-read so terms saved during this visit are listed.
                if (isHasHistory) {
                    history_search_strings = history_sp.getString("searchString", "");
                    datas = history_search_strings.split(",");
                    historySearchListAdapter = new HistorySearchListAdapter(SearchGlobalActivity.this, datas);
                    history_listView.setAdapter(historySearchListAdapter);
                    history_listView.setVisibility(View.VISIBLE);
                    clear_history_ll.setVisibility(View.VISIBLE);
                }
                // The map row comes back whenever the field is empty, whether or not there is
                // history.
                map_parent_layout.setVisibility(View.VISIBLE);
                search_listView.setVisibility(View.GONE);
            } else {
                autoSearch();
            }
        }
    }

    private String location;
    private boolean isLocation = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The place picked on the map. isLocation is set before the text, so afterTextChanged
        // asks for no suggestions.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The "address" extra returned by the map picker activity.
            location = data.getStringExtra("address");
            isLocation = true;
            etHeaderSearch.setText(location);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
