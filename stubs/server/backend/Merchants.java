package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Merchants (goods): a category's list in the city, search, one merchant with its latest review, a member's favourite merchants. */
class Merchants {
	/** The city centre, from which distances are measured when no point is asked. */
	static final double LAT = 31.362244, LON = 119.790261;

	static void register(Backend b) {
		b.on("goods/findGoods", r -> {
			double lat = r.get("goods_WeiDu").isEmpty() ? LAT : num(r.get("goods_WeiDu"));
			double lon = r.get("goods_Jingdu").isEmpty() ? LON : num(r.get("goods_Jingdu"));
			String type = r.get("uplabel_id").equals("0") ? "" : r.get("uplabel_id");
			List<Map<String, Object>> sites = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : b.db.table("goods")) {
				String area = (String) g.get("goods_areacode");
				Map<String, Object> service = b.db.find("service", "label_id", (String) g.get("label_id"));
				if (area.startsWith(r.get("goods_citycode")) && area.startsWith(r.get("goods_areacode"))
						&& (r.get("label_id").isEmpty() || r.get("label_id").equals(g.get("label_id")))
						&& (type.isEmpty() || service != null && type.equals(service.get("uplabel_id"))))
					sites.add(site(b, g, lat, lon));
			}
			Comparator<Map<String, Object>> order = null;
			switch (r.get("orderType")) {
			case "jl":
				order = Comparator.comparingDouble(s -> num(s.get("distance")));
				break;
			case "rq":
				order = Comparator.comparingDouble(s -> -num(s.get("commentCount")));
				break;
			case "pj":
				order = Comparator.comparingDouble(s -> -num(s.get("score")));
				break;
			case "jgA":
				order = Comparator.comparingDouble(s -> num(s.get("vveragePrice")));
				break;
			case "jgD":
				order = Comparator.comparingDouble(s -> -num(s.get("vveragePrice")));
				break;
			}
			if (order != null)
				sites.sort(order);
			int size = r.get("pageSize").isEmpty() ? 10 : Integer.parseInt(r.get("pageSize"));
			int from = r.get("page").isEmpty() ? 0 : (Integer.parseInt(r.get("page")) - 1) * size;
			Map<String, Object> answer = Backend.ok(new ArrayList<Object>(sites.subList(Math.min(from, sites.size()), Math.min(from + size, sites.size()))));
			answer.put("maxResult", sites.size());
			return answer;
		});
		b.on("goods/searchMerchan", r -> {
			List<Object> found = new ArrayList<Object>();
			for (Map<String, Object> g : b.db.table("goods"))
				if (((String) g.get("goods_Name")).contains(r.get("goods_Name")) || ((String) g.get("goods_address")).contains(r.get("goods_Name")))
					found.add(site(b, g, LAT, LON));
			return Backend.ok(found);
		});
		b.on("goods/findMerchanInfo", r -> {
			Map<String, Object> g = b.db.find("goods", "goods_id", r.get("goods_id"));
			if (g == null)
				return Backend.fail("没有该商户");
			Map<String, Object> info = Db.row("goodsEntity", site(b, g, LAT, LON));
			List<Object> reviews = Reviews.reviews(b, b.db.where("comment", "goods_Id", r.get("goods_id")));
			if (!reviews.isEmpty())
				info.put("commentEntity", reviews.get(0));
			return Backend.ok(info);
		});
		b.on("collection/findUserSCMerchan", r -> {
			List<Object> sites = new ArrayList<Object>();
			for (Map<String, Object> c : b.db.where("collection", "member_id", r.get("member_id"), "type", "goods")) {
				Map<String, Object> g = b.db.find("goods", "goods_id", (String) c.get("goodsId"));
				if (g != null)
					sites.add(site(b, g, LAT, LON));
			}
			return sites;
		});
	}

	/** A merchant as the app reads it: score, average price and review count from its reviews, distance in metres from (lat, lon). */
	static Map<String, Object> site(Backend b, Map<String, Object> g, double lat, double lon) {
		String id = (String) g.get("goods_id");
		Map<String, Object> s = Db.pick(g, "goods_Name", "goods_image", "goods_address", "goods_telephone", "goods_Desc", "goods_areacode", "user_Id");
		s.put("goods_id", Integer.valueOf(id));
		List<Map<String, Object>> reviews = b.db.where("comment", "goods_Id", id);
		double score = 0, price = 0;
		int prices = 0;
		for (Map<String, Object> c : reviews) {
			score += num(c.get("comment_code"));
			if (num(c.get("comment_price")) > 0) {
				price += num(c.get("comment_price"));
				prices++;
			}
		}
		s.put("score", reviews.isEmpty() ? 0.0 : Math.round(score / reviews.size() * 10) / 10.0);
		s.put("vveragePrice", prices == 0 ? 0.0 : Math.round(price / prices * 100) / 100.0);
		s.put("commentCount", reviews.size() + "");
		Map<String, Object> service = b.db.find("service", "label_id", (String) g.get("label_id"));
		s.put("labelName", service == null ? "" : service.get("label_name"));
		String group = "N";
		for (Map<String, Object> d : b.db.where("group", "goods_id", id))
			if (num(d.get("group_endtime")) > System.currentTimeMillis())
				group = "Y";
		s.put("goods_Isgroup", group);
		double glat = num(g.get("goods_WeiDu")), glon = num(g.get("goods_Jingdu"));
		s.put("distance", (double) Math.round(Db.metres(lat, lon, glat, glon)) + "");
		s.put("goods_Jingdu", glon);
		s.put("goods_WeiDu", glat);
		return s;
	}

	/** A number held as text; 0 when there is none. */
	static double num(Object v) {
		try {
			return Double.parseDouble(String.valueOf(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
