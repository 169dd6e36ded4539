package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Group-buy deals (group, their pictures in groupimg) and their orders (order). A deal's area and categories are those of its
 * merchant (goods). Orders are paid only by Alipay's notice, which is not rebuilt, so new orders stay unpaid.
 */
class Deals {
	static final String[] TUAN = { "group_id", "group_name", "group_imag", "group_info", "group_context", "buyPeople", "goods_id" };

	static void register(Backend b) {
		b.on("shopInfo/findTuanGou.do", r -> {
			long now = System.currentTimeMillis();
			double lat = number(r.get("goods_WeiDu")), lon = number(r.get("goods_Jingdu"));
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : b.db.table("group")) {
				Map<String, Object> m = merchant(b, g);
				String area = (String) m.get("goods_areacode");
				if (Long.parseLong((String) g.get("group_starttime")) > now || Long.parseLong((String) g.get("group_endtime")) < now
						|| !area.startsWith(r.get("goods_citycode")) || !area.startsWith(r.get("goods_areacode")))
					continue;
				if (!r.get("label_id").isEmpty() && !r.get("label_id").equals(m.get("label_id")))
					continue;
				if (!r.get("uplabel_id").isEmpty() && b.db.find("service", "label_id", (String) m.get("label_id"), "uplabel_id", r.get("uplabel_id")) == null)
					continue;
				Map<String, Object> t = tuan(b, g, "goodsName");
				if (!Double.isNaN(lat) && !Double.isNaN(lon))
					t.put("distance", Math.round(Db.metres(lat, lon, number((String) m.get("goods_WeiDu")), number((String) m.get("goods_Jingdu"))) * 10) / 10.0 + "");
				found.add(t);
			}
			Comparator<Map<String, Object>> price = Comparator.comparingDouble(t -> (Double) t.get("group_tuangouprice"));
			if (r.get("orderType").equals("jl") && !Double.isNaN(lat) && !Double.isNaN(lon))
				found.sort(Comparator.comparingDouble(t -> Double.parseDouble((String) t.get("distance"))));
			else if (r.get("orderType").equals("jgA"))
				found.sort(price);
			else if (r.get("orderType").equals("jgD"))
				found.sort(price.reversed());
			int size = r.get("pageSize").isEmpty() ? 10 : Integer.parseInt(r.get("pageSize"));
			int from = Math.min(found.size(), ((r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"))) - 1) * size);
			Map<String, Object> answer = Backend.ok(found.subList(from, Math.min(found.size(), from + size)));
			answer.put("maxResult", found.size());
			return answer;
		});
		b.on("shopInfo/findTuanInfo", r -> {
			Map<String, Object> g = b.db.find("group", "group_id", r.get("group_id"));
			if (g == null)
				return Backend.fail("没有该团购");
			Map<String, Object> t = tuan(b, g, "goodsName");
			List<Object> images = new ArrayList<Object>();
			for (Map<String, Object> i : b.db.where("groupimg", "group_id", r.get("group_id")))
				images.add(Db.pick(i, "img_url"));
			t.put("listImg", images);
			return t;
		});
		b.on("shopInfo/searchGroup", r -> {
			long now = System.currentTimeMillis();
			String word = r.get("group_name").trim();
			List<Object> found = new ArrayList<Object>();
			for (Map<String, Object> g : b.db.table("group"))
				if (!word.isEmpty() && ((String) g.get("group_name")).contains(word) && Long.parseLong((String) g.get("group_endtime")) >= now)
					found.add(tuan(b, g, "goods_name"));
			return Backend.ok(found);
		});
		b.on("collection/findUserSCTuan", r -> {
			List<Object> found = new ArrayList<Object>();
			for (Map<String, Object> c : b.db.where("collection", "member_id", r.get("member_id"), "type", "group")) {
				Map<String, Object> g = b.db.find("group", "group_id", (String) c.get("goodsId"));
				if (g != null)
					found.add(tuan(b, g, "goods_name"));
			}
			return found;
		});
		b.on("order/kjPay", r -> (String) newOrder(b, r).get("order_no"));
		b.on("order/getOrder", r -> {
			List<Object> orders = new ArrayList<Object>();
			for (Map<String, Object> o : b.db.where("order", "member_id", r.get("member_id"))) {
				Map<String, Object> row = Db.pick(o, "order_no", "order_price", "order_statu", "order_result", "group_id", "group_name", "groupprice");
				Map<String, Object> g = b.db.find("group", "group_id", (String) o.get("group_id"));
				row.put("groupimag", g == null ? "" : g.get("group_imag"));
				row.put("buy_count", Integer.parseInt((String) o.get("buy_count")));
				orders.add(0, row);
			}
			return Backend.ok(orders);
		});
		b.on("order/wapPay", r -> {
			Map<String, Object> o = r.get("order_no").isEmpty() ? newOrder(b, r)
					: b.db.find("order", "order_no", r.get("order_no"), "member_id", r.get("member_id"));
			String page = "<html><head><meta charset=\"UTF-8\"><title>网页支付</title></head><body><h3>网页支付</h3>";
			if (o == null)
				return page + "<p>没有该订单</p></body></html>";
			return page + "<p>订单号：" + o.get("order_no") + "</p><p>" + o.get("group_name") + " × " + o.get("buy_count") + "</p><p>总价：￥"
					+ o.get("order_price") + "</p><p>状态：" + (o.get("order_statu").equals("Y") ? "已付款" : "未付款")
					+ "</p><p>这是计费替身的页面：支付宝网页支付没有接入，不会扣款，订单仍未付款。</p></body></html>";
		});
	}

	/** Creates an unpaid order from the request's fields; its number is the date and a running number. */
	private static Map<String, Object> newOrder(Backend b, Backend.Request r) {
		String no = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", b.db.table("order").size() + 1);
		Map<String, Object> o = Db.row("order_no", no, "member_id", r.get("member_id"), "group_id", r.get("group_id"), "group_name",
				r.get("group_name"), "order_price", r.get("order_price"), "buy_count", r.get("buy_count"), "groupprice", r.get("groupprice"),
				"order_statu", "N", "order_result", "");
		b.db.table("order").add(o);
		return o;
	}

	private static Map<String, Object> merchant(Backend b, Map<String, Object> g) {
		return b.db.find("goods", "goods_id", (String) g.get("goods_id"));
	}

	/** A deal as the app reads it, with its merchant's name under nameKey (goodsName or goods_name, by endpoint). */
	private static Map<String, Object> tuan(Backend b, Map<String, Object> g, String nameKey) {
		Map<String, Object> t = Db.pick(g, TUAN);
		t.put("group_price", Double.parseDouble((String) g.get("group_price")));
		t.put("group_tuangouprice", Double.parseDouble((String) g.get("group_tuangouprice")));
		t.put("group_starttime", Long.parseLong((String) g.get("group_starttime")));
		t.put("group_endtime", Long.parseLong((String) g.get("group_endtime")));
		t.put("distance", "null");
		t.put(nameKey, merchant(b, g).get("goods_Name"));
		return t;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}
