/*
 * Builds the bottom toolbar of five tabs (guide, my trip, map, share, more), each made of a
 * container, a label and an icon, with one click listener per container. Each listener calls
 * selectTab with its container id before navigating, and selectTab repaints all fifteen views so
 * only the chosen tab shows the selected colours. Colours are loaded in onCreate and views are
 * found in onCreateView, so selectTab works only between onCreateView and onDestroy.
 */
package com.velbevik.view.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.util.TripSettings;
import com.quito.guide.R;

/**
 * Fragment that contains the elements the tool bar that is represented at the bottom of the screen
 */
public class ToolBarFragment extends AbstractTripFragment{

    /**
     * Package-visible tab containers; their ids are the values selectTab switches on.
     */
    View guideContainer, myTripContainer, mapContainer, shareContainer, moreContainer;
    /**
     * Text labels of each tab, recoloured by selectTab.
     */
    private TextView guideLabel, myTripLabel, mapLabel, shareLabel, moreLabel;
    /**
     * Icons are TextViews, so they are coloured with setTextColor just like the labels.
     */
    private TextView guideIcon, myTripIcon, mapIcon, shareIcon, moreIcon;
    /**
     * In order: the background of the selected container, the text colour of the selected label
     * and icon, and the text colour of every unselected label and icon.
     */
    int selectedColor, selectedItemColor, textIconColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources r = getResources();
        // Read from resources once per fragment creation, before any view exists, so selectTab can
        // use them without reloading.
        selectedColor = r.getColor(R.color.bottomBarSelectedColor);
        selectedItemColor = r.getColor(R.color.bottomBarItemSelectedColor);
        textIconColor = r.getColor(R.color.bottomBarTextIconColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // The primary DAO's journal setting chooses between two layouts. Both layouts must define
        // all fifteen ids below, because none of the views is null-checked.
        if(TripSettings.getInstance(getPrimaryDao()).journalEnabled) {
             rootView = inflater.inflate(R.layout.toolbar_guide_mtrip, container, false);
        }else{
            rootView = inflater.inflate(R.layout.toolbar_guide_mtrip_no_journal, container, false);
        }

        // The containers are kept because they receive both the listeners and the selected
        // background.
        guideContainer = rootView.findViewById(R.id.guideRL);
        myTripContainer = rootView.findViewById(R.id.myTripRL);
        mapContainer = rootView.findViewById(R.id.mapRL);

        // Share and more are looked up in either layout, and ShareTabClickListener reads the
        // journal setting again on its own.
        shareContainer = rootView.findViewById(R.id.shareRL);
        moreContainer = rootView.findViewById(R.id.moreRL);

        // Labels are kept only so selectTab can recolour them.
        guideLabel = (TextView)rootView.findViewById(R.id.guideTB);
        myTripLabel = (TextView)rootView.findViewById(R.id.myTripTB);
        mapLabel = (TextView)rootView.findViewById(R.id.mapTB);
        shareLabel = (TextView)rootView.findViewById(R.id.shareTB);
        moreLabel = (TextView)rootView.findViewById(R.id.moreTB);


        // Icons are kept only so selectTab can recolour them.
        guideIcon = (TextView)rootView.findViewById(R.id.guideIcon);
        myTripIcon = (TextView)rootView.findViewById(R.id.myTripIcon);
        mapIcon = (TextView)rootView.findViewById(R.id.mapIcon);
        shareIcon = (TextView)rootView.findViewById(R.id.shareIcon);
        moreIcon = (TextView)rootView.findViewById(R.id.moreIcon);


        // Each listener holds this fragment and calls back into it for selectTab, the settings and
        // the activity.
        guideContainer.setOnClickListener(new GuideTabClickListener(this));
        myTripContainer.setOnClickListener(new MyTripTabClickListener(this));
        mapContainer.setOnClickListener(new MapTabClickListener(this));
        shareContainer.setOnClickListener(new ShareTabClickListener(this));
        moreContainer.setOnClickListener(new MoreTabClickListener(this));

        // Inflated with attachToRoot false, so the toolbar root itself is returned for the
        // framework to attach.
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views are released here, so a tap or a selectTab call after this point would meet null
        // fields.
        guideContainer = null;
        myTripContainer = null;
        mapContainer = null;
        shareContainer = null;
        moreContainer = null;

        guideLabel = null;
        myTripLabel = null;
        mapLabel = null;
        shareLabel = null;
        moreLabel = null;

        guideIcon = null;
        myTripIcon = null;
        mapIcon = null;
        shareIcon = null;
        moreIcon = null;
    }

