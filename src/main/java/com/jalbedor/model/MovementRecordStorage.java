/*
 * Stores the app's records as JSON strings in one private SharedPreferences file, using Gson,
 * behind a lazily created single instance. Movement session summaries are held in an in-memory
 * list, which is read once in the constructor and rewritten as a whole after each change.
 * Contractions, checklist state, weight, checkups and diary entries are instead read from and
 * written to preferences on every call, always as entire lists. It also keeps the last-period date
 * as text and one serialized in-progress MovementSession for resuming.
 */
package com.jalbedor.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class MovementRecordStorage {
    private static final String PREF_NAME = "movement_records_prefs";
    private static final String KEY_MOVEMENT_RECORDS = "movement_records";
    private static final String KEY_CONTRACTION_RECORDS = "contraction_records";
    private static final String KEY_CHECKLIST_STATE = "checklist_state";
    private static final String KEY_WEIGHT_RECORDS = "weight_records";
    private static final String KEY_CHECKUP_RECORDS = "checkup_records";
    private static final String KEY_DIARY_RECORDS = "diary_records";
    /**
     * The stored key text differs from the constant's name; existing saved dates are read under
     * this text, so changing it loses them.
     */
    private static final String KEY_LAST_PERIOD_DATE = "last_selected_due_date";
    private static final String KEY_IN_PROGRESS_SESSION = "in_progress_session";

    private static MovementRecordStorage instance;
    private SharedPreferences prefs;
    private Gson gson;
    /**
     * Holds movement summaries, newest first, mirroring the JSON under KEY_MOVEMENT_RECORDS; each
     * change here is followed by saveCache.
     */
    private List<StoredMovementRecord> recordsCache;

    private MovementRecordStorage(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
        loadCache();
    }

    public static synchronized MovementRecordStorage getInstance(Context context) {
        if (instance == null) {
            instance = new MovementRecordStorage(context);
        }
        return instance;
    }

    private void loadCache() {
        String json = prefs.getString(KEY_MOVEMENT_RECORDS, "[]");
        // Asks Gson for a CopyOnWriteArrayList so that loops over the cache do not throw if a
        // record is added meanwhile. Gson returns null for an empty document, and an ArrayList
        // then replaces it.
        Type type = new TypeToken<CopyOnWriteArrayList<StoredMovementRecord>>() {}.getType();
        recordsCache = gson.fromJson(json, type);
        if (recordsCache == null) {
            recordsCache = new ArrayList<>();
        }
    }

    /**
     * Serializes the whole list on each call; apply writes it to disk in the background.
     */
    private void saveCache() {
        String json = gson.toJson(recordsCache);
        prefs.edit().putString(KEY_MOVEMENT_RECORDS, json).apply();
    }

    /**
     * Flattens a finished MovementSession into a StoredMovementRecord, using the session's own
     * date, duration and time strings, then persists it.
     */
    public void saveSession(MovementSession session) {
        StoredMovementRecord record = new StoredMovementRecord();
        record.id = session.id;
        record.date = session.getDateString();
        record.targetCount = session.targetCount;
        record.actualCount = session.actualCount;
        record.validCount = session.validCount;
        record.duration = session.getDuration();
        record.startTime = session.getStartTimeString();
        record.endTime = session.getEndTimeString();
        record.averageStrength = session.averageStrength;

        // Inserting at index 0 keeps the newest record first, an order that every query result
        // keeps.
        recordsCache.add(0, record);
        saveCache();
    }

    public List<StoredMovementRecord> getRecordsByMonth(int year, int month) {
        List<StoredMovementRecord> result = new ArrayList<>();
        // Zero-pads the month, so 3 becomes 03. A record matches when its date string starts with
        // year-month, so the month must use the same numbering as the stored dates.
        String yearMonth = String.format("%04d-%02d", year, month);

        for (StoredMovementRecord record : recordsCache) {
            if (record.date != null && record.date.startsWith(yearMonth)) {
                result.add(record);
            }
        }

        return result;
    }

    public List<StoredMovementRecord> getRecordsByDate(String date) {
        List<StoredMovementRecord> result = new ArrayList<>();

        for (StoredMovementRecord record : recordsCache) {
            // Calling equals on the argument makes a null date throw, while records whose date is
            // null simply never match.
            if (date.equals(record.date)) {
                result.add(record);
            }
        }

        return result;
    }

    public List<StoredMovementRecord> getAllRecords() {
        // Returns a copy of the list, so callers may add or remove entries without touching the
        // cache; the records in it are the same objects.
        return new ArrayList<>(recordsCache);
    }

    /**
     * Empties only the movement summaries; the other keys, including the in-progress session,
     * stay.
     */
    public void clearAll() {
        recordsCache.clear();
        saveCache();
    }

    public int getRecordCount() {
        return recordsCache.size();
    }

    /**
     * Keeps just the day in the default time zone, so loading it gives midnight of that day.
     */
    public void saveLastPeriodDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        prefs.edit().putString(KEY_LAST_PERIOD_DATE, sdf.format(date)).apply();
    }

    /**
     * Returns null when nothing was saved or the text can't be parsed; calculatePregnancyWeek in
     * DateUtils treats a null start as today.
     */
    public Date loadLastPeriodDate() {
        String dateStr = prefs.getString(KEY_LAST_PERIOD_DATE, "");
        if (dateStr == null || dateStr.isEmpty()) {
            return null;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return sdf.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like the other list savers below, this replaces the stored list wholesale, so callers save
     * the full edited list rather than single entries.
     */
    public void saveContractions(List<StoredContraction> contractions) {
        String json = gson.toJson(contractions);
        prefs.edit().putString(KEY_CONTRACTION_RECORDS, json).apply();
    }

    /**
     * Each call parses a fresh list, so changes to it are lost unless they are passed back to
     * saveContractions. Malformed stored text makes Gson throw here; only loadInProgressSession
     * catches parse errors.
     */
    public List<StoredContraction> loadContractions() {
        String json = prefs.getString(KEY_CONTRACTION_RECORDS, "[]");
        Type type = new TypeToken<List<StoredContraction>>() {}.getType();
        List<StoredContraction> contractions = gson.fromJson(json, type);
        return contractions != null ? contractions : new ArrayList<>();
    }

    /**
     * Only ids and checked flags are stored, not names or categories.
     */
    public void saveChecklist(List<StoredChecklistItem> items) {
        String json = gson.toJson(items);
        prefs.edit().putString(KEY_CHECKLIST_STATE, json).apply();
    }

    public List<StoredChecklistItem> loadChecklist() {
        String json = prefs.getString(KEY_CHECKLIST_STATE, "[]");
        Type type = new TypeToken<List<StoredChecklistItem>>() {}.getType();
        List<StoredChecklistItem> items = gson.fromJson(json, type);
        return items != null ? items : new ArrayList<>();
    }

    public void saveWeightRecords(List<StoredWeightRecord> records) {
        String json = gson.toJson(records);
        prefs.edit().putString(KEY_WEIGHT_RECORDS, json).apply();
    }

    public List<StoredWeightRecord> loadWeightRecords() {
        String json = prefs.getString(KEY_WEIGHT_RECORDS, "[]");
        Type type = new TypeToken<List<StoredWeightRecord>>() {}.getType();
        List<StoredWeightRecord> records = gson.fromJson(json, type);
        return records != null ? records : new ArrayList<>();
    }

    public void saveCheckupRecords(List<StoredCheckupRecord> records) {
        String json = gson.toJson(records);
        prefs.edit().putString(KEY_CHECKUP_RECORDS, json).apply();
    }

    public List<StoredCheckupRecord> loadCheckupRecords() {
        String json = prefs.getString(KEY_CHECKUP_RECORDS, "[]");
        Type type = new TypeToken<List<StoredCheckupRecord>>() {}.getType();
        List<StoredCheckupRecord> records = gson.fromJson(json, type);
        return records != null ? records : new ArrayList<>();
    }

    public void saveDiaryEntries(List<StoredDiaryEntry> entries) {
        String json = gson.toJson(entries);
        prefs.edit().putString(KEY_DIARY_RECORDS, json).apply();
    }

    public List<StoredDiaryEntry> loadDiaryEntries() {
        String json = prefs.getString(KEY_DIARY_RECORDS, "[]");
        Type type = new TypeToken<List<StoredDiaryEntry>>() {}.getType();
        List<StoredDiaryEntry> entries = gson.fromJson(json, type);
        return entries != null ? entries : new ArrayList<>();
    }

    /**
     * A null session deletes the key, the same as clearInProgressSession; otherwise Gson
     * serializes the session object by reflection.
     */
    public void saveInProgressSession(MovementSession session) {
        if (session == null) {
            prefs.edit().remove(KEY_IN_PROGRESS_SESSION).apply();
            return;
        }
        String json = gson.toJson(session);
        prefs.edit().putString(KEY_IN_PROGRESS_SESSION, json).apply();
    }

    /**
     * Null means there is no session to resume, whether none was saved or the stored text no
     * longer parses.
     */
    public MovementSession loadInProgressSession() {
        String json = prefs.getString(KEY_IN_PROGRESS_SESSION, null);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, MovementSession.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void clearInProgressSession() {
        prefs.edit().remove(KEY_IN_PROGRESS_SESSION).apply();
    }

    /**
     * Flat summary of one session; its times are kept as the strings the session produced.
     */
    public static class StoredMovementRecord {
        public String id;
        public String date;
        public int targetCount;
        public int actualCount;
        public int validCount;
        public int duration;
        public String startTime;
        public String endTime;
        public float averageStrength;
    }

    /**
     * Times here are strings, unlike the millisecond fields of Contraction.
     */
    public static class StoredContraction {
        public String id;
        public String startTime;
        public String endTime;
        public int interval;
    }

    public static class StoredChecklistItem {
        public String id;
        public boolean isChecked;
    }

    public static class StoredWeightRecord {
        public String id;
        public String date;
        public double weight;
        public String note;
    }

    public static class StoredCheckupRecord {
        public String id;
        public String date;
        public String title;
        public boolean isCompleted;
    }

    public static class StoredDiaryEntry {
        public String id;
        public String date;
        public String mood;
        public String content;
    }
}
