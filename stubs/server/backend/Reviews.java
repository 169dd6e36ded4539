package backend;

import java.util.Map;

/** Reviews of merchants, and comments on circle posts (both come through addDP). */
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
	}
}
