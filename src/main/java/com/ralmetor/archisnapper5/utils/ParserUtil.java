/*
 * Extracts a checklist item id from a server URL and formats weather data into a single display
 * line.
 */
package com.ralmetor.archisnapper5.utils;

import com.ralmetor.archisnapper5.data.models.WeatherModel;

import timber.log.Timber;

public class ParserUtil {


    /**
     * Returns the integer between "checklist_items/" and the first "?", so
     * ".../checklist_items/42?x=1" gives 42. Returns null when url is null, the marker is absent,
     * no "?" followed by more text comes after it, or the segment is not an integer.
     */
    public static Integer getCheckListServerIdFromUrl(String url){
        if(url == null){
            return null;
        }
        Integer serverIDItem = null;

        String[] param = url.split("checklist_items/");

        if(param.length > 1){
            String[] paramId = param[1].split("\\?");

            if(paramId.length > 1){
                try {
                    serverIDItem = Integer.parseInt(paramId[0]);
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }

        return serverIDItem;
    }

    /**
     * Example: "light rain, 12.5 degrees, wind speed: 3.1 m/s". The description and its comma are
     * omitted when the weather list is empty, and speedUnit is appended as given without
     * converting the speed.
     */
    public static String getStringWeather(WeatherModel weatherModel, String speedUnit){

        StringBuilder sb = new StringBuilder();

        if(weatherModel.getWeather().size() > 0){
            sb.append(weatherModel.getWeather().get(0).getDescription());
            sb.append(", ");
        }

        sb.append(weatherModel.getMain().getTemp());
        sb.append(" ");
        sb.append("degrees");
        sb.append(", ");
        sb.append("wind speed: ");
        sb.append(weatherModel.getWind().getSpeed());
        sb.append(" ");
        sb.append(speedUnit);

        return sb.toString();
    }
}
