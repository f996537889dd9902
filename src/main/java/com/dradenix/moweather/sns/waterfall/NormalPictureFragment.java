/*
 * Shows the picture waterfall for the city currently chosen in PhotoShareManager. Loading runs in
 * two steps: getPictureFlowID returns a window of ids plus its start and end, then getPictureFlow
 * fetches those pictures. startPos carries the window start between pages. Cache, cache start and
 * cache end are stored in AppPrefs under the city ID, so each city keeps its own saved copy.
 * onResume detects a city change, resets paging and reloads, or shows a choose-city message when
 * the city is not ready.
 */
package com.dradenix.moweather.sns.waterfall;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.api.client.SnsApi;
import com.dradenix.moweather.R;
import com.dradenix.moweather.common.AppPrefs;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.parser.PictureFlowParser;
import com.dradenix.moweather.parser.SnsParser;
import com.dradenix.moweather.sns.PhotoShareManager;
import com.dradenix.moweather.data.liveview.PictureFlow;
import com.dradenix.moweather.sns.entity.PictureFlowIds;
import com.dradenix.moweather.data.liveview.Picture;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.NetworkUtil;

public class NormalPictureFragment extends BaseWaterfallFragment{
	private static final String TAG = NormalPictureFragment.class.getSimpleName();
	public static final int FOR_TOAST = 11;
    /**
     * Reset to 0 on each top push and set to the numeric endPos of every loaded page.
     */
    public int adbcposition = 0;    
    /**
     * Start of the current id window. 0 means none yet, which makes loadItems request the first
     * window (action 1).
     */
    private int startPos = 0;
    /**
     * Set to true once a page arrives with a non-empty id list; nothing in this class sets it back
     * to false.
     */
    private boolean hasIds;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
    	this.tagName =NormalPictureFragment.class.getSimpleName();
    	itemLayoutId = R.layout.sns_waterfall_item;
    	
    	View view = super.onCreateView(inflater, container, savedInstanceState); 

		// The limit is screen height minus 195dp, for example 1280 - 195*2 = 890 px at density 2.
		waterfallView.setMaxPosition(DeviceUtil.getScreenHeight() - 195 * DeviceUtil.getDensity());
        listView.setPadding(0, 0, 0, (int) (5*DeviceUtil.getDensity()));

