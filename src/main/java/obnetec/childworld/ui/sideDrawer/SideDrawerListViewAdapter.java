/*
 * Array adapter for the side-drawer list that pairs each title with an icon and a notification
 * count by position. The row count comes from the title array given to ArrayAdapter, so the icon
 * and count arrays must be at least as long. Each row is inflated fresh on every call.
 */
package obnetec.childworld.ui.sideDrawer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import obnetec.childworld.R;
import obnetec.childworld.custom.BadgeView;
import obnetec.childworld.custom.ObnetecTextView;

public class SideDrawerListViewAdapter extends ArrayAdapter<String>
{
    private final Activity context;
    private final String[] txt;
    private final Integer[] imageId;
    private final Integer[] notifications;


    public SideDrawerListViewAdapter(Activity context,
            String[] txt, Integer[] imageId, Integer[] notifications)
    {
        super(context, R.layout.drawer_listview_item, txt);
        this.context = context;
        this.txt = txt;
        this.imageId = imageId;
        this.notifications = notifications;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = context.getLayoutInflater();
        // The recycled view argument is ignored, so every call inflates a new row. With a null
        // parent, the root layout parameters from the XML are not applied.
        View rowView = inflater.inflate(R.layout.drawer_listview_item, null, true);

        ObnetecTextView txtTitle = (ObnetecTextView) rowView.findViewById(R.id.rowTxt);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.button_badge);

        txtTitle.setText(txt[position]);

        imageView.setImageResource(imageId[position]);

        // A count of 0 leaves the row without a badge. A null entry would throw when unboxed for
        // this comparison.
        if (notifications[position] != 0)
        {
            RelativeLayout badgeLayout = (RelativeLayout) rowView.findViewById(R.id.badge_layout);
            // The badge is reached as the parent of badge_layout, so the row layout must nest
            // badge_layout directly inside a BadgeView.
            BadgeView badge = (BadgeView) badgeLayout.getParent();
            badge.setBadge(notifications[position]);
        }

        return rowView;
    }
}
