package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The city's areas and the two-level categories. */
class Catalog {
	static final String CITY = "0128";

	static void register(Backend b) {
		b.on("area/findSubArea", r -> {
			String sup = r.get("supAreaCode").isEmpty() ? CITY : r.get("supAreaCode");
			List<Object> areas = new ArrayList<Object>();
			for (Map<String, Object> a : b.db.where("area", "supAreaCode", sup))
				areas.add(Db.pick(a, "areaCode", "areaName"));
			Map<String, Object> answer = Backend.ok(null);
			answer.put("areaList", areas);
			return answer;
		});
		b.on("category/findServiceCategoryOfCity", r -> {
			List<Object> services = new ArrayList<Object>();
			for (Map<String, Object> t : b.db.table("type")) {
				services.add(Db.row("label_id", "-1", "label_name", "全部" + t.get("uplabel_name"), "uplabel_id", t.get("uplabel_id")));
				services.addAll(b.db.where("service", "uplabel_id", (String) t.get("uplabel_id")));
			}
			Map<String, Object> answer = Backend.ok(null);
			answer.put("typeList", b.db.table("type"));
			answer.put("serviceList", services);
			return answer;
		});
	}
}
