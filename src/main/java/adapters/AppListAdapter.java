/*
 * Renders each AppItem as a row with its icon, its title and a lock switch. Flipping the switch
 * updates the item and writes the new state straight into LockSettings under the key from
 * getLink(). Rows are recycled, so the switch is rebound to the current item on every getView.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pelleza.applock.R;
import pelleza.applock.appdata.utils.AppItem;
import prefs.LockSettings;

/** One row an app: its icon and title, and a lock toggle stored under its package name. */
public class AppListAdapter extends ArrayAdapter<AppItem> {

    private final int layout;
    private final LockSettings prefs;

    public AppListAdapter(Context context, int layout, ArrayList<AppItem> apps) {
        super(context, layout, apps);
        this.layout = layout;
        prefs = new LockSettings(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row ListView offers for recycling, inflating a new one only when none is
        // given.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        final AppItem app = getItem(position);
        ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(app.getIcon());
        ((TextView) row.findViewById(R.id.app_title)).setText(app.getTitle());
        CompoundButton lock = row.findViewById(R.id.app_lock);
        // The listener must be detached first. Otherwise the old listener of a recycled row would
        // fire on setChecked and write the previous app's key with this app's state.
        lock.setOnCheckedChangeListener(null);
        lock.setChecked(app.isChecked());
        lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.setChecked(isChecked);
                // Stored at once, so the choice persists without any separate save step.
                prefs.put(app.getLink(), isChecked);
            }
        });
        return row;
    }
}
