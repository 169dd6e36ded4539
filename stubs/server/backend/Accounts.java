package backend;

import java.util.Map;
import java.util.Random;

/** Log in, register with a code, edit the profile, store the member's position. */
class Accounts {
	static final String[] PUBLIC = { "member_Id", "member_Nick_Name", "member_Avatar", "member_Phone", "member_Sex", "member_Address",
			"member_info", "lat", "lon" };
	private static final Random RANDOM = new Random();

	static void register(Backend b) {
		b.on("member/login", r -> {
			Map<String, Object> m = b.db.find("member", "member_Phone", r.get("member_Phone"), "active", "Y");
			if (m == null || !m.get("member_Pass").equals(r.get("member_Pass")))
				return Backend.fail("手机号或密码错误");
			return Backend.ok(Db.pick(m, PUBLIC));
		});
		b.on("member/getCode", r -> {
			String phone = r.get("member_Phone");
			if (!phone.matches("1\\d{10}"))
				return Backend.fail("手机号不正确");
			Map<String, Object> m = b.db.find("member", "member_Phone", phone);
			if (m != null && "Y".equals(m.get("active")))
				return Backend.fail("该手机号已注册");
			if (m == null)
				m = b.db.insert("member", "member_Id", Db.row("member_Phone", phone, "active", "N"));
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			m.put("code", code);
			System.out.println("backend: code for " + phone + " is " + code);
			Map<String, Object> answer = Backend.ok(Db.row("member_Id", Integer.valueOf((String) m.get("member_Id"))));
			answer.put("message", "验证码：" + code);
			return answer;
		});
		b.on("member/reg", r -> {
			Map<String, Object> m = b.db.find("member", "member_Id", r.get("member_Id"), "active", "N");
			if (m == null || !r.get("member_Code").equals(m.get("code")))
				return Backend.fail("验证码错误");
			m.put("member_Nick_Name", r.get("member_Nick_Name"));
			m.put("member_Pass", r.get("member_Pass"));
			m.put("active", "Y");
			m.remove("code");
			return Backend.status("200", "注册成功");
		});
		b.on("member/modifyMember", r -> {
			Map<String, Object> m = b.db.find("member", "member_Id", r.get("member_Id"), "active", "Y");
			if (m == null || r.get("member_Nick_Name").isEmpty())
				return Backend.fail("修改失败");
			for (String f : new String[] { "member_Nick_Name", "member_Address", "member_Sex", "member_info" })
				m.put(f, r.get(f));
			return Backend.status("200", "修改成功");
		});
		b.on("member/insertUserLocation", r -> {
			Map<String, Object> m = b.db.find("member", "member_Id", r.get("member_id"), "active", "Y");
			if (m == null)
				return Backend.fail("没有该用户");
			m.put("lat", r.get("lat"));
			m.put("lon", r.get("lon"));
			return Backend.ok(null);
		});
	}
}
