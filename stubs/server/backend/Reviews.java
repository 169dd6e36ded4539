package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Reviews of merchants, and comments on circle posts (both come through addDP); the photos members upload of merchants. */
class Reviews {
	static void register(Backend b) {
		b.on("comment/addDP", r -> {
			Map<String, Object> c = Db.row("member_Id", r.get("member_Id"), "comment_Content", r.get("comment_Content"), "comment_Date",
					System.currentTimeMillis() + "");
			if (!r.get("newcirl_id").isEmpty()) {
				if (b.db.find("post", "newcirl_id", r.get("newcirl_id")) == null)
					return Backend.fail("没有该圈子");
				c.put("newcirl_id", r.get("newcirl_id"));
			} else {
				if (b.db.find("goods", "goods_id", r.get("goods_Id")) == null || b.db.find("member", "member_Id", r.get("member_Id")) == null)
					return Backend.fail("点评失败");
				c.put("goods_Id", r.get("goods_Id"));
				c.put("comment_code", r.get("comment_code"));
				c.put("comment_price", r.get("comment_price").trim().isEmpty() ? "0" : r.get("comment_price").trim());
			}
			b.db.insert("comment", "comment_Id", c);
			return Backend.ok(null);
		});
		b.on("comment/findCommentEntity", r -> Backend.ok(reviews(b, b.db.where("comment", "goods_Id", r.get("goods_id")))));
		b.on("comment/findCommentByMemberId", r -> {
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : b.db.where("comment", "member_Id", r.get("member_id")))
				if (c.get("goods_Id") != null)
					mine.add(c);
			return reviews(b, mine);
		});
		b.on("comment/deleteUserDP", r -> {
			Map<String, Object> c = b.db.find("comment", "comment_Id", r.get("comment_id"));
			if (c == null || c.get("goods_Id") == null)
				return Backend.fail("没有该点评");
			b.db.table("comment").remove(c);
			return Backend.ok(null);
		});

		b.on("goods/addPicMerchan", r -> {
			byte[] file = r.files.get("file");
			if (file == null || b.db.find("goods", "goods_id", r.get("goods_id")) == null)
				return Backend.fail("上传失败");
			b.db.insert("pic", "id", Db.row("goods_id", r.get("goods_id"), "member_id", r.get("member_id"), "pic_url", b.keepUpload(file)));
			return Backend.status("200", "上传成功");
		});
		b.on("goods/getMerchanImg", r -> Backend.ok(pictures(b, b.db.where("pic", "goods_id", r.get("goods_id")))));
		b.on("goods/getMemberImg", r -> Backend.ok(pictures(b, b.db.where("pic", "member_id", r.get("member_id")))));
	}

	/** Reviews as the app reads them, newest first: the merchant's name, the writer's nick and avatar ("null" when unknown). */
	static List<Object> reviews(Backend b, List<Map<String, Object>> rows) {
		List<Object> list = new ArrayList<Object>();
		rows.sort(Comparator.comparingDouble(c -> -Merchants.num(c.get("comment_Date"))));
		for (Map<String, Object> c : rows) {
			Map<String, Object> e = Db.pick(c, "comment_Id", "member_Id", "goods_Id", "comment_Content");
			e.put("goods_name", b.db.field("goods", "goods_id", c.get("goods_Id"), "goods_Name"));
			e.put("comment_Date", (long) Merchants.num(c.get("comment_Date")));
			e.put("comment_code", Merchants.num(c.get("comment_code")));
			e.put("comment_price", Merchants.num(c.get("comment_price")));
			e.put("memberName", b.db.field("member", "member_Id", c.get("member_Id"), "member_Nick_Name"));
			e.put("memberimage", b.db.field("member", "member_Id", c.get("member_Id"), "member_Avatar"));
			list.add(e);
		}
		return list;
	}

	/** Photos as the app reads them: the uploader's nick and the name of the merchant's account, each "null" when unknown. */
	private static List<Object> pictures(Backend b, List<Map<String, Object>> pics) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> p : pics) {
			Object user = b.db.field("goods", "goods_id", p.get("goods_id"), "user_Id");
			list.add(Db.row("pic_url", p.get("pic_url"), "membername", b.db.field("member", "member_Id", p.get("member_id"), "member_Nick_Name"),
					"username", b.db.field("user", "user_Id", user, "user_Name")));
		}
		return list;
	}
}
