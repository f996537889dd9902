/*
 * Offers two blocking fetches, for weather detail and for a location query. Each posts JSON
 * through HttpUtil to a primary host and retries once against a fallback host when the first call
 * returns null, returns a status other than 200, or throws. The fallback's result, whatever its
 * status, or its exception goes straight to the caller. The remaining methods are asynchronous
 * JSON POSTs through BaseAsynClient.doPost.
 */
package com.dradenix.moweather.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dradenix.moweather.Gl;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.util.ResProvider;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.http.HttpUtil;
import com.dradenix.moweather.util.log.MojiLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class MojiAsynClient extends BaseAsynClient {

    /**
     * 获取天气数据
     */
    public static HttpUtil.RequestResult fetchWeatherDetail(int cityId, long timestamp) throws Exception {
        JSONObject jObject = new JSONObject();
        // Fixed at 1, so the loop builds a single city entry at index 0.
        int arrSize = 1;
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < arrSize; i++) {
            JSONObject item = new JSONObject();
            item.put("id", cityId);
            item.put("ts", 0);
            item.put("avatarId", Gl.getAvatarId());
            item.put("cr", 1);
            // This overwrites the 0 stored under "ts" above, so the request carries only the
            // caller's timestamp.
            item.put("ts", timestamp);
            jArray.put(i, item);
        }
        jObject.put("city", jArray);
        // Sends the cached festival and splash updateTime values, or 0 when nothing is cached.
        if (null != WeatherData.festivalData) {
            jObject.put("fst", WeatherData.festivalData.updateTime);
        } else {
            jObject.put("fst", 0);
        }
        if (null != WeatherData.splashData) {
            jObject.put("sst", WeatherData.splashData.updateTime);
        } else {
            jObject.put("sst", 0);
        }
        jObject.put("tu", ResProvider.getTemperatureUnitCode());
        jObject.put("wu", ResProvider.getSpeedUnitCode());
        jObject.put("lang", Util.getLangCode());
        
        HttpUtil.RequestResult result = null;
        
        try {
            result = HttpUtil.postJson("weather.weatherapp.example/weather/pb/detail", jObject);
            // Only an exact 200 returns early. Any other status, a null result or an exception
            // falls through to the fallback.
            if (result != null && result.statusCode == 200) {
                return result;
            }
        } catch (Exception e) {
            MojiLog.logException(tag, e);
        }
        
        // This call is not guarded, so its exception propagates, and its result is returned even
        // when it is null or not 200.
        result = HttpUtil.postJson("api.weatherapi.example/weather/pb/detail", jObject);
        
        return result;
    }
    
    /**
     * Uses the same primary-then-fallback sequence, but the caller builds the whole JSON body.
     */
    public static HttpUtil.RequestResult queryLocation(JSONObject jObject) throws Exception  {
        HttpUtil.RequestResult result = null;
        
        try {
            result = HttpUtil.postJson("lbs.weatherapp.example/location/json/query", jObject);
            if (result != null && result.statusCode == 200) {
                return result;
            }
        } catch (Exception e) {
            MojiLog.logException(tag, e);
        }
        
        result = HttpUtil.postJson("api.weatherapi.example/location/json/query", jObject);
        
        return result;
    }

    /**
     * 获取最新空气质量排名
     */
    public static void getAqiRank(Context context, JSONObject params, AsyncHttpResponseHandler handler) {
        // The domain ends with "/" and the path has no leading slash, because doPost concatenates
        // them.
        doPost(context, "http://weather.weatherapp.example/", "aqi/json/rank", params, handler);
    }

    /**
     * 获取指定城市最新空气质量
     */
    public static void getAqiDetail(Context context, JSONObject params, AsyncHttpResponseHandler handler) {
        doPost(context, "http://weather.weatherapp.example/", "aqi/json/detail", params, handler);
    }
    
    /**
     * 搜索城市
     */
    public static void searchCity(Context context, JSONObject params, AsyncHttpResponseHandler handler) {
        // The "sns/" segment sits in the domain argument, so the joined path is
        // sns/json/weather/city/search on the social host.
        doPost(context, "http://ugc.appsvc.example/sns/", "json/weather/city/search", params, handler);
    }

}
