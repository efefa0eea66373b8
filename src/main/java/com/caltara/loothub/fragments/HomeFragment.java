/*
 * Builds the home screen from two pagers: a two-tab pager of FeaturedFragment pages, and a banner
 * slider filled from preference keys array_0, array_1 and so on, which a Handler loop advances
 * from onResume until onStop. onCreateView must run first, because init creates the Handler and
 * the page list that loadData and onActivityResult use. loadData copies the host activity's games
 * into gamesList and passes that list to both pages. sendDeepLinkRequest opens a game's referrer
 * link from gamesList when it has one. Otherwise it posts a generateDeepLinks request, and
 * processFinish opens the returned link.
 */
package com.caltara.loothub.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.caltara.loothub.MainActivity;
import com.caltara.loothub.R;
import com.caltara.loothub.adapters.HomeImageSliderAdapter;
import com.caltara.loothub.models.Game;
import com.caltara.loothub.utilities.AppConstants;
import com.caltara.loothub.utilities.Utils;
import com.caltara.loothub.web.AsyncResponse;
import com.caltara.loothub.web.WebRequest;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements AsyncResponse
{
    /**
     * Tab titles: the array length fixes the number of tabs, and its order matches the pages in
     * fragmentList.
     */
    private static final String[] CONTENT = new String[] {"Active Games", "Coming Soon"};
    ViewPager pager;
    ArrayList<FeaturedFragment> fragmentList;
    private Activity mActivity;
    TabPageIndicator indicator;
    ArrayList<Game> gamesList;
    ViewPager slidePager;
    CirclePageIndicator sliderIndicator;
    /**
     * Set true by init once at least one stored banner is found.
     */
    boolean isBannersLoaded = false;
    Handler mHandler;
    /**
     * Index of the last banner, used by mAdvanceSlider to wrap around. For example, 4 banners give
     * 3, and no banners give -1.
     */
    int lastBannerIndex = 0;
    /**
     * Keeps the host activity as the context for preferences, dialogs and requests, and for the
     * MainActivity casts. It is cleared again in onDetach.
     */
    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        mActivity = activity;
    }
    
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Logs an analytics event each time the fragment is created.
        FlurryAgent.logEvent("LOOTHUB_HOME_SCREEN");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
        View rootView = inflater.inflate(R.layout.fragment_home,container, false);
        init(rootView);
        return rootView;
    }

    /**
     * Sets up the tab pager and its indicator, then the banner slider. Building the TabPageAdapter
     * is also what creates fragmentList.
     */
    private void init(View view) 
    {
        mHandler = new Handler();
        FragmentStatePagerAdapter adapter = new TabPageAdapter(getChildFragmentManager());
        pager = (ViewPager)view.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        ((MainActivity)mActivity).addIgnoreView(pager);
        indicator = (TabPageIndicator)view.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        ArrayList<String> bannersList = new ArrayList<String>();
        int i=0;
        // Reads banners from consecutive keys and stops at the first missing one. Stored keys 0, 1
        // and 2 with 3 missing give three banners, while a gap at key 1 gives just one. Each found
        // key is read twice.
        while(Utils.getDataFromPreferences("array_"+i, null, mActivity)!=null)
        {
            bannersList.add(Utils.getDataFromPreferences("array_"+i, null, mActivity));
            i++;
        }
        if(bannersList.size()>0)
            isBannersLoaded = true;
        slidePager = (ViewPager)view.findViewById(R.id.slider);
        sliderIndicator = (CirclePageIndicator)view.findViewById(R.id.slider_indicator);
        HomeImageSliderAdapter sliderAdapter = new HomeImageSliderAdapter(mActivity, bannersList,this);
        slidePager.setAdapter(sliderAdapter);
        sliderIndicator.setViewPager(slidePager);
        lastBannerIndex = bannersList.size() - 1;
        // Keeps every banner page alive so the auto-advance loop never rebuilds pages. With no
        // banners the limit is 0, which ViewPager raises to its default.
        slidePager.setOffscreenPageLimit(bannersList.size());
    }

    /**
     * Serves a fixed pair of pages: index 0 is built with false and paired with the first title,
     * index 1 with true and the second title. The instances are kept in the outer fragmentList so
     * other methods can reach them.
     */
    class TabPageAdapter extends FragmentStatePagerAdapter 
    {
        public TabPageAdapter(FragmentManager fm) 
        {
            super(fm);
            // Replaces fragmentList each time an adapter is built, which happens on each
            // onCreateView.
            fragmentList = new ArrayList<FeaturedFragment>();
            fragmentList.add(FeaturedFragment.getInstance(false));
            fragmentList.add(FeaturedFragment.getInstance(true));
        }

        @Override
        public Fragment getItem(int position) 
        {
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // The modulo keeps any position inside the titles array; position 0 gives "ACTIVE
            // GAMES".
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() 
        {
            return CONTENT.length;
        }
    }
    
    @Override
    public void onDetach() 
    {
        super.onDetach();
        mActivity=null;
    }
    
    /**
     * Drops the views and clears the page list so the destroyed fragment holds no page references.
     */
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        pager = null;
        indicator = null;
        if(fragmentList!=null)
            fragmentList.clear();
        fragmentList = null;
        slidePager = null;
        sliderIndicator = null;
    }
    
    /**
     * Needs init to have run, since fragmentList must exist, and needs a MainActivity host. Each
     * Game is copied, so the pages get their own objects, but both pages share the one list. A
     * null list from the activity gives both pages an empty list.
     */
    public void loadData()
    {
        gamesList = new ArrayList<>();
        
        ArrayList<Game> gameDetails = ((MainActivity)getActivity()).getGamesList();
        if(gameDetails!=null)
            for (int i = 0; i < gameDetails.size(); i++)
            {
                Game game = gameDetails.get(i);
                gamesList.add(new Game(game));
            }

        fragmentList.get(0).loadData(gamesList);
        fragmentList.get(1).loadData(gamesList);
    }
    
    /**
     * Forwards the result to just one page, the first one found visible with page 0 checked first.
     * If neither page is visible, nothing is forwarded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(fragmentList!=null)
        {
            if(fragmentList.get(0)!=null && fragmentList.get(0).isVisible())
            {
                fragmentList.get(0).onActivityResult(requestCode, resultCode, data);
            }
            else if(fragmentList.get(1)!=null && fragmentList.get(1).isVisible())
            {
                fragmentList.get(1).onActivityResult(requestCode, resultCode, data);
            }
        }
    }
   
    /**
     * Scans gamesList for the first game whose id matches and returns its referrer link. Returns
     * null when loadData has not run or no game matches.
     */
    private String getReferralURL(String gln_game_id)
    {
        if(gamesList != null)
        {
            for (Game game : gamesList)
            {
                if(game.getGlnGameId().equals(gln_game_id))
                    return game.getReferrerDeepLink();
            }
        }
        return null;
    }
    
    /**
     * A cached non-empty link opens at once with no request. Otherwise a request is posted with
     * the stored referrer user name (empty by default) and the game id. When offline it shows a
     * dialog and sends nothing. The loading dialog shown before execute is closed in processFinish
     * or processError.
     */
    public void sendDeepLinkRequest(String gln_game_id)
    {
        String link = getReferralURL(gln_game_id);
        if(link!=null && !link.equals(""))
            Utils.openBrowserForInstall(mActivity, link);
        else
        {
            String url = "https://backend.example/loot_hub/functions/api/page.php";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "generateDeepLinks"));
            nameValuePairs.add(new BasicNameValuePair("user_name",Utils.getDataFromPreferences("referrer_user_name", "", mActivity)));
            nameValuePairs.add(new BasicNameValuePair("gln_game_id",gln_game_id));

            WebRequest webService = new WebRequest(mActivity, this, url, AppConstants.RequestType.POST, "generateDeepLinks", nameValuePairs);
            if(!Utils.isInternetConnected(mActivity))
                Utils.buildDialog(mActivity).show();
            else
            {
                Utils.showLoadingDialog(mActivity);
                webService.execute();
            }
        }
    }

    @Override
    public void processFinish(String method, String output)
    {
        // The dialog is dismissed before parsing, so a malformed response still clears it. Parse
        // errors are printed and the user is told.
        Utils.dismissLoadingDialog();
        try
        {
            JSONObject resultJson = new JSONObject(output);
            // Flag 1 opens the returned link, and any other flag shows the server's message. A
            // missing key throws into the catch below.
            int flag = resultJson.getInt("flag");
            if(flag==1)
            {
                String deep_link = resultJson.getString("deep_link");
                Utils.openBrowserForInstall(mActivity, deep_link);
            }
            else
                Toast.makeText(mActivity, resultJson.getString("message"), Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(mActivity, R.string.call_fail_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void processError() 
    {
        // Closes the loading dialog opened by sendDeepLinkRequest before showing the generic
        // error.
        Utils.dismissLoadingDialog();
        Utils.showErrorDialog(mActivity, "Error", "Something went wrong, Try Again Later!");
    }
    
    // Advances the banner slider every 3 seconds, wrapping back to the first banner.
    Runnable mAdvanceSlider = new Runnable() 
    {
        @Override 
        public void run() 
        {
            try 
            {
                int position = slidePager.getCurrentItem();
                // Advancing past the last banner wraps to 0. With lastBannerIndex -1 (no banners)
                // the position is always 0.
                if(++position > lastBannerIndex) position = 0;
                 
                slidePager.setCurrentItem(position);
                
            } 
            finally 
            {
                // The finally block reposts even when the step throws, so the loop runs until
                // onStop removes it.
                mHandler.postDelayed(mAdvanceSlider, 3000);
            }
        }
    };
    @Override
    public void onStop() 
    {
        super.onStop();
        // Stops the slider loop while the fragment is not visible.
        mHandler.removeCallbacks(mAdvanceSlider);
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        
        // A pause without a stop leaves the loop scheduled, so it is removed before restarting.
        mHandler.removeCallbacks(mAdvanceSlider);
        // Calling run advances one banner at once and then schedules the next step. With four
        // banners and the slider on index 2, it moves to 3, and the next tick wraps to 0.
        if(mAdvanceSlider!=null)
            mAdvanceSlider.run(); 
    }
}
