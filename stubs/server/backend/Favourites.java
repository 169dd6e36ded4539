package backend;

/** Favourites: a merchant (collectionPostion goods) or a deal (group) kept by a member. */
class Favourites {
	static void register(Backend b) {
		b.on("collection/scGoods", r -> {
			String member = r.get("member_id"), id = r.get("goodsId"), type = r.get("collectionPostion");
			if (b.db.find("member", "member_Id", member) == null)
				return Backend.fail("请先登录");
			if (b.db.find("collection", "member_id", member, "goodsId", id, "type", type) != null)
				return Backend.fail("已收藏");
			b.db.table("collection").add(Db.row("member_id", member, "goodsId", id, "type", type));
			return Backend.ok(null);
		});
		b.on("collection/deleteSC", r -> {
			boolean removed = b.db.table("collection").removeAll(
					b.db.where("collection", "member_id", r.get("member_id"), "goodsId", r.get("goodsId"), "type", r.get("collectPostion")));
			return removed ? Backend.ok(null) : Backend.fail("没有收藏");
		});
	}
}
