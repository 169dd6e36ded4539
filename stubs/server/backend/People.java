package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Members: people nearby, profiles, search, follows and fans, private messages, and which phone numbers are members. */
class People {
	static void register(Backend b) {
		b.on("member/getLocationMember", r -> {
			double lat, lon;
			try {
				lat = Double.parseDouble(r.get("lat"));
				lon = Double.parseDouble(r.get("lon"));
			} catch (NumberFormatException e) {
				return Backend.fail("位置未知");
			}
			List<Map<String, Object>> near = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : b.db.where("member", "active", "Y")) {
				if (m.get("member_Id").equals(r.get("memberId")) || m.get("lat") == null || m.get("lat").equals(""))
					continue;
				Map<String, Object> p = Db.pick(m, Accounts.PUBLIC);
				p.put("distance", Db.metres(lat, lon, Double.parseDouble((String) m.get("lat")), Double.parseDouble((String) m.get("lon"))));
				near.add(p);
			}
			near.sort(Comparator.comparingDouble(p -> (Double) p.get("distance")));
			int size = r.get("pageSize").isEmpty() ? 10 : Integer.parseInt(r.get("pageSize"));
			int from = Math.min(near.size(), ((r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"))) - 1) * size);
			return Backend.ok(near.subList(from, Math.min(near.size(), from + size)));
		});
		b.on("member/getUserInfo", r -> {
			Map<String, Object> m = b.db.find("member", "member_Id", r.get("member_id"), "active", "Y");
			if (m == null)
				return Backend.fail("没有该用户");
			Map<String, Object> answer = Backend.ok(Db.pick(m, Accounts.PUBLIC));
			answer.put("isguanzhu", b.db.find("atten", "member_id", r.get("atten_member_id"), "atten_member_id", r.get("member_id")) != null ? "Y" : "N");
			return answer;
		});
		b.on("member/searchUser", r -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			String nick = r.get("member_Nick_Name").trim();
			for (Map<String, Object> m : b.db.where("member", "active", "Y"))
				if (!nick.isEmpty() && String.valueOf(m.get("member_Nick_Name")).contains(nick))
					found.add(Db.pick(m, Accounts.PUBLIC));
			return Backend.ok(found);
		});
		b.on("member/matchContacts", r -> {
			Map<String, Object> found = new LinkedHashMap<String, Object>();
			for (String phone : r.get("phones").split(",")) {
				if (phone.isEmpty())
					continue;
				String digits = phone.replaceAll("\\D", "");
				Map<String, Object> m = b.db.find("member", "member_Phone", digits.substring(Math.max(0, digits.length() - 11)), "active", "Y");
				found.put(phone, m == null ? "N" : Db.pick(m, "member_Id", "member_Nick_Name", "member_Avatar"));
			}
			return Backend.ok(found);
		});

		b.on("atten/insertAtten", r -> {
			String me = r.get("member_id"), other = r.get("atten_member_id");
			if (me.equals(other))
				return Backend.fail("不能关注自己");
			if (b.db.find("member", "member_Id", me, "active", "Y") == null || b.db.find("member", "member_Id", other, "active", "Y") == null)
				return Backend.fail("没有该用户");
			if (b.db.find("atten", "member_id", me, "atten_member_id", other) == null)
				b.db.table("atten").add(Db.row("member_id", me, "atten_member_id", other));
			return Backend.ok(null);
		});
		b.on("atten/deleteAtten", r -> {
			b.db.table("atten").removeAll(b.db.where("atten", "member_id", r.get("member_id"), "atten_member_id", r.get("atten_member_id")));
			return Backend.ok(null);
		});
		b.on("atten/getAtten", r -> Backend.ok(members(b, b.db.where("atten", "member_id", r.get("member_id")), "atten_member_id")));
		b.on("atten/getFin", r -> Backend.ok(members(b, b.db.where("atten", "atten_member_id", r.get("member_id")), "member_id")));

		b.on("personInfo/insertPersonInfo", r -> {
			String from = r.get("member_id"), to = r.get("to_id");
			if (from.equals(to) || r.get("context").isEmpty() || b.db.find("member", "member_Id", from, "active", "Y") == null
					|| b.db.find("member", "member_Id", to, "active", "Y") == null)
				return Backend.fail("发送失败");
			b.db.insert("pm", "id", Db.row("member_id", from, "to_id", to, "context", r.get("context"), "time", System.currentTimeMillis() + "", "read", "N"));
			return Backend.ok(null);
		});
		b.on("personInfo/getLisPersonInfo", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> pm : b.db.where("pm", "to_id", r.get("toId"))) {
				Map<String, Object> sx = Db.pick(pm, "id", "member_id", "to_id", "context");
				sx.put("membername", b.db.field("member", "member_Id", pm.get("member_id"), "member_Nick_Name"));
				sx.put("time", Long.parseLong((String) pm.get("time")));
				list.add(sx);
			}
			list.sort(Comparator.comparingLong(sx -> -(Long) sx.get("time")));
			return Backend.ok(list);
		});
		b.on("personInfo/updateOwnPersoninfo", r -> {
			for (Map<String, Object> pm : b.db.where("pm", "to_id", r.get("toId")))
				pm.put("read", "Y");
			return Backend.ok(null);
		});
		b.on("personInfo/deleteOnePersonInfo", r -> {
			List<Map<String, Object>> pm = b.db.where("pm", "id", r.get("id"));
			if (pm.isEmpty())
				return Backend.fail("没有该私信");
			b.db.table("pm").removeAll(pm);
			return Backend.ok(null);
		});
		b.on("personInfo/deleteOwnPersonInfo", r -> {
			b.db.table("pm").removeAll(b.db.where("pm", "to_id", r.get("toId")));
			return Backend.ok(null);
		});
	}

	/** The public fields of the members that the given rows name in the given field. */
	private static List<Map<String, Object>> members(Backend b, List<Map<String, Object>> rows, String field) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> m = b.db.find("member", "member_Id", (String) row.get(field), "active", "Y");
			if (m != null)
				list.add(Db.pick(m, Accounts.PUBLIC));
		}
		return list;
	}
}
