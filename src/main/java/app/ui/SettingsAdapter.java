package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fenterix.remotecamera.R;

import java.util.List;

/**
 * Rows of the settings list (item_setting): icon, title, description and, for a row with an
 * on/off state, a switch showing it. The rows take their taps through the list's item click, so
 * the switch only shows the state and never reports to the listener.
 */
public class SettingsAdapter extends BaseAdapter {
    private Context context;
    private List<SettingItem> items;

    public SettingsAdapter(Context context, OnSettingChangeListener listener, List<SettingItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SettingItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Recycled rows are reused, so every view below is set again each time, or a row would
        // keep the last item's icon, text or switch.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false);
        }
        SettingItem item = items.get(position);
        ((ImageView) row.findViewById(R.id.iv_setting_icon)).setImageDrawable(item.getIcon());
        ((TextView) row.findViewById(R.id.tv_setting_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.tv_setting_description)).setText(item.getDescription());
        SwitchCompat stateSwitch = row.findViewById(R.id.switch_setting);
        // Visibility and checked state are both set for every row. A recycled row must not keep
        // the previous row's switch.
        stateSwitch.setVisibility(item.getState() == 0 ? View.GONE : View.VISIBLE);
        stateSwitch.setChecked(item.getState() == 2);
        return row;
    }
}
