/*
 * Sends two weather requests through the client that WeatherServiceGenerator builds, answered by
 * LocalServer, and formats each reply with ParserUtil.getStringWeather. Each pair of coordinates
 * selects a different station, and the units argument selects metric or imperial figures.
 */
package com.ralmetor.archisnapper5.data.network;

import static org.junit.Assert.assertEquals;

import com.ralmetor.archisnapper5.data.models.WeatherModel;
import com.ralmetor.archisnapper5.utils.ParserUtil;
import com.ralmetor.stubserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The report editor's weather request, answered by the weather stand-in from its nearest station. */
@RunWith(RobolectricTestRunner.class)
public class WeatherServiceGeneratorTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void theNearestStationAnswersInTheRequestedUnits() {
        Client weather = new WeatherServiceGenerator().createService(Client.class);

        // blockingGet waits for the single reply. The second argument of getStringWeather supplies
        // the speed unit shown in the text.
        WeatherModel metric = weather.getWeather(52.4f, 4.9f, "YOUR_WEATHER_API_KEY", "metric").blockingGet();
        assertEquals("light rain, 12.5 degrees, wind speed: 4.2 m/s", ParserUtil.getStringWeather(metric, "m/s"));

        WeatherModel imperial = weather.getWeather(50.8f, -1.1f, "YOUR_WEATHER_API_KEY", "imperial").blockingGet();
        assertEquals("overcast clouds, 48.2 degrees, wind speed: 16.78 m/h", ParserUtil.getStringWeather(imperial, "m/h"));
    }
}
