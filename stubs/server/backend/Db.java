package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend's data: tables of rows, each row a map of text fields. The seed file holds one row a line:
 * the table's name, then tab-separated field=value pairs; a value "now", "now-3d" or "now+2h" is that time in epoch ms.
 */
public class Db {
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();

	static Db load(File seed) throws IOException {
		Db db = new Db();
		long now = System.currentTimeMillis();
		for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] cells = line.split("\t");
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (int i = 1; i < cells.length; i++) {
				int eq = cells[i].indexOf('=');
				row.put(cells[i].substring(0, eq), time(cells[i].substring(eq + 1), now));
			}
			db.table(cells[0]).add(row);
		}
		return db;
	}

	private static String time(String v, long now) {
		if (!v.matches("now([+-]\\d+[dhm])?"))
			return v;
		if (v.equals("now"))
			return now + "";
		long n = Long.parseLong(v.substring(4, v.length() - 1)) * (v.charAt(3) == '-' ? -1 : 1);
		char unit = v.charAt(v.length() - 1);
		return now + n * (unit == 'd' ? 86400000L : unit == 'h' ? 3600000L : 60000L) + "";
	}

	public List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null)
			tables.put(name, t = new ArrayList<Map<String, Object>>());
		return t;
	}

	/** The rows whose fields hold the given values, given as field, value, field, value... */
	public List<Map<String, Object>> where(String table, String... fieldsAndValues) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			boolean match = true;
			for (int i = 0; i < fieldsAndValues.length; i += 2)
				match &= fieldsAndValues[i + 1].equals(row.get(fieldsAndValues[i]));
			if (match)
				found.add(row);
		}
		return found;
	}

	public Map<String, Object> find(String table, String... fieldsAndValues) {
		List<Map<String, Object>> found = where(table, fieldsAndValues);
		return found.isEmpty() ? null : found.get(0);
	}

	/** A field of the row whose key field holds the value; the text "null", as a JSON null arrives, when there is no such row. */
	public Object field(String table, String key, Object value, String field) {
		Map<String, Object> row = find(table, key, String.valueOf(value));
		return row == null ? "null" : row.get(field);
	}

	/** Adds a row, giving it the next number in its id field. */
	public Map<String, Object> insert(String table, String idField, Map<String, Object> row) {
		long max = 0;
		for (Map<String, Object> r : table(table))
			max = Math.max(max, Long.parseLong(String.valueOf(r.get(idField))));
		row.put(idField, String.valueOf(max + 1));
		table(table).add(row);
		return row;
	}

	/** A new row holding the given fields, given as field, value, field, value... */
	public static Map<String, Object> row(Object... fieldsAndValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < fieldsAndValues.length; i += 2)
			row.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
		return row;
	}

	/** A copy of a row with only the given fields (a field the row lacks is left out). */
	public static Map<String, Object> pick(Map<String, Object> row, String... fields) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>();
		for (String f : fields)
			if (row.containsKey(f))
				copy.put(f, row.get(f));
		return copy;
	}

	/** The distance in metres between two points given in degrees. */
	public static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
