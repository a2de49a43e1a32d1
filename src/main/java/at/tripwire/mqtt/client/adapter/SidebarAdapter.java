/*
 * Renders a fixed list of sidebar entries, each with an icon, a name and an optional description
 * line, and marks one entry as active with a white strip. The active index changes only through
 * setActive, which does not redraw, so the caller must follow it with notifyDataSetChanged for the
 * highlight to move.
 */
package at.tripwire.mqtt.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.tripwire.mqtt.client.R;
import at.tripwire.mqtt.client.sidebar.SidebarItem;

import java.util.List;

public class SidebarAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Index of the highlighted row; it is zero until setActive is called, so the first entry shows
     * as active at first.
     */
    private int activeItem;

    private List<SidebarItem> menu;

    public SidebarAdapter(Context context, List<SidebarItem> menu) {
        this.context = context;
        this.menu = menu;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return menu.size();
    }

    @Override
    public Object getItem(int position) {
        return menu.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SidebarItem item = menu.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sidebar_adapter, parent, false);
            // Keeps the row from taking clicks itself, so taps reach the ListView's item click
            // listener.
            convertView.setClickable(false);
        }

        View active = convertView.findViewById(R.id.activeItem);
        active.setBackgroundColor(activeItem == position ? Color.WHITE : Color.TRANSPARENT);

        ImageView image = (ImageView) convertView.findViewById(R.id.menuImage);
        image.setImageDrawable(item.getDrawable(context));

        TextView menuName = (TextView) convertView.findViewById(R.id.menuName);
        menuName.setText(item.getName(context));

        TextView menuInfo = (TextView) convertView.findViewById(R.id.menuInfo);
        // A null or empty description hides the line with GONE so it takes no space. Because rows
        // are recycled, visibility must be set both ways, or a row could keep the line from an
        // earlier item.
        if (item.getDescription(context) != null && item.getDescription(context).length() > 0) {
            if (menuInfo.getVisibility() == View.GONE) {
                menuInfo.setVisibility(View.VISIBLE);
            }

            menuInfo.setText(item.getDescription(context));
        } else {
            if (menuInfo.getVisibility() == View.VISIBLE) {
                menuInfo.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public void setActive(int activeItem) {
        this.activeItem = activeItem;
    }
}
