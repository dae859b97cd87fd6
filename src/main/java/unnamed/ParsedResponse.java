package unnamed;

/**
 * A city's forecast (record type 15): one row of texts per forecast line.
 */
public final class ParsedResponse extends Record {

	public String city;
	public String[][] weatherData;

	/**
	 * The city is the id, so two forecasts for one city share an id.
	 */
	public final String getId() {
		return city;
	}

	public final String getCity() {
		return city;
	}

	public final String[][] getWeatherData() {
		return weatherData;
	}
}
