/*
 * Adapts the family member list for an expandable list. Every group shows the same members as its
 * children, and each group row draws its own up or down arrow. Each child row shows a member's
 * name and either their round photo or a boy or girl avatar. The row's edit button records the
 * member on FragmentSettings and starts that fragment's image-change permission flow.
 */
package obnetec.childworld.ui.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obnetec.childworld.R;
import obnetec.childworld.api.classes.CustomerInfo.ClsMember;

/**
 * this is the adapter that represents the children list in an expandable list
 * each child row contains child name and image - expand by the arrow indicator
 */
public class SettingExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Used for the layout inflater and as the target of the edit button.
     */
    private FragmentSettings fragment;
    private ArrayList<String> expandableListTitle;
    private List<ClsMember> expandableListDetail;

    public SettingExpandableListAdapter(FragmentSettings fragment,ArrayList<String> expandableListTitle,
                                 List<ClsMember> expandableListDetail) {
        this.fragment = fragment;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public int getGroupCount() {
        // FragmentSettings passes one title, so there is one group.
        return this.expandableListTitle.size();
    }
    @Override
    public int getChildrenCount(int listPosition) {
        // listPosition is ignored, so every group reports the full member list.
        return this.expandableListDetail.size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListTitle.get(listPosition);
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.expandableListDetail.get(expandedListPosition);
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are positions, so they change whenever the list changes.
        return false;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // New rows are inflated only when there is no recycled view to reuse.
        if (convertView == null) {
            LayoutInflater layoutInflater = fragment.getActivity().getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.fragment_settings_expandable_list_father, null);
        }
        View indicator = convertView.findViewById(R.id.indicator);
        indicator.setFocusable(false);
        indicator.setClickable(false);
        if (indicator != null)
        {
            ImageView arrow = (ImageView) indicator;
            // The up arrow marks an expanded group and the down arrow a collapsed one.
            if (isExpanded) {
                arrow.setBackgroundResource(R.drawable.tipat_blue_arrow_up_idle);
            }
            else {
                arrow.setBackgroundResource(R.drawable.tipat_blue_arrow_down_idle);
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int listPosition, int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final ClsMember member = (ClsMember) getChild(listPosition, expandedListPosition);

        if (convertView == null) {
            LayoutInflater layoutInflaterChild = fragment.getActivity().getLayoutInflater();
            convertView = layoutInflaterChild.inflate(R.layout.fragment_settings_expandable_list_child, null);
        }
        TextView settingsChildName = (TextView) convertView.findViewById(R.id.settingsChildName);
        settingsChildName.setText(member.getFirstName());
        ImageView settingsChildImage = (ImageView) convertView.findViewById(R.id.settingsChildImage);
        // A reused row may still hold another member's photo, which would cover the avatar.
        settingsChildImage.setImageBitmap(null);

        // A member with images shows the round bitmap. Otherwise a boy or girl avatar is set as
        // the image view's background.
        if(member.HasImages(member)) {
            settingsChildImage.setImageBitmap(member.getBitmapRound());
        }
        else{
            if(member.isMale())
                settingsChildImage.setBackgroundResource(R.drawable.menu_avatar_boy);
            else  settingsChildImage.setBackgroundResource(R.drawable.menu_avatar_girl);
        }
        final Button settingsEditButton = (Button) convertView.findViewById(R.id.settingsEditButton);
        // A new listener is set on each bind, so a recycled row always edits the member it
        // currently shows.
        settingsEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before checkPermissions, because the image flow reads mSelectedChild
                // when results return.
                fragment.mSelectedChild = member;
                fragment.checkPermissions();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }
}
