/*
 * Answers province, city and area lookups from a bundled SQLite file, opened read-only under the
 * app's files directory. The public methods build SQL with ? placeholders and pass codes in as
 * arguments. query opens the database, copies every row into string arrays, and closes both cursor
 * and database before returning, so no handle outlives a call. A lookup that expects a single row
 * returns null when nothing matches, while the list methods return an empty list.
 */
package com.landedex.group.ui.place;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads place_v5.db, which MainActivity copies from the assets to getFilesDir().
 * Tables: province(code, name), city(code, name, province_code), area(code, name, city_code);
 * codes are 6-digit GB/T 2260 codes kept as text.
 */
public class PlaceRepository {
    private File dbFile;

    public PlaceRepository(Context context) {
        // Only the path is fixed here. The file is opened on every query, so it must exist before
        // the first lookup, or openDatabase throws.
        dbFile = new File(context.getFilesDir(), "place_v5.db");
    }

    public List<SearchComPlace> getProvinceList() {
        return queryPlaces("SELECT code, name FROM province ORDER BY code");
    }

    public List<SearchComPlace> getCityList(String provinceId) {
        return queryPlaces("SELECT code, name FROM city WHERE province_code = ? ORDER BY code", provinceId);
    }

    public List<SearchComPlace> getAreaList(String cityId) {
        return queryPlaces("SELECT code, name FROM area WHERE city_code = ? ORDER BY code", cityId);
    }

    public String getProvinceCode(String cityId) {
        List<String[]> rows = query("SELECT province_code FROM city WHERE code = ?", cityId);
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    public String getProvinceName(String provinceCode) {
        List<String[]> rows = query("SELECT name FROM province WHERE code = ?", provinceCode);
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    public SearchComPlaceResult getAreaResult(String areaId) {
        // Joins the area to its city and the city to its province, so one area code yields all
        // three names. An area whose city or province row is missing yields no row, and the method
        // then returns null.
        List<String[]> rows = query("SELECT p.name, c.name, a.name FROM area a"
                + " JOIN city c ON a.city_code = c.code JOIN province p ON c.province_code = p.code"
                + " WHERE a.code = ?", areaId);
        if (rows.isEmpty()) {
            return null;
        }
        String[] row = rows.get(0);
        return new SearchComPlaceResult(row[0], row[1], row[2]);
    }

    private List<SearchComPlace> queryPlaces(String sql, String... args) {
        List<SearchComPlace> places = new ArrayList<>();
        for (String[] row : query(sql, args)) {
            // Expects the SQL to select the code first and the name second.
            places.add(new SearchComPlace(row[0], row[1]));
        }
        return places;
    }

    private List<String[]> query(String sql, String... args) {
        List<String[]> rows = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor cursor = db.rawQuery(sql, args);
            try {
                while (cursor.moveToNext()) {
                    String[] row = new String[cursor.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = cursor.getString(i);
                    }
                    rows.add(row);
                }
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
        return rows;
    }
}