    /**
     * Unknown ids fall through to default and change nothing. Each of the five cases follows one
     * pattern: the chosen container gets selectedColor and the rest become TRANSPARENT, while its
     * label and icon get selectedItemColor and the rest get textIconColor. Example:
     * selectTab(R.id.mapRL) colours mapContainer, mapLabel and mapIcon and resets the other twelve
     * views.
     */
    public final void selectTab(int id) {
        switch (id) {
            // More tab. Every view is set, not only the ones that change, so no earlier selection
            // can remain visible.
            case R.id.moreRL: {
                guideContainer.setBackgroundColor(Color.TRANSPARENT);
                myTripContainer.setBackgroundColor(Color.TRANSPARENT);
                mapContainer.setBackgroundColor(Color.TRANSPARENT);
                shareContainer.setBackgroundColor(Color.TRANSPARENT);
                moreContainer.setBackgroundColor(selectedColor);

                // Labels follow the same rule as the backgrounds, with selectedItemColor for the
                // chosen tab.
                guideLabel.setTextColor(textIconColor);
                myTripLabel.setTextColor(textIconColor);
                mapLabel.setTextColor(textIconColor);
                shareLabel.setTextColor(textIconColor);
                moreLabel.setTextColor(selectedItemColor);

                // Icons mirror the labels exactly.
                guideIcon.setTextColor(textIconColor);
                myTripIcon.setTextColor(textIconColor);
                mapIcon.setTextColor(textIconColor);
                shareIcon.setTextColor(textIconColor);
                moreIcon.setTextColor(selectedItemColor);
                break;
            }
            // Guide tab, selected by GuideTabClickListener before it navigates.
            case R.id.guideRL: {
                guideContainer.setBackgroundColor(selectedColor);
                myTripContainer.setBackgroundColor(Color.TRANSPARENT);
                mapContainer.setBackgroundColor(Color.TRANSPARENT);
                shareContainer.setBackgroundColor(Color.TRANSPARENT);
                moreContainer.setBackgroundColor(Color.TRANSPARENT);

                // Only the guide label takes the selected text colour.
                guideLabel.setTextColor(selectedItemColor);
                myTripLabel.setTextColor(textIconColor);
                mapLabel.setTextColor(textIconColor);
                shareLabel.setTextColor(textIconColor);
                moreLabel.setTextColor(textIconColor);

                // Only the guide icon takes the selected text colour.
                guideIcon.setTextColor(selectedItemColor);
                myTripIcon.setTextColor(textIconColor);
                mapIcon.setTextColor(textIconColor);
                shareIcon.setTextColor(textIconColor);
                moreIcon.setTextColor(textIconColor);
                break;
            }
            // My-trip tab, selected by MyTripTabClickListener.
            case R.id.myTripRL: {
                guideContainer.setBackgroundColor(Color.TRANSPARENT);
                myTripContainer.setBackgroundColor(selectedColor);
                mapContainer.setBackgroundColor(Color.TRANSPARENT);
                shareContainer.setBackgroundColor(Color.TRANSPARENT);
                moreContainer.setBackgroundColor(Color.TRANSPARENT);


                guideLabel.setTextColor(textIconColor);
                // Only the my-trip label takes the selected text colour.
                myTripLabel.setTextColor(selectedItemColor);
                mapLabel.setTextColor(textIconColor);
                shareLabel.setTextColor(textIconColor);
                moreLabel.setTextColor(textIconColor);


                guideIcon.setTextColor(textIconColor);
                myTripIcon.setTextColor(selectedItemColor);
                mapIcon.setTextColor(textIconColor);
                shareIcon.setTextColor(textIconColor);
                moreIcon.setTextColor(textIconColor);
                break;
            }
            // Map tab, selected by MapTabClickListener.
            case R.id.mapRL: {
                guideContainer.setBackgroundColor(Color.TRANSPARENT);
                myTripContainer.setBackgroundColor(Color.TRANSPARENT);
                mapContainer.setBackgroundColor(selectedColor);
                shareContainer.setBackgroundColor(Color.TRANSPARENT);
                moreContainer.setBackgroundColor(Color.TRANSPARENT);

                guideLabel.setTextColor(textIconColor);
                myTripLabel.setTextColor(textIconColor);
                // Only the map label takes the selected text colour.
                mapLabel.setTextColor(selectedItemColor);
                shareLabel.setTextColor(textIconColor);
                moreLabel.setTextColor(textIconColor);

                guideIcon.setTextColor(textIconColor);
                myTripIcon.setTextColor(textIconColor);
                mapIcon.setTextColor(selectedItemColor);
                shareIcon.setTextColor(textIconColor);
                moreIcon.setTextColor(textIconColor);
                break;
            }
            // Share tab, selected by ShareTabClickListener whichever layout is shown.
            case R.id.shareRL: {
                guideContainer.setBackgroundColor(Color.TRANSPARENT);
                myTripContainer.setBackgroundColor(Color.TRANSPARENT);
                mapContainer.setBackgroundColor(Color.TRANSPARENT);
                shareContainer.setBackgroundColor(selectedColor);
                moreContainer.setBackgroundColor(Color.TRANSPARENT);

                guideLabel.setTextColor(textIconColor);
                myTripLabel.setTextColor(textIconColor);
                mapLabel.setTextColor(textIconColor);
                // Only the share label takes the selected text colour.
                shareLabel.setTextColor(selectedItemColor);
                moreLabel.setTextColor(textIconColor);

                guideIcon.setTextColor(textIconColor);
                myTripIcon.setTextColor(textIconColor);
                mapIcon.setTextColor(textIconColor);
                shareIcon.setTextColor(selectedItemColor);
                moreIcon.setTextColor(textIconColor);
                break;
            }
            // Any other id leaves every colour as it was.
            default:
                break;
        }
    }
}
