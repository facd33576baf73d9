/*
 * Lists the entries held by HistoryStore and lets the user wipe them after a confirmation.
 * refreshHistory rebuilds the adapter from the store and switches between the empty-state text and
 * the clear button, so it runs both at startup and after a clear.
 */
package pelleza.applock.appdata.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import pelleza.applock.R;
import pelleza.applock.appdata.utils.ConfirmDialog;

import adapters.HistoryListAdapter;
import history.HistoryItem;
import history.HistoryStore;

import java.util.ArrayList;

public class HistoryActivity extends AppCompatActivity {

    private ListView historyList;

    private HistoryStore historyStore;

    private TextView emptyView;

    private ImageView clearButton;

    /**
     * Builds a fresh adapter on every call instead of updating the old one. With no items, the
     * clear icon is hidden, so clearing is never offered on an empty history.
     */
    private void refreshHistory() {
        ArrayList<HistoryItem> items = historyStore.getItems();
        historyList.setAdapter(new HistoryListAdapter(HistoryActivity.this, items));
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        historyStore = new HistoryStore(HistoryActivity.this);
        historyList = (ListView) findViewById(R.id.lvHistory);
        emptyView = (TextView) findViewById(R.id.tvNoHistory);
        clearButton = (ImageView) findViewById(R.id.ivClear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onConfirm clears the store first and only then refreshes, so refreshHistory
                // reads the now-empty store, shows the empty view and hides the clear button.
                new ConfirmDialog(HistoryActivity.this, "Warning", "Do you want to Clear History?", R.mipmap.ic_launcher, "Clear", "No") {
                    @Override
                    public void onConfirm() {
                        historyStore.clearAll();
                        dismiss();
                        refreshHistory();
                        Toast.makeText(HistoryActivity.this, "History cleared successfully", Toast.LENGTH_SHORT).show();
                    }
                };

            }
        });
        // Runs after every view lookup, because refreshHistory touches historyList, emptyView and
        // clearButton.
        refreshHistory();
    }

}
