// Stands in for Remote Config's internal config container: a set of parameter values with the
// time they were fetched. toString() is its JSON form, as written to storage.
package configcache;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigSnapshot {
	/** The fetch time given to defaults, so they never read as a real fetch. */
	public static final Date DEFAULTS_FETCH_TIME = new Date(0L);

	public final JSONObject configs;
	public final Date fetchTime;
	public final JSONArray abtExperiments;
	public final JSONObject personalizationMetadata;
	public final long templateVersion;
	private final JSONObject json;

	public ConfigSnapshot(JSONObject configs, Date fetchTime, JSONArray abtExperiments,
			JSONObject personalizationMetadata, long templateVersion) throws JSONException {
		this.configs = configs;
		this.fetchTime = fetchTime;
		this.abtExperiments = abtExperiments;
		this.personalizationMetadata = personalizationMetadata;
		this.templateVersion = templateVersion;
		json = new JSONObject()
				.put("configs_key", configs)
				.put("fetch_time_key", fetchTime.getTime())
				.put("abt_experiments_key", abtExperiments)
				.put("personalization_metadata_key", personalizationMetadata)
				.put("template_version_number_key", templateVersion);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