        return view;
    }
    
    @Override
    public void onResume()
    {
        MojiLog.d(TAG,"onResume");
        
        super.onResume();
        
        String cityID = PhotoShareManager.getInstance().getCityID();
        // A different city cancels any running load and resets paging. currentCityID is updated
        // only when the city is ready, so an unready city is treated as changed again on each
        // resume.
        if (cityID!=null && !cityID.equals(currentCityID))
        {
            if (loadTask!=null)
            {
                loadTask.cancel(true);
            }
            loadedOnce = false;
            isRefreshing = true;
            startPos = 0;
            if(checkCityReady())
            {
                refreshWaterfall();
                currentCityID = cityID;
            }else {
            	reloadItems();
			}
        }
        // Runs even after the branch above, so an unready city can trigger reloadItems twice in
        // one resume.
        if (!checkCityReady())
        {
        	reloadItems();
        }
    }

    @Override
    public void onStop()
    {
        MojiLog.d(TAG,"onStop");
        
        super.onStop();
    }
    
    @Override
    public void onPause()
    {
        MojiLog.d(TAG,"onPause");
        super.onPause();
    }
    
    @Override
    public void onDestroy()
    {
        MojiLog.d(TAG,"onDestroy");
        super.onDestroy();
    }
    
    @Override
    public void onStart()
    {
        MojiLog.d(TAG,"onStart");
        super.onStart();
    }
    

    @Override
    public void onDestroyView()
    {
        MojiLog.d(TAG,"onDestroyView");
        super.onDestroyView();
    }
    
    
    
    @Override
    public void onDetach()
    {
        MojiLog.d(TAG,"onDetach");
        super.onDetach();
    }

 
    /**
     * Ready means a non-empty registration code and a city ID other than "0"; a null city ID
     * counts as ready. When the city is not ready, this method also shows the choose-city text.
     */
    private boolean checkCityReady()
    {
        String code = Gl.getRegCode();
        boolean codeReady = !"".equals(code);
        
        boolean cityIDReady = true;
        String cityId = PhotoShareManager.getInstance().getCityID();
        if ("0".equals(cityId))
        {
            cityIDReady = false;
        }
        
        boolean cityReady = codeReady && cityIDReady;
        if (!cityReady)
        {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.cloud_pic_choose_city);
        }
        
        return cityReady;
    }
    
    
    
    /**
     * Counts new pictures since the cache end saved for this city. Nothing is requested when there
     * is no saved end (0). Failures are logged and leave newCount unchanged.
     */
    private void loadNewPictureCount(String cityID)
    {
        int lastId = AppPrefs.getWaterfallCacheEnd(cityID);
        if (lastId != 0)
        {
            try{
                String countStr = SnsApi.getInstance().getLatestPictureCount(lastId,cityID);        
                int count = SnsParser.parseNewPictureCount(countStr);
                newCount = count;
            }catch (Exception e){
                MojiLog.error(TAG,"",e);
            }
        }
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
	}
    
    @Override
    protected PictureFlow loadItems(boolean isTopPush)
    {
        PictureFlow flow = null;
        
        
        String cityID = PhotoShareManager.getInstance().getCityID();
        
    	if (isTopPush || isRefreshing)
        {
        	loadNewPictureCount(cityID);
        }
        
        try{
            
            // Action 1 is sent on a top push or when there is no start yet, and action 2 when
            // paging on from a known start.
            int action = 0;
            if (isTopPush)
            {
                action = 1;
                adbcposition = 0;
            }else
            {
                if (startPos != 0){
                    action = 2;
                }
                else{
                    action = 1;
                }
            }
            
            // The saved copy is tried when there is no connection, or during a refresh on a
            // network type other than 7. Unlike the friend feed, this condition does not require
            // the cache to be non-empty.
            if ( !DeviceUtil.isConnectInternet(getActivity()) ||  (isRefreshing && NetworkUtil.checkNetworkType(getActivity())!=7)){
            	String cache = AppPrefs.getWaterfallCache(cityID);
                if (!DeviceUtil.isNull(cache)){
                    //如果缓存内有，用缓存内的。
                    flow = PictureFlowParser.getInstance().parsePictureFlow(cache);
                    fromCache = true;
                    // Restores the window start saved with the cache, so the next page down
                    // continues from the cached window.
                    int cacheStart = AppPrefs.getWaterfallCacheStart(cityID);
                    if (cacheStart != 0){
                        startPos = cacheStart;
                    }
                }
            }
            
            // The network path also runs when the cached text parses to null, and it resets
            // fromCache.
            if (flow == null)
            {
                fromCache = false;
                
                PictureFlowIds tflow = SnsApi.getInstance().getPictureFlowID(cityID, pageSize, action, startPos);
                MojiLog.d(TAG, "tflow.noPhoto=="+ tflow.noPhoto);
                // When the server has no photos, a page with respCode "22" is returned at once,
                // skipping the picture request and the cache update.
                if(tflow.noPhoto){
                	PictureFlow temflow = new PictureFlow();
                	temflow.respCode ="22";
                	return temflow;//无照片
                }
                String content = SnsApi.getInstance().getPictureFlow(tflow.ids, cityID);
               
                // Scrolling down, or a top push with no start yet, takes the new window's start.
                if (!isTopPush || startPos == 0)
                {
                    startPos = tflow.start;
                    if (tflow!=null && !TextUtils.isEmpty(tflow.ids))
                    {
                        hasIds = true;
                    }
                }
                
                if (isTopPush)
                {
                    int cacheEnd = AppPrefs.getWaterfallCacheEnd(cityID);
                    // On a top push, a window starting above the saved cache end (say 150 against
                    // 100) moves startPos there and sets hasCacheTail.
                    if (cacheEnd != 0 && tflow.start > cacheEnd)
                    {
                        startPos = tflow.start;
                        hasCacheTail = true;
                    }
                }
                

                
                if (isRefreshing || isTopPush)
                {
                    //如果是下拉刷新的
                    AppPrefs.setWaterfallCache(cityID, content);
                    // The window's start and end are saved with the content. loadNewPictureCount
                    // counts from the saved end, and a later cache read restores the saved start.
                    AppPrefs.saveWaterfallCacheStart(cityID, tflow.start);
                    AppPrefs.saveWaterfallCacheEnd(cityID, tflow.end);
                }
                
                flow = PictureFlowParser.getInstance().parsePictureFlow(content);
            }
            
            // A non-numeric endPos throws here, and the catch below turns the whole result into
            // null.
            if (flow != null && flow.endPos != null)
            {
				adbcposition = Integer.parseInt(flow.endPos);
			}
            if ((isTopPush || isRefreshing) && fromCache)
            {
            }
        }catch (Exception e){
            e.printStackTrace();
            flow = null;
        }
                
        return flow;	
    }

	@Override
    protected void addItemId(Picture userPara, boolean isTopPush) {
        if (isTopPush)
        {
            PhotoShareManager.getInstance().flowIDs.add(0,userPara.id);
        }else {
            PhotoShareManager.getInstance().flowIDs.add(userPara.id);
        }
    }
    
    @Override
    protected void clearIds()
    {
        PhotoShareManager.getInstance().flowIDs.clear();
    }
    
    @Override
    protected void showEmpty() {
        emptyView.setText(R.string.no_data_toast);
        emptyView.setVisibility(View.VISIBLE);
    }

    
}
