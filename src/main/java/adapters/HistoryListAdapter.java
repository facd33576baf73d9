/*
 * Turns HistoryItem records into rows. Each bind resolves the package name to a label and icon
 * through AppInfo and formats the millisecond time in the locale's short date and time style.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import history.HistoryItem;
import pelleza.applock.R;
import pelleza.applock.appdata.utils.AppInfo;

/** One row an unlock: the app's icon and name, and the date and time. */
public class HistoryListAdapter extends ArrayAdapter<HistoryItem> {

    public HistoryListAdapter(Context context, ArrayList<HistoryItem> items) {
        super(context, R.layout.row_history, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given, inflating row_history only otherwise.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_history, parent, false);
        HistoryItem item = getItem(position);
        // AppInfo queries PackageManager on every bind; a package no longer installed still gets a
        // row with its raw name and the default icon.
        AppInfo appInfo = new AppInfo(getContext(), item.packageName);
        ((ImageView) row.findViewById(R.id.history_icon)).setImageDrawable(appInfo.icon);
        ((TextView) row.findViewById(R.id.history_name)).setText(appInfo.label);
        ((TextView) row.findViewById(R.id.history_time)).setText(
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(item.time)));
        return row;
    }
}
