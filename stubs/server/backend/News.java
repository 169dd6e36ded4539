package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Merchant accounts (user), the members following them (follow), their news, and which news each member has read (newsread). */
class News {
	static final String[] USER = { "user_Id", "user_Name", "user_Phone", "user_adver", "user_xinlang", "user_tx" };
	static final long WEEK = 7 * 86400000L;

	static void register(Backend b) {
		b.on("user/getAllListUserByMember", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : b.db.where("follow", "member_id", r.get("memberId"))) {
				Map<String, Object> u = b.db.find("user", "user_Id", (String) f.get("user_id"));
				if (u == null)
					continue;
				int unread = 0;
				for (Map<String, Object> n : b.db.where("news", "user_Id", (String) u.get("user_Id")))
					if (b.db.find("newsread", "member_id", r.get("memberId"), "id", (String) n.get("id")) == null)
						unread++;
				Map<String, Object> row = Db.pick(u, USER);
				row.put("isRead", unread > 0 ? "Y" : "N");
				row.put("noreadCount", unread + "");
				list.add(row);
			}
			return Backend.ok(list);
		});
		b.on("user/getOneUserEntity", r -> {
			Map<String, Object> u = b.db.find("user", "user_Id", r.get("userId"));
			if (u == null)
				return Backend.fail("没有该商家");
			Map<String, Object> one = Db.pick(u, USER);
			one.put("user_comment", u.get("user_comment"));
			one.put("count", b.db.where("follow", "user_id", r.get("userId")).size());
			Map<String, Object> answer = Backend.ok(one);
			answer.put("isguanzhu", b.db.find("follow", "member_id", r.get("memberId"), "user_id", r.get("userId")) != null ? "Y" : "N");
			return answer;
		});
		b.on("user/insertMemberToUser", r -> {
			String member = r.get("member_id"), user = r.get("user_id");
			if (b.db.find("member", "member_Id", member) == null || b.db.find("user", "user_Id", user) == null)
				return Backend.fail("关注失败");
			if (b.db.find("follow", "member_id", member, "user_id", user) != null)
				return Backend.fail("已关注");
			b.db.table("follow").add(Db.row("member_id", member, "user_id", user));
			return Backend.ok(null);
		});
		b.on("user/deleteMemerbToUser", r -> {
			boolean removed = b.db.table("follow").removeAll(b.db.where("follow", "member_id", r.get("member_id"), "user_id", r.get("user_id")));
			return removed ? Backend.ok(null) : Backend.fail("没有关注");
		});
		b.on("news/getListUserNewsEntityByUserId", r -> {
			long since = r.get("type").equals("week") ? System.currentTimeMillis() - WEEK : 0;
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : b.db.where("news", "user_Id", r.get("userId")))
				if (Long.parseLong((String) n.get("time")) >= since) {
					Map<String, Object> item = Db.pick(n, "id", "title", "description", "imgurl");
					item.put("time", Long.parseLong((String) n.get("time")));
					list.add(item);
				}
			list.sort((x, y) -> Long.compare((Long) y.get("time"), (Long) x.get("time")));
			return Backend.ok(list);
		});
		b.on("news/updateNewsStatusByMemberIdAndUserId", r -> {
			String member = r.get("memberId");
			for (Map<String, Object> n : b.db.where("news", "user_Id", r.get("userId")))
				if (b.db.find("newsread", "member_id", member, "id", (String) n.get("id")) == null)
					b.db.table("newsread").add(Db.row("member_id", member, "id", n.get("id")));
			return Backend.ok(null);
		});
		b.on("news/getUserNewsHtml", r -> {
			Map<String, Object> n = b.db.find("news", "id", r.get("id"));
			if (n == null)
				return "<html><body><p>没有该消息</p></body></html>";
			return "<html><head><meta charset=\"UTF-8\"><title>" + n.get("title") + "</title></head><body><h3>" + n.get("title")
					+ "</h3><img src=\"" + n.get("imgurl") + "\" width=\"100%\"><p>" + n.get("description") + "</p></body></html>";
		});
	}
}
