package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The circle: posts (post) with their pictures (postimg), the feed comments (comment rows with newcirl_id, made through addDP)
 * and the inline comments and replies (ncomment). An ncomment to another member is a message to that member: read=N until he
 * opens his list, cleared=Y once he empties it (the comment stays on the post).
 */
class Circle {
	static final int PAGE = 10;

	static void register(Backend b) {
		b.on("newCirl/tjqz", r -> {
			Map<String, Object> p = b.db.insert("post", "newcirl_id", Db.row("member_id", r.get("member_id"), "newcirl_context",
					r.get("newcirl_context"), "newcirl_date", System.currentTimeMillis() + "", "isimage", r.get("isimage")));
			Map<String, Object> answer = Backend.ok(null);
			answer.put("maxResult", p.get("newcirl_id"));
			return answer;
		});
		b.on("newCirl/tjqztp", r -> {
			byte[] file = r.files.get("file");
			if (b.db.find("post", "newcirl_id", r.get("newCirlId")) == null || file == null)
				return Backend.fail("上传失败");
			b.db.table("postimg").add(Db.row("newcirl_id", r.get("newCirlId"), "newcirl_image", b.keepUpload(file)));
			return Backend.ok(null);
		});
		b.on("newCirl/getnewCirlce", r -> {
			List<Object> posts = new ArrayList<Object>();
			for (Map<String, Object> p : page(b, r.get("page"))) {
				Map<String, Object> post = author(b, p);
				post.put("commentcount", b.db.where("comment", "newcirl_id", (String) p.get("newcirl_id")).size());
				post.put("isimage", p.get("isimage"));
				posts.add(post);
			}
			return Backend.ok(posts);
		});
		b.on("newCirl/getnewCircleInfo", r -> {
			if (b.db.find("post", "newcirl_id", r.get("newcirl_id")) == null)
				return Backend.fail("没有该圈子");
			List<Map<String, Object>> comments = b.db.where("comment", "newcirl_id", r.get("newcirl_id"));
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> c : comments) {
				list.add(Db.row("comment_Date", Long.valueOf((String) c.get("comment_Date")), "comment_Content", c.get("comment_Content"),
						"memberName", b.db.field("member", "member_Id", c.get("member_Id"), "member_Nick_Name"), "memberimage",
						b.db.field("member", "member_Id", c.get("member_Id"), "member_Avatar")));
			}
			return Backend.ok(Db.row("commentcount", comments.size() + "", "listNewCirlImage", images(b, r.get("newcirl_id")), "listComment", list));
		});
		b.on("newCirl/queryNewCircle", r -> {
			List<Object> posts = new ArrayList<Object>();
			for (Map<String, Object> p : page(b, r.get("page")))
				posts.add(full(b, p));
			return Backend.ok(posts);
		});
		b.on("newCirl/getCircleInfo", r -> {
			Map<String, Object> p = b.db.find("post", "newcirl_id", r.get("newcirl_id"));
			return p == null ? Backend.fail("没有该圈子") : Backend.ok(full(b, p));
		});
		b.on("newCirl/addNewComment", r -> {
			if (b.db.find("post", "newcirl_id", r.get("newcirl_id")) == null || b.db.find("member", "member_Id", r.get("member_id")) == null)
				return Backend.fail("评论失败");
			Map<String, Object> c = b.db.insert("ncomment", "id", Db.row("newcirl_id", r.get("newcirl_id"), "member_id", r.get("member_id"),
					"member_name", r.get("member_name"), "to_id", r.get("to_id"), "to_name", r.get("to_name"), "context", r.get("context"),
					"mess_date", System.currentTimeMillis() + "", "read", r.get("to_id").equals(r.get("member_id")) ? "Y" : "N"));
			Map<String, Object> answer = Backend.ok(null);
			answer.put("newCirlcommentId", c.get("id"));
			return answer;
		});
		b.on("newCirl/getUnRead", r -> {
			List<Map<String, Object>> unread = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : messages(b, r.get("member_id")))
				if ("N".equals(c.get("read")))
					unread.add(c);
			Map<String, Object> answer = Backend.ok(null);
			answer.put("count", unread.size() + "");
			answer.put("memberUrl", unread.isEmpty() ? "null" : b.db.field("member", "member_Id", unread.get(0).get("member_id"), "member_Avatar"));
			return answer;
		});
		b.on("newCirl/getAllMessage", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> c : messages(b, r.get("member_id"))) {
				Map<String, Object> m = comment(c);
				m.put("memberUrl", b.db.field("member", "member_Id", c.get("member_id"), "member_Avatar"));
				m.put("listNewCirlImage", images(b, (String) c.get("newcirl_id")));
				list.add(m);
			}
			return Backend.ok(list);
		});
		b.on("newCirl/readAll", r -> {
			for (Map<String, Object> c : messages(b, r.get("member_id")))
				c.put("read", "Y");
			return Backend.ok(null);
		});
		b.on("newCirl/clearALL", r -> {
			for (Map<String, Object> c : messages(b, r.get("member_id")))
				c.put("cleared", "Y");
			return Backend.ok(null);
		});
	}

	/** One page (from 1) of the posts, newest first. */
	private static List<Map<String, Object>> page(Backend b, String page) {
		List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>(b.db.table("post"));
		posts.sort(Comparator.comparing((Map<String, Object> p) -> Long.valueOf((String) p.get("newcirl_date"))).reversed());
		int from = Math.max(0, (page.matches("\\d+") ? Integer.parseInt(page) - 1 : 0) * PAGE);
		return posts.subList(Math.min(from, posts.size()), Math.min(from + PAGE, posts.size()));
	}

	/** A post's own fields with its author's name and avatar ("null" where he has none). */
	private static Map<String, Object> author(Backend b, Map<String, Object> p) {
		Map<String, Object> post = Db.pick(p, "newcirl_id", "member_id", "newcirl_context");
		post.put("memberName", b.db.field("member", "member_Id", p.get("member_id"), "member_Nick_Name"));
		post.put("memberimage", b.db.field("member", "member_Id", p.get("member_id"), "member_Avatar"));
		post.put("newcirl_date", Long.valueOf((String) p.get("newcirl_date")));
		return post;
	}

	/** A post with its inline comments, oldest first, and its pictures. */
	private static Map<String, Object> full(Backend b, Map<String, Object> p) {
		Map<String, Object> post = author(b, p);
		List<Object> comments = new ArrayList<Object>();
		for (Map<String, Object> c : b.db.where("ncomment", "newcirl_id", (String) p.get("newcirl_id")))
			comments.add(comment(c));
		comments.sort(Comparator.comparing(c -> (Long) ((Map<?, ?>) c).get("mess_date")));
		post.put("commentcount", comments.size());
		post.put("listNewCirlComment", comments);
		post.put("listNewCirlImage", images(b, (String) p.get("newcirl_id")));
		return post;
	}

	private static Map<String, Object> comment(Map<String, Object> c) {
		Map<String, Object> m = Db.pick(c, "id", "newcirl_id", "member_id", "member_name", "to_id", "to_name", "context");
		m.put("mess_date", Long.valueOf((String) c.get("mess_date")));
		return m;
	}

	private static List<Object> images(Backend b, String post) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> i : b.db.where("postimg", "newcirl_id", post))
			list.add(Db.pick(i, "newcirl_image"));
		return list;
	}

	/** The comments and replies others sent to a member and he has not cleared, newest first. */
	private static List<Map<String, Object>> messages(Backend b, String member) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : b.db.where("ncomment", "to_id", member))
			if (!member.equals(c.get("member_id")) && !"Y".equals(c.get("cleared")))
				list.add(c);
		list.sort(Comparator.comparing((Map<String, Object> c) -> Long.valueOf((String) c.get("mess_date"))).reversed());
		return list;
	}
}
