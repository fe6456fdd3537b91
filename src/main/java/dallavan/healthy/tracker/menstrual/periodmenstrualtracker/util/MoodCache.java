/*
 * Persists daily Mood records as one JSON array string under the preference key
 * AppConstants.EXTRA_LIST_MOODS_CACHED. loadMoods parses that string, saveMoods rebuilds it by
 * hand, and saveMood reads, merges and writes the whole list, so every change reparses and
 * rewrites all entries. findMoodByDate searches a freshly loaded list, and getMoodResId maps a
 * displayed label back to its string resource id.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import android.content.Context;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.Mood;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoodCache {
	
	private static final String TAG = MoodCache.class.getSimpleName();

	private static final String KEY_DATE_IN_LONG = "dateInLong";
	private static final String KEY_FLOW = "flow";
	private static final String KEY_SYMPTOMS = "symptoms";
	private static final String KEY_INTERCOURSE = "intercourse";
	private static final String KEY_MOODS = "moods";
	private static final String KEY_TEMPERATURE = "temperature";
	private static final String KEY_SLEEP = "sleep";
	private static final String KEY_WEIGHT = "weight";
	private static final String KEY_WATER = "water";
	

	/**
	 * Returns an empty list when nothing is stored; on a parse error it prints the trace and
	 * returns only the entries read before the bad one.
	 */
	public static List<Mood> loadMoods() {


		List<Mood> cached = new ArrayList<>();
		String str = PrefsManager.getInstance().getString(AppConstants.EXTRA_LIST_MOODS_CACHED, null);
		if(str != null) {
			try {
				JSONArray jsonArray = new JSONArray(str);
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject o =  jsonArray.getJSONObject(i);
					
					String dateInLong = o.getString(KEY_DATE_IN_LONG);
					// saveMoods stores these ints as quoted digits, and getInt still reads them
					// because org.json converts numeric strings.
					int flow = o.getInt(KEY_FLOW);
					int symptoms = o.getInt(KEY_SYMPTOMS);
					int intercourse = o.getInt(KEY_INTERCOURSE);
					int moods = o.getInt(KEY_MOODS);
					// Optional text fields go through AppUtils.getJsonString, while the int fields
					// use getInt, which throws when a key is missing and so ends the load.
					String temperature = AppUtils.getJsonString(o, KEY_TEMPERATURE);
					int sleep = o.getInt(KEY_SLEEP);
					String weight = AppUtils.getJsonString(o, KEY_WEIGHT);
					String water  = AppUtils.getJsonString(o, KEY_WATER);
					
					Mood mood = new Mood();
					mood.date = dateInLong;
					mood.flow = flow;
					mood.symptoms = symptoms;
					mood.intercourse = intercourse;
					mood.moods = moods;
					mood.temperature = temperature;
					mood.sleep = sleep;
					mood.weight = weight;
					mood.water = water;
					
					cached.add(mood);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return cached;
	}


	/**
	 * Writes keys in a fixed order, but loadMoods reads them by name; an empty list is stored as
	 * [].
	 */
	public static void saveMoods(List<Mood> cached) {
		
		StringBuilder jsonArray = new StringBuilder();
        jsonArray.append("[");
        
        for(int i = 0; i < cached.size(); i++) {
        	Mood mood = cached.get(i);
    
        	jsonArray.append("{");
           
            // String.valueOf turns a null date into the text null, which loads back as that
            // four-letter string rather than as null.
            jsonArray.append("\"" + KEY_DATE_IN_LONG + "\":" + JSONObject.quote(String.valueOf(mood.date)));
            jsonArray.append(",");
            
            jsonArray.append("\"" + KEY_FLOW + "\":\"" + mood.flow + "\"");
            jsonArray.append(",");
            
            jsonArray.append("\"" + KEY_SYMPTOMS+ "\":\"" + mood.symptoms + "\"");
            jsonArray.append(",");

            jsonArray.append("\"" + KEY_INTERCOURSE+ "\":\"" + mood.intercourse + "\"");
            jsonArray.append(",");
            
            jsonArray.append("\"" + KEY_MOODS+ "\":\"" + mood.moods + "\"");
            jsonArray.append(",");
            
            // A null field is written as JSON null and loads back as null. quote escapes quotes
            // and backslashes.
            jsonArray.append("\"" + KEY_TEMPERATURE+ "\":" + AppUtils.toJsonValue(mood.temperature));
            jsonArray.append(",");
            
            jsonArray.append("\"" + KEY_SLEEP+ "\":\"" + mood.sleep + "\"");
            jsonArray.append(",");
            
            jsonArray.append("\"" + KEY_WEIGHT+ "\":" + AppUtils.toJsonValue(mood.weight));
            jsonArray.append(",");
            
            jsonArray.append("\"" + KEY_WATER+ "\":" + AppUtils.toJsonValue(mood.water));
            
            jsonArray.append("}");
            
            // Commas go only between objects, because a trailing comma would not parse back in
            // loadMoods.
            if(i < cached.size() - 1)
            	jsonArray.append(",");
            
           
        }
        jsonArray.append("]");
        
        // Replaces the whole stored array in one write.
        PrefsManager.getInstance().setString(AppConstants.EXTRA_LIST_MOODS_CACHED, jsonArray.toString());
	}


	/**
	 * Reloads from preferences, so it logs what was actually stored rather than the caller's list.
	 */
	public static void logMoods(boolean on) {
		
		
		if(on) {
            List<Mood> list = loadMoods();

            Logger.debug(TAG, "SIZE MOODS=" + list.size());

            for(int i = 0; i < list.size(); i++) {

                Logger.debug(TAG, "Mood " + i + "  *** " +  list.get(i).toString());

                }
		}
	}

	/**
	 * Each stored entry that Mood.equals matches is replaced in place by m.merge(mood); the new
	 * mood is appended at the end only when nothing matches.
	 */
	public static void saveMood(Mood mood) {
		
		Logger.debug(TAG, "**** cached=" + mood);
		
		List<Mood> list = loadMoods();

		ArrayList<Mood> updated = new ArrayList<>();

		boolean done = false;
		
		for(int i = 0; i < list.size(); i++) {

			Mood m = list.get(i);
			Logger.debug(TAG, "**** item " + i + ": " + m);
			
			if(m.equals(mood)) {
				done = true;
				Logger.debug(TAG, "**** update " + i);
				updated.add(m.merge(mood));
			}
			else {
				
				updated.add(m);
			}
			
		}
		
		// Example: stored [A, B] and a mood equal to B gives [A, B merged with it]; a mood equal
		// to neither gives [A, B, mood].
		if(!done) 
			updated.add(mood);

		saveMoods(updated);

		// Dumps the full stored list to the debug log after every save.
		logMoods(true);

	}
	
	/**
	 * Returns the first entry whose date string equals the argument exactly, or null when none
	 * does, so callers must pass the same text form that was saved.
	 */
	public static Mood findMoodByDate(String date) {
		
		Mood found = null;
		
		List<Mood> list = loadMoods();

		for(int i = 0; i < list.size(); i++) {

			Mood m = list.get(i);
			
			Logger.debug(TAG, "cmp1=" + m.date + " " + date);
			
			if(m.date.equals(date)) {
				found = m;
				break;
			}
			
		}

		return found;
	}
	
	/**
	 * Compares str with each label resolved in the context's current locale and returns the first
	 * matching resource id, or -1 when nothing matches; str must not be null.
	 */
	public static int getMoodResId(Context ctx, String str) {
		
		int id = -1;
		
		// Fetched only for the debug line below.
		String none = ctx.getString(R.string.none);
		
		Logger.debug(TAG, "test string=" + none);
		
		if(str.equals(ctx.getString(R.string.none)))
			id = R.string.none;
		else  if(str.equals(ctx.getString(R.string.little)))
			id = R.string.little;
		else  if(str.equals(ctx.getString(R.string.normal)))
			id = R.string.normal;
		else  if(str.equals(ctx.getString(R.string.very_much)))
			id = R.string.very_much;
		else  if(str.equals(ctx.getString(R.string.withdrawal)))
			id = R.string.withdrawal;
		else  if(str.equals(ctx.getString(R.string.high_sex_drive)))
			id = R.string.high_sex_drive;
		else  if(str.equals(ctx.getString(R.string.text_protected)))
			id = R.string.text_protected;
		else  if(str.equals(ctx.getString(R.string.unprotected)))
			id = R.string.unprotected;
		else  if(str.equals(ctx.getString(R.string.happy)))
			id = R.string.happy;
		else  if(str.equals(ctx.getString(R.string.frisky)))
			id = R.string.frisky;
		else  if(str.equals(ctx.getString(R.string.angry)))
			id = R.string.angry;
		else  if(str.equals(ctx.getString(R.string.sleep_1)))
			id = R.string.sleep_1;
		else  if(str.equals(ctx.getString(R.string.sleep_2)))
			id = R.string.sleep_2;
		else  if(str.equals(ctx.getString(R.string.sleep_3)))
			id = R.string.sleep_3;
		else  if(str.equals(ctx.getString(R.string.more)))
			id = R.string.more;
		else  if(str.equals(ctx.getString(R.string.everything_is_fine)))
			id = R.string.everything_is_fine;
		else  if(str.equals(ctx.getString(R.string.cramps)))
			id = R.string.cramps;
		else  if(str.equals(ctx.getString(R.string.tender_breasts)))
			id = R.string.tender_breasts;
		else  if(str.equals(ctx.getString(R.string.headache)))
			id = R.string.headache;
		else  if(str.equals(ctx.getString(R.string.cravings)))
			id = R.string.cravings;
		else  if(str.equals(ctx.getString(R.string.insomnia)))
			id = R.string.insomnia;
		else  if(str.equals(ctx.getString(R.string.acne)))
			id = R.string.acne;
		else  if(str.equals(ctx.getString(R.string.diarrhea)))
			id = R.string.diarrhea;
		else  if(str.equals(ctx.getString(R.string.constipation)))
			id = R.string.constipation;
		else  if(str.equals(ctx.getString(R.string.ovulation)))
			id = R.string.ovulation;
		else  if(str.equals(ctx.getString(R.string.backache)))
			id = R.string.backache;
		else  if(str.equals(ctx.getString(R.string.nausea)))
			id = R.string.nausea;
		else  if(str.equals(ctx.getString(R.string.fatigue)))
			id = R.string.fatigue;
		else  if(str.equals(ctx.getString(R.string.bloating)))
			id = R.string.bloating;
		else  if(str.equals(ctx.getString(R.string.temperature)))
			id = R.string.temperature;
		else  if(str.equals(ctx.getString(R.string.water)))
			id = R.string.water;
		else  if(str.equals(ctx.getString(R.string.weight)))
			id = R.string.weight;
		
		return id;
			
		
	}
	

}
